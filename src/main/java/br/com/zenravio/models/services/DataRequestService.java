package br.com.zenravio.models.services;

import android.content.Context;

import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * Serviço responsável por realizar chamadas de request a API, controlando 
 * a segurança da request e estratégias de cache aplicaveis.
 *
 */
public class DataRequestService {

	private static DataRequestService instance = null;

	private DataRequestService() {}

	public static DataRequestService getInstance(){
		if(instance == null){
			instance = new DataRequestService();
		}
		return instance;
	}

	public void makeRequest(final Context context, final DataRequest dataRequest,
			final JSONObject jsonObject, final CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
		
		DataRequest _dataRequest = dataRequest;
		// Only user-data requests pass through authenticate, and the request it returns, not the
		// original, is sent and used for the cache key.
		if(_dataRequest.isUserData()) {
			_dataRequest = SecurityService.getInstance().authenticate(context, dataRequest);
		}
		DataCacheService.getInstance().makeRequest(context, _dataRequest, jsonObject, handler);
	}
}
