package br.com.zenravio.models.services;

import android.content.Context;
import android.util.Log;

import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Class responsible for handling any kind request / cache mechanisms
 *
 */
public class DataCacheService{

	private static final String LOG_TAG = "DATA CACHE SERVICE";

	/**
	 * One lazily created instance owns the single AsyncHttpClient, so headers, timeout and
	 * connection limit set for one request stay on the client for later ones.
	 */
	private static DataCacheService instance = null;
	private AsyncHttpClient mAsyncHttpClient = null;

	/**
	 * Lowercase hex digits, indexed by a nibble value from 0 to 15.
	 */
	private static final char[] DIGITS = new char[]{
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'a', 'b', 'c', 'd', 'e', 'f'
	};

	private DataCacheService() {
		mAsyncHttpClient = new AsyncHttpClient();
	}

	public static DataCacheService getInstance(){
		if(instance == null)
			instance = new DataCacheService();
		return instance;
	}

	/**
	 * Picks a response handler by cache strategy. Cache hits call callerHandler directly and leave
	 * myHandler null, so only a non-null handler leads to a network call.
	 */
	public void makeRequest(Context context, final DataRequest dataRequest,
			JSONObject jsonObject, CommonJsonHttpResponseHandler.ResourceParserHandler callerHandler) {
		CommonJsonHttpResponseHandler.ResourceParserHandler myHandler = null;
		switch (dataRequest.getCacheStrategy()) {
			case CACHE_STRATEGY_NONE:
				myHandler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

					@Override
					public void onSuccess(Object resource) {
						callerHandler.onSuccess(resource);
					}

					@Override
					public void onFailure(String errorMessage) {
						callerHandler.onFailure(errorMessage);
					}
				};
				break;

			case CACHE_STRATEGY_REGULAR:
				try {
					// REGULAR returns any cached entry without checking whether it has expired.
					OfflineDataService.OfflineDataObject data = OfflineDataService.getInstance().getDataForKey(getKeyForRequest(dataRequest));
					callerHandler.onSuccess(data.getData());
				}
				catch (OfflineDataService.OfflineDataException e) {
					// Only this exact message starts a network fetch; any other
					// OfflineDataException is reported to callerHandler as a failure.
					if (e.getMessage().equals("N\u00e3o foi poss\u00edvel obter os dados")) {
						// No cached data found. So, make a new request to the network.
						myHandler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

							@Override
							public void onSuccess(Object resource) {
								// Saves the request parameters and reponse as new data object
								try {
									// Save failures never reach the caller: the exception is
									// swallowed and the fetched resource is still delivered.
									saveDataForRequest(resource.toString(), dataRequest);
								}
								catch (OfflineDataService.OfflineDataException e) {
									if (e.getMessage().equals("N\u00e3o foi poss\u00edvel salvar os dados")) {
										// Not concerned about data not being saved.
										// This means that we couldn't save the data locally, but it was successfully fetched.
										e.printStackTrace();
									}
								}
								callerHandler.onSuccess(resource);
							}

							@Override
							public void onFailure(String errorMessage) {
								callerHandler.onFailure(errorMessage);
							}
						};
					}
					else {
						callerHandler.onFailure(e.getMessage());
					}
				}
			break;

			case CACHE_STRATEGY_OFFLINE:
				// OFFLINE always goes to the network first and saves each successful response.
				myHandler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

					@Override
					public void onSuccess(Object resource) {
						// Saves the request parameters and response as new data object
						try {
							saveDataForRequest(resource.toString(), dataRequest);
						}
						catch (OfflineDataService.OfflineDataException e) {
							if (e.getMessage().equals("N\u00e3o foi poss\u00edvel salvar os dados")) {
								// Not concerned about data not being saved.
								// This means that we couldn't save the data locally, but it was successfully fetched.
								e.printStackTrace();
							}
						}
						callerHandler.onSuccess(resource);
					}

					@Override
					public void onFailure(String errorMessage) {
						// The network request failed, so fall back to the locally cached data
						try {
							// The fallback ignores expiry. On a cache miss the caller gets the
							// cache exception's message, not the network errorMessage.
							OfflineDataService.OfflineDataObject data =
									OfflineDataService.getInstance().getDataForKey(getKeyForRequest(dataRequest));
							callerHandler.onSuccess(data.getData());
						}
						catch (OfflineDataService.OfflineDataException e) {
							if (e.getMessage().equals("N\u00e3o foi poss\u00edvel obter os dados")) {
								e.printStackTrace();
							}
							callerHandler.onFailure(e.getMessage());
						}
					}
				};
				break;
			case CACHE_STRATEGY_LOCAL:
				boolean constructHandler = false;
				try {
					OfflineDataService.OfflineDataObject data = OfflineDataService.getInstance().getDataForKey(getKeyForRequest(dataRequest));
					// LOCAL serves the cache only while the entry has not expired; an expired
					// entry or a miss triggers a fetch that replaces it.
					if (!data.isExpired()) {
						callerHandler.onSuccess(data.getData());
					}
					else {
						constructHandler = true;
					}
				}
				catch (OfflineDataService.OfflineDataException e) {
					// Any other message is reported to callerHandler as a failure.
					if (e.getMessage().equals("N\u00e3o foi poss\u00edvel obter os dados")) {
						// No cached data found. So, make a new request to the network.
						constructHandler = true;
					}
					else {
						callerHandler.onFailure(e.getMessage());
					}
				}

				if (constructHandler) {
					myHandler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

						@Override
						public void onSuccess(Object resource) {
							// Saves the request parameters and reponse as new data object
							try {
								saveDataForRequest(resource.toString(), dataRequest);
							}
							catch (OfflineDataService.OfflineDataException e) {
								if (e.getMessage().equals("N\u00e3o foi poss\u00edvel salvar os dados")) {
									// Not concerned about data not being saved.
									// This means that we couldn't save the data locally, but it was successfully fetched.
									e.printStackTrace();
								}
							}
							callerHandler.onSuccess(resource);
						}

						@Override
						public void onFailure(String errorMessage) {
							callerHandler.onFailure(errorMessage);
						}
					};
				}
				break;

			default:
				// Reached for strategies without a case above; no request is made.
				callerHandler.onFailure("Invalid cache strategy");
				break;
		}

		if (myHandler != null) {
			// Headers are added to the shared client and not removed here, so they go with every
			// later request until removeHeaders is called.
			addHeaders(dataRequest.getHeaders());
			switch (dataRequest.getHttpMethod()){
				case GET:
					get(context,dataRequest,myHandler);
					break;

				case POST:
					if (jsonObject != null) {
						Log.d(LOG_TAG, "JsonObject: " +jsonObject.toString());
						// This overload does not call setTimeoutInterval, so it is set here.
						setTimeoutInterval(dataRequest.getTimeoutInterval());
						post(context,dataRequest.getAbsolutePath(),jsonObject,myHandler);
					}
					else {
						post(context,dataRequest,myHandler);
					}
					break;

				case PUT:
					if (jsonObject != null) {
						Log.d(LOG_TAG, "JsonObject: " +jsonObject.toString());
						put(context, dataRequest,jsonObject,myHandler);
					}
					else {
						put(context, dataRequest,myHandler);
					}
					break;

				case DELETE:
					delete(context, dataRequest,myHandler);
					break;

				// Any other method is sent as GET.
				default:
					get(context,dataRequest,myHandler);
					break;
			}
		}
	}

	/**
	 * Performs a get request with specified parameters.
	 *
	 * @param dataRequest a DataRequest containing all required parameters for the request.
	 * @param responseHandler transparent return handler.
	 */
	private void get(
			Context context,
			DataRequest dataRequest,
			CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
		// The timeout is set on the shared client just before sending, so it also applies to later
		// requests that do not set their own.
		setTimeoutInterval(dataRequest.getTimeoutInterval());

		mAsyncHttpClient.get(context, dataRequest.getAbsolutePath(), dataRequest.getRequestParams(),
				CommonJsonHttpResponseHandler.getInstance(responseHandler));
	}

	/**
	 * Performs a post request with specified parameters.
	 *
	 * @param dataRequest a DataRequest containing all required parameters for the request.
	 * @param responseHandler transparent return handler.
	 */
	private void post(
			Context context,
			DataRequest dataRequest,
			CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
		setTimeoutInterval(dataRequest.getTimeoutInterval());
		mAsyncHttpClient.post(context, dataRequest.getAbsolutePath(), dataRequest.getRequestParams(),
				CommonJsonHttpResponseHandler.getInstance(responseHandler));
	}

	/**
	 * Performs a put request with specified parameters.
	 *
	 * @param dataRequest a DataRequest containing all required parameters for the request.
	 * @param responseHandler transparent return handler.
	 */
	private void put(
			Context context,
			DataRequest dataRequest,
			CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
		setTimeoutInterval(dataRequest.getTimeoutInterval());
		mAsyncHttpClient.put(context, dataRequest.getAbsolutePath(), dataRequest.getRequestParams(),
				CommonJsonHttpResponseHandler.getInstance(responseHandler));
	}

	/**
	 * Performs a put request with specified parameters.
	 *
	 * @param dataRequest a DataRequest containing all required parameters for the request.
	 * @param params json object sent as the request body
	 * @param responseHandler transparent return handler.
	 */
	private void put(
			Context context,
			DataRequest dataRequest,
			JSONObject params,
			CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
		setTimeoutInterval(dataRequest.getTimeoutInterval());
		StringEntity entity = null;
		try
		{
			// If building the entity fails, entity stays null and the PUT is still sent.
			entity = new StringEntity(params.toString(), "utf-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		mAsyncHttpClient.put(context, dataRequest.getAbsolutePath(), entity, "application/json",
				CommonJsonHttpResponseHandler.getInstance(responseHandler));
	}

	/**
	 * Performs a post request with specified parameters.
	 *
	 * @param context 	application context
	 * @param params 	json object with the request parameters
	 * @param path 		URL for the post action
	 * @param responseHandler transparent return handler
	 */
	public void post(Context context, String path, JSONObject params,
			CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler){
		StringEntity entity = null;
		try
		{
			// If building the entity fails, entity stays null and the POST is still sent.
			entity = new StringEntity(params.toString(), "utf-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		mAsyncHttpClient.post(context, path, entity, "application/json",
				CommonJsonHttpResponseHandler.getInstance(responseHandler));
	}

	/**
	 * Performs a delete request with specified parameters.
	 *
	 * @param dataRequest a DataRequest containing all required parameters for the request.
	 * @param responseHandler transparent return handler.
	 */
	private void delete(
			Context context,
			DataRequest dataRequest,
			CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler) {
		setTimeoutInterval(dataRequest.getTimeoutInterval());
		// No per-request headers are passed; headers already on the client still apply.
		mAsyncHttpClient.delete(context, dataRequest.getAbsolutePath(), null, dataRequest.getRequestParams(),
				CommonJsonHttpResponseHandler.getInstance(responseHandler));
	}	

	/**
	 * Sets a timeout interval to the request. Values below 30 seconds are raised
	 * to 30 seconds. Also limits the client to a single connection.
	 *
	 * @param timeoutInterval the interval to be used, in milliseconds
	 */
	private void setTimeoutInterval(int timeoutInterval) {
		// Example: 10000 becomes 30000, while 45000 stays 45000.
		int _timeoutInterval = timeoutInterval;
		if (timeoutInterval < 30000)
			_timeoutInterval = 30000;

		mAsyncHttpClient.setTimeout(_timeoutInterval);
		// The limit applies to the whole client and therefore to every request it sends.
		mAsyncHttpClient.setMaxConnections(1);
	}	

	/**
	 * Adds every given header to the client.
	 * @param headers the headers, keyed by name; ignored when null
	 */
	private void addHeaders(Map<String,String> headers) {
		if (headers != null) {
			for (String key : headers.keySet()) {
				mAsyncHttpClient.addHeader(key, headers.get(key));
			}
		}
	}

	/**
	 * Removes the headers with the given keys<br/>
	 * for example: removeHeaders(new String[]{"Authorization"});
	 * @param keys the header keys
	 */
	public void removeHeaders(String[] keys) {
		// keys must not be null.
		for (String key : keys)
			mAsyncHttpClient.removeHeader(key);
	}

	/**
	 * The entry is stored under the same key that lookups compute, so getKeyForRequest must give
	 * the same result for an equal DataRequest.
	 */
	private void saveDataForRequest(String data, DataRequest dataRequest) throws OfflineDataService.OfflineDataException {
		String key = getKeyForRequest(dataRequest);
		String scope = getScopeForRequest(dataRequest);
		int expiration = dataRequest.getCacheExpiration();
		OfflineDataService.getInstance().saveDataWithKeyScopeAndExpiration(data, key, scope, expiration);
	}

	/**
	 * Key is the route, "#", then the MD5 hex of the whole DataRequest serialized by Gson with
	 * nulls included. Headers, timeout and expiration are part of the hash, so requests that
	 * differ in any of them use separate entries. Example: path "/news" gives "/news#" followed by
	 * 32 hex characters.
	 */
	private String getKeyForRequest(DataRequest request) {
		final String SEPARATOR = "#";

		String ROUTE = request.getPath();
		final Gson gson = new GsonBuilder().serializeNulls().create();
		String parameters = gson.toJson(request);

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] md5bytes = messageDigest.digest(parameters.toString().getBytes("UTF-8"));
			parameters = bytesToHexString(md5bytes);
		}
		catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these branches are treated as
			// impossible.
			throw new AssertionError(e);
		}
		catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}

		return String.format("%s%s%s", ROUTE, SEPARATOR, parameters);

	}

	/**
	 * Two characters per byte; a 16-byte MD5 digest gives 32.
	 */
	private String bytesToHexString(byte[] bytes) {
		char[] digits = DIGITS;
		char[] buf = new char[bytes.length * 2];
		int c = 0;
		for (byte b : bytes)
		{
			// The mask drops sign extension: for byte -1, (-1 >> 4) & 0xf is 15, and so is -1 &
			// 0xf, giving "ff".
			buf[c++] = digits[(b >> 4) & 0xf];
			buf[c++] = digits[b & 0xf];
		}
		return new String(buf);
	}

	private String getScopeForRequest(DataRequest request) {
		// User data is saved under the "limited" scope.
		return ( request.isUserData() ? "limited" : "" );
	}
	
	public void cancelRequests(Context context){
		// true lets requests already running be interrupted; only requests started with this
		// context are cancelled.
		mAsyncHttpClient.cancelRequests(context, true);
	}
}
