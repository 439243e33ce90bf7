package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.StatefullEmailRequest;
import br.com.zenravio.models.providers.request.StatelessEmailRequest;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends contact emails as POST requests whose JSON body is the serialized request. All three
 * public methods share sendEmail and differ only in the path.
 */
public class EmailProvider extends AbstractProvider {
	
	// Constants
	private static final boolean IS_NOT_USER_DATA = false;
	
	/** Provider instantiation */
	public EmailProvider(Context context) {
		super(context);
	}

	/**
	 * Envia o email de 'Entre em contato com o Lojista' para o servidor. 
	 * @param request O objeto com os dados para mandar em JSON
	 * @param handler Handler que deve processar o retorno.
	 */
	public void sendLojistaEmail(StatelessEmailRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
		sendEmail("/lojista/entrecontato", request, handler);
	}

	/**
	 * Envia o email de 'Atendimento extra' para o servidor. 
	 * @param request O objeto com os dados para mandar em JSON
	 * @param handler Handler que deve processar o retorno.
	 */
	public void sendAtendimentoExtraEmail(StatelessEmailRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
		sendEmail("/atendimento/faleconosco", request, handler);
	}

	/**
	 * Envia o email de 'Atendimento extra - Lojas físicas' para o servidor. 
	 * @param request O objeto com os dados para mandar em JSON
	 * @param handler Handler que deve processar o retorno.
	 */
	public void sendClienteLojasFisicasEmail(StatefullEmailRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
		sendEmail("/atendimento/faleconosco/loja", request, handler);
	}

	private void sendEmail(String path, AppRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
		// 30 * 1000 = 30000, the same value the other providers pass as a literal in this
		// position.
		int timeoutMilis = 30 * 1000;

		// mountRequestParams(null) returns null here, so the email data travels only in postData.
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(null), 
				CacheStrategy.CACHE_STRATEGY_NONE, 
				0, 
				AccessMethod.POST, 
				path,
				timeoutMilis,
				IS_NOT_USER_DATA);

		JSONObject postData = null;
		try {
			// serializeNulls writes null fields as JSON nulls instead of dropping them. If this
			// throws JSONException, the exception is only printed and makeRequest is never
			// reached, so the handler is never called.
			postData = new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request));
			DataRequestService.getInstance().makeRequest(mContext, dataRequest, postData, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(AppRequest request) {
		return null;
	}

	@Override
	protected Object parseJsonToObject(Object json) {
		return null;
	}
}
