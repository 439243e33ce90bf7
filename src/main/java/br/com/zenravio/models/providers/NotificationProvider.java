/*
 * Issues the notifications GET and the mark-all-read POST through the DataRequestService
 * singleton, and parses notification JSON with Gson through getParsedObject. Both requests use
 * CACHE_STRATEGY_NONE and pass true as the final DataRequest argument.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.NotificationRequest;
import br.com.zenravio.models.providers.response.NotificationResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;

public class NotificationProvider extends AbstractProvider {

    public NotificationProvider(Context context) {
        super(context);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {
        // Returns null, so get builds its DataRequest with null params rather than an empty set.
        return null;
    }

    @Override
    protected NotificationResponse parseJsonToObject(Object json) {
        // Parses the JSON text from toString() into a NotificationResponse.
        return new Gson().fromJson(json.toString(), NotificationResponse.class);
    }

    /**
     * Method used to parse the JSON Object into a Notification Response object
     * @param json
     * @return
     */
    public NotificationResponse getParsedObject(Object json) {
        return parseJsonToObject(json);
    }

    /**
     * Return for the request. This will get all the notifications for the user
     * @param context
     * @param request
     * @param handler
     */

    public void get(Context context, NotificationRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        // Params come from mountRequestParams, which is null for every request here, so this is a
        // plain GET of /notifications with no body.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request),
                CacheStrategy.CACHE_STRATEGY_NONE,
                300, // Cliente will have no cache
                AccessMethod.GET,
                "/notifications",
                3000,
                true);

        DataRequestService.getInstance()
                .makeRequest(mContext,
                        dataRequest,
                        null,
                        handler);
    }

    public void markAllNotificationsRead(CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        // Empty params and no JSON body: the POST carries no data, and the path alone names the
        // action.
        DataRequest dataRequest = new DataRequest(new ExtendedRequestParams(),
                CacheStrategy.CACHE_STRATEGY_NONE,
                300, // Cliente will have no cache
                AccessMethod.POST,
                "/notifications/markallread",
                3000,
                true);

        DataRequestService.getInstance()
                .makeRequest(mContext,
                        dataRequest,
                        null,
                        handler);
    }
}
