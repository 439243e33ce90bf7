/*
 * Fetches banners. get sends a GET to /banners carrying the Android platform id. getParsedObject
 * turns the handler's raw response, a JSON array, into a list of BannerDetalheBusca.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.BannerRequest;
import br.com.zenravio.models.providers.response.BannerResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.Constants;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BannerProvider extends AbstractProvider {

	// REQUEST KEYS
	public static final String	BANNER_PLATAFORMAID	= "plataformaid";

	public BannerProvider(final Context context) {
		super(context);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(final AppRequest request) {

		ExtendedRequestParams params = new ExtendedRequestParams();

		// Any request that is not a BannerRequest, null included, gives empty params, so no
		// platform id is sent; the request itself contributes no fields.
		if (request != null && request instanceof BannerRequest) {
			params.put(BANNER_PLATAFORMAID, Constants.ANDROID_PLATFORM_ID);
		}

		return params;
	}

	@Override
	protected List<BannerResponse.BannerDetalheBusca> parseJsonToObject(final Object response) {

		// The anonymous TypeToken subclass keeps the generic List type at runtime, which Gson
		// needs to build BannerDetalheBusca elements instead of generic maps.
		Type classListType = new TypeToken<List<BannerResponse.BannerDetalheBusca>>() {
		}.getType();
		List<BannerResponse.BannerDetalheBusca> list = new Gson().fromJson(response.toString(), classListType);

		return list;
	}

	public List<BannerResponse.BannerDetalheBusca> getParsedObject(final Object response) {
		return parseJsonToObject(response);
	}

	public void get(final BannerRequest request, final CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

		// The local strategy is passed directly rather than through getCacheStrategy; this class
		// does not override that method, so it would also return local.
		DataRequest dataRequest = new DataRequest(mountRequestParams(request), CacheStrategy.CACHE_STRATEGY_LOCAL, 3600, AccessMethod.GET, "/banners", 30000, false);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}
}
