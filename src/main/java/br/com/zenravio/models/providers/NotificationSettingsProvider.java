/*
 * Registers and removes the device for notifications, and reads and updates the user's
 * notification settings, each as an uncached request through the DataRequestService singleton.
 * mountRequestParams turns the device requests into DeviceId and DeviceType parameters.
 * registerNewDevice and updateSettings also serialize the request object into a JSON body.
 * registerNewDevice first fills the request with device metrics and settings from TQDeviceInfo,
 * forces a secure URL and ties its final DataRequest argument to whether the user is logged in.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.NotificationRegisterRequest;
import br.com.zenravio.models.providers.request.NotificationRemoveUserDeviceRequest;
import br.com.zenravio.models.providers.request.NotificationSettingsRequest;
import br.com.zenravio.models.providers.response.NotificationSettingsResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.Constants;
import br.com.zenravio.models.utils.ExtendedRequestParams;
import nornedex.android.sdk.analytics.TQDeviceInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsProvider extends AbstractProvider {

    private static final String DEVICE_ID = "DeviceId";
    private static final String DEVICE_TYPE = "DeviceType";

    public NotificationSettingsProvider(Context context) {
        super(context);
    }

    /**
     * Set the correct information to the request
     */

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {
        ExtendedRequestParams params = new ExtendedRequestParams();
        if (request != null) {
            // A register request supplies both DeviceId and DeviceType, and a remove request
            // supplies only DeviceId; any other type, such as NotificationSettingsRequest, yields
            // empty params.
            if (request instanceof NotificationRegisterRequest) {
                NotificationRegisterRequest registerRequest = (NotificationRegisterRequest) request;
                params.put(DEVICE_ID, registerRequest.getDeviceId());
                params.put(DEVICE_TYPE, registerRequest.getDeviceType());
            }

            if (request instanceof NotificationRemoveUserDeviceRequest) {
                NotificationRemoveUserDeviceRequest removeUserDeviceRequest = (NotificationRemoveUserDeviceRequest) request;
                params.put(DEVICE_ID, removeUserDeviceRequest.getDeviceId());
            }
        }
        return params;
    }

    @Override
    protected NotificationSettingsResponse parseJsonToObject(Object json) {
        return new Gson().fromJson(json.toString(), NotificationSettingsResponse.class);
    }

    /**
     * Method used to parse the JSON Object into a Notification Settings Response object
     * @param json
     * @return
     */
    public NotificationSettingsResponse getParsedObject(Object json) {
        return parseJsonToObject(json);
    }

    /**
     * Return for the request. This will register the new device, with all its metrics and settings on the server
     * @param request
     * @param handler
     */

    public void registerNewDevice(NotificationRegisterRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        // Params are built here, before metrics and settings are attached below, so they hold only
        // the device id and type; the path becomes
        // "/notificationsettings/new_device?plataformaid=" followed by
        // Constants.ANDROID_PLATFORM_ID.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request),
                CacheStrategy.CACHE_STRATEGY_NONE,
                0,
                AccessMethod.POST,
                String.format("%s?%s=%s", "/notificationsettings/new_device",
                        "plataformaid",
                        Constants.ANDROID_PLATFORM_ID),
                20,
                SecurityService.getInstance().isLogged());

        // Forces the secure URL for this call on top of the settings given to the constructor.
        dataRequest.setForceSecureUrl(true);

        // Metrics are read from TQDeviceInfo on each call and stored on the caller's request
        // object, so the request is changed in place and must not be null.
        NotificationRegisterRequest.NotificationRegisterMetrics metrics = new NotificationRegisterRequest.NotificationRegisterMetrics();
        metrics.setDevice(TQDeviceInfo.getDevice());
        metrics.setOs(TQDeviceInfo.getOS());
        metrics.setOsVersion(TQDeviceInfo.getOSVersion());
        metrics.setCarrier(TQDeviceInfo.getCarrier(mContext));
        metrics.setResolution(TQDeviceInfo.getResolution(mContext));
        metrics.setLocale(TQDeviceInfo.getLocale());
        metrics.setAppVersion(TQDeviceInfo.appVersion(mContext));

        request.setMetrics(metrics);

        // Records whether location and push are enabled at the moment of registration.
        NotificationRegisterRequest.NotificationRegisterSettings settings = new NotificationRegisterRequest.NotificationRegisterSettings();
        settings.setLocationEnabled(TQDeviceInfo.locationEnabled(mContext));
        settings.setPushEnabled(TQDeviceInfo.pushEnabled());

        request.setSettings(settings);

        JSONObject obj = new JSONObject();

        try {
            // serializeNulls keeps null fields as JSON nulls in the body; if the JSON cannot be
            // parsed, the exception is only printed and the empty JSONObject made above is sent.
            obj = new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        DataRequestService.getInstance()
                .makeRequest(mContext,
                        dataRequest,
                        obj,
                        handler);
    }

    /**
     * Return for the request. Method to remove a user device from the app
     * @param request
     * @param handler
     */

    public void removeUserDevice(NotificationRemoveUserDeviceRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
        // Only DeviceId is sent, as a parameter; the path carries plataformaid in the same way as
        // registration.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request),
                CacheStrategy.CACHE_STRATEGY_NONE,
                0,
                AccessMethod.POST,
                String.format("%s?%s=%s", "/notificationsettings/remove_user_device",
                        "plataformaid",
                        Constants.ANDROID_PLATFORM_ID),
                20,
                true);

        DataRequestService.getInstance()
                .makeRequest(mContext,
                        dataRequest,
                        null, // no json params on the post body
                        handler);
    }

    public void getSettings(CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        // A plain GET with empty params; the handler receives the raw settings JSON, which
        // getParsedObject turns into a NotificationSettingsResponse.
        DataRequest dataRequest = new DataRequest(new ExtendedRequestParams(),
                CacheStrategy.CACHE_STRATEGY_NONE,
                0,
                AccessMethod.GET,
                "/notificationsettings",
                20,
                true);

        DataRequestService.getInstance()
                .makeRequest(mContext,
                        dataRequest,
                        null, // no json params in the body
                        handler);
    }

    public void updateSettings(NotificationSettingsRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        // mountRequestParams adds nothing for a NotificationSettingsRequest, so the settings
        // travel only in the JSON body.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request),
                CacheStrategy.CACHE_STRATEGY_NONE,
                0,
                AccessMethod.POST,
                "/notificationsettings",
                20,
                true);

        JSONObject obj = new JSONObject();

        try {
            // Plain Gson omits null fields, unlike registerNewDevice, so settings left null are
            // absent from the body rather than sent as null; on JSONException the empty object is
            // posted.
            obj = new JSONObject(new Gson().toJson(request));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        DataRequestService.getInstance()
                .makeRequest(mContext,
                        dataRequest,
                        obj,
                        handler);
    }

}
