/*
 * Holds the settings for one HTTP call: request parameters, cache strategy and expiration, method,
 * relative path, timeout, whether the data is user data, and headers. Most setters are private, so
 * those values are fixed by the constructor. The user-data flag, the headers and the secure-URL
 * flag stay public and can change later. Marking a request as user data also switches
 * getAbsolutePath to the secure server base.
 */
package br.com.zenravio.models.services;

import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.Constants;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import java.util.HashMap;

public class DataRequest {

	private ExtendedRequestParams requestParams;
	private CacheStrategy cacheStrategy;
	private int cacheExpiration;
	private AccessMethod httpMethod;
	private String path;
	private int timeoutInterval;
	private boolean isUserData;
	private HashMap<String,String> headers;
	private boolean forceSecureUrl;

	public DataRequest(
			ExtendedRequestParams requestParams,
			CacheStrategy cacheStrategy,
			int cacheExpiration,
			AccessMethod httpMethod,
			String path,
			int timeoutInterval,
			boolean isUserData){
		
		setRequestParams(requestParams);
		setCacheStrategy(cacheStrategy);
		setCacheExpiration(cacheExpiration);
		setHttpMethod(httpMethod);
		setPath(path);
		setTimeoutInterval(timeoutInterval);
		setUserData(isUserData);
		// Starts with an empty mutable map instead of null, so headers can be added through
		// getHeaders right after construction.
		setHeaders(new HashMap<String,String>());
	}

	public ExtendedRequestParams getRequestParams() {
		return requestParams;
	}

	private void setRequestParams(ExtendedRequestParams requestParams) {
		this.requestParams = requestParams;
	}

	public CacheStrategy getCacheStrategy() {
		return cacheStrategy;
	}

	private void setCacheStrategy(CacheStrategy cacheStrategy) {
		this.cacheStrategy = cacheStrategy;
	}

	public int getCacheExpiration() {
		return cacheExpiration;
	}

	private void setCacheExpiration(int cacheExpiration) {
		this.cacheExpiration = cacheExpiration;
	}

	public AccessMethod getHttpMethod() {
		return httpMethod;
	}

	private void setHttpMethod(AccessMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getPath() {
		return path;
	}

	private void setPath(String path) {
		this.path = path;
	}

	public int getTimeoutInterval() {
		return timeoutInterval;
	}

	private void setTimeoutInterval(int timeoutInterval) {
		this.timeoutInterval = timeoutInterval;
	}

	public boolean isUserData() {
		return isUserData;
	}

	public void setUserData(boolean isUserData) {
		this.isUserData = isUserData;
		// This overwrites any earlier setForceSecureUrl value, so a later call to
		// setForceSecureUrl is needed to pick a different base.
		setForceSecureUrl(isUserData);
	}

	public HashMap<String,String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String,String> headers) {
		this.headers = headers;
	}
	
	public String getAbsolutePath() {
		// With forceSecureUrl true and path "/items", the result is Constants.SERVER_SECURE_URL
		// followed by "/items"; no separator is inserted between them.
		return (forceSecureUrl ? Constants.SERVER_SECURE_URL : Constants.SERVER_URL) + getPath();
	}

	public boolean isForceSecureUrl() {
		return forceSecureUrl;
	}

	public void setForceSecureUrl(boolean forceSecureUrl) {
		this.forceSecureUrl = forceSecureUrl;
	}
	
	public String getHttpMethodString() {
		String returnable = null;

		// A null httpMethod makes this switch throw NullPointerException.
		switch (getHttpMethod()) {
			case GET:
				returnable = "GET";
			break;

			case POST:
				returnable = "POST";
			break;

			case PUT:
				returnable = "PUT";
			break;

			case DELETE:
				returnable = "DELETE";
			break;

			// Any other method falls back to "GET", matching the GET fallback in
			// DataCacheService.makeRequest.
			default:
				returnable = "GET";
			break;
		}

		return returnable;
	}
}
