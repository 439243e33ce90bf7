package br.com.zenravio.models.utils;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler de respostas JSON entregue ao AsyncHttpClient. Uma resposta de sucesso vai para
 * ResourceParserHandler.onSuccess (JSONObject, JSONArray, ou o texto quando o corpo não é JSON);
 * um status de erro ou uma falha de conexão vão para onFailure com uma mensagem: o campo
 * "mensagem" do corpo de erro quando houver, senão o corpo ou o erro, e Constants.NO_CONNECTION
 * quando nenhum servidor respondeu.
 */
public class CommonJsonHttpResponseHandler extends JsonHttpResponseHandler {

	private static final String ERROR_MESSAGE_FIELD = "mensagem";

	private ResourceParserHandler mHandler;

	/**
	 * Recebe o resultado já separado em sucesso ou falha.
	 */
	public interface ResourceParserHandler {
		void onSuccess(Object resource);

		void onFailure(String errorMessage);
	}

	private CommonJsonHttpResponseHandler(ResourceParserHandler handler) {
		super("UTF-8", false);
		mHandler = handler;
	}

	public static CommonJsonHttpResponseHandler getInstance(ResourceParserHandler handler) {
		return new CommonJsonHttpResponseHandler(handler);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		mHandler.onSuccess(response != null ? response : new JSONObject());
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		mHandler.onSuccess(response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		mHandler.onSuccess(responseString != null ? responseString : "");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		String message = null;
		if (errorResponse != null)
			message = errorResponse.optString(ERROR_MESSAGE_FIELD, errorResponse.toString());
		fail(statusCode, message, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		fail(statusCode, errorResponse != null ? errorResponse.toString() : null, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		fail(statusCode, responseString, throwable);
	}

	private void fail(int statusCode, String message, Throwable throwable) {
		// Status 0: nenhuma resposta chegou (sem rede, recusa ou timeout).
		if (statusCode == 0)
			message = Constants.NO_CONNECTION;
		else if (message == null || message.trim().isEmpty())
			message = throwable != null && throwable.getMessage() != null ? throwable.getMessage() : "HTTP " + statusCode;
		mHandler.onFailure(message);
	}
}
