/*
 * Builds and dispatches the address calls (CEP lookup, listing saved addresses, listing delivery
 * types for an address, saving an address and deleting one) and turns the server's JSON replies
 * into response objects. Each public call builds a DataRequest from mountRequestParams, a path and
 * an HTTP method. It then hands that request, with the caller's handler, to the shared
 * DataRequestService instance. Because these methods return nothing, results reach the caller only
 * through the handler, whose resource is then passed to the matching parse method. Of the request
 * methods, only postEndereco sends a JSON body; the others carry their data solely in the request
 * parameters.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.EnderecoDELETERequest;
import br.com.zenravio.models.providers.request.EnderecoGETRequest;
import br.com.zenravio.models.providers.request.EnderecoPOSTRequest;
import br.com.zenravio.models.providers.request.EnderecoPorCepRequest;
import br.com.zenravio.models.providers.request.EnderecoTiposEntregaRequest;
import br.com.zenravio.models.providers.response.EnderecoPorCepResponse;
import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse;
import br.com.zenravio.models.providers.response.EnderecosGETResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class EnderecoProvider extends AbstractProvider {
	
	// Parâmetros de request
	public static final String CEP = "Cep";
	public static final String BAIRRO = "Bairro";
	public static final String MUNICIPIO = "Municipio";
	public static final String ESTADO = "Estado";
	public static final String RUA = "Rua";
	public static final String NOME = "Nome";
	public static final String DESTINATARIO = "Destinatario";
	public static final String NUMERO = "Numero";
	public static final String COMPLEMENTO = "Complemento";
	public static final String TIPO_ENDERECO = "TipoEndereco";
	public static final String PONTO_REFERENCIA = "PontoReferencia";
	public static final String ENDERECOID = "enderecoid";
	
	/** Provider instantiation */
	public EnderecoProvider(Context context) {
		super(context);
	}

	/**
	 * Obtem o endereço (bairro, rua, destinatário) para um CEP, realizando requisição para o servidor e processando a resposta.
	 * @param handler Handler que irá processar a resposta.
	 */
	public void getEnderecoForCep(final EnderecoPorCepRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		// Although sent as POST, this call passes a null body, so the CEP reaches the server only
		// through the Cep parameter. The 3000 sits in the timeout position (milliseconds, as
		// timeoutMilis in the email sends), and the final false marks the request as not user
		// data.
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				getCacheStrategy(), 
				0, 
				AccessMethod.POST, 
				"/endereco/consultarcep",
				3000,
				false);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

	public void getListaEnderecos(final EnderecoGETRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		// This call is flagged as user data (final true), unlike the CEP lookup. Its parameters
		// are whatever mountRequestParams builds for an EnderecoGETRequest.
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				getCacheStrategy(), 
				0, 
				AccessMethod.GET, 
				"/enderecos",
				3000,
				true);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}
	
	public void getTiposEntrega(EnderecoTiposEntregaRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler)
	{
		// The only parameter is the address id, sent as enderecoid from getEnderecoId();
		// parseEnderecoTiposEntrega reads the reply.
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				getCacheStrategy(), 
				0, 
				AccessMethod.GET, 
				"/endereco/tiposentrega",
				3000,
				true);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(AppRequest request) {
		// Params start empty rather than null, so a null or unrecognised request still yields an
		// empty parameter set. The instanceof chain picks a single branch by request type, checked
		// in this order: CEP lookup, address save, delivery types, delete.
		ExtendedRequestParams params = new ExtendedRequestParams();
		
		// Request por cep
		if (request!= null && request instanceof EnderecoPorCepRequest)
		{
			EnderecoPorCepRequest cepRequest = (EnderecoPorCepRequest) request;
			params.put(CEP, cepRequest.getCep());
		}
		// Request de POST (para adicionar o endereço)
		else if (request!= null && request instanceof EnderecoPOSTRequest)
		{
			EnderecoPOSTRequest enderecoRequest = (EnderecoPOSTRequest) request;
			params.put(CEP, enderecoRequest.getCep());
			params.put(BAIRRO, enderecoRequest.getBairro());
			params.put(MUNICIPIO, enderecoRequest.getMunicipio());
			params.put(ESTADO, enderecoRequest.getEstado());
			params.put(NUMERO, enderecoRequest.getNumero());
			params.put(RUA, enderecoRequest.getRua());
			params.put(TIPO_ENDERECO, enderecoRequest.getTipoEndereco());
			params.put(NOME, enderecoRequest.getNome());
			params.put(DESTINATARIO, enderecoRequest.getDestinatario());
			params.put(PONTO_REFERENCIA, enderecoRequest.getPontoReferencia());
			
			// These two fields are optional: Complemento is left out when null, and enderecoid
			// when it is 0. For example, a request with id 0 and no complemento sends only the ten
			// fixed keys above.
			if(enderecoRequest.getComplemento() != null){
				params.put(COMPLEMENTO, enderecoRequest.getComplemento());
			}
			if (enderecoRequest.getEnderecoid() != 0){
				params.put(ENDERECOID, enderecoRequest.getEnderecoid());
			}
		}
		else if (request instanceof EnderecoTiposEntregaRequest)
		{
			EnderecoTiposEntregaRequest tiposRequest = (EnderecoTiposEntregaRequest) request;
			params.put(ENDERECOID, tiposRequest.getEnderecoId());
		}
		else if (request instanceof EnderecoDELETERequest)
		{
			EnderecoDELETERequest deleteRequest = (EnderecoDELETERequest) request;
			params.put(ENDERECOID, deleteRequest.getEnderecoId());
		}
		

		return params;
	}

	@Override
	protected CacheStrategy getCacheStrategy() {
		// Every call that asks for the strategy gets no caching; deleteEndereco passes the same
		// value directly.
		return CacheStrategy.CACHE_STRATEGY_NONE;
	}

	public EnderecoPorCepResponse parseEnderecoPorCep(Object resource) {
		// Gson reads the string form of the handler's resource, so resource must be non-null.
		return new Gson().fromJson(resource.toString(), EnderecoPorCepResponse.class);
	}
	
	public EnderecosGETResponse parseListaEnderecos(Object resource) {
		return new Gson().fromJson(resource.toString(), EnderecosGETResponse.class);
	}
	
	@Override
	protected Object parseJsonToObject(Object json) {
		// Returns null; this provider parses through its named parse methods instead.
		return null;
	}

	public void postEndereco(final EnderecoPOSTRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
		// The same request object is used twice: for the parameters here and, below, for the JSON
		// body. As a result the address fields reach the service in both forms.
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				getCacheStrategy(), 
				86400, 
				AccessMethod.POST, 
				"/endereco",
				3000,
				true);
		
		JSONObject postData;
		try {
			// Gson keeps nulls, so an absent Complemento appears as JSON null in the body even
			// though mountRequestParams drops it. If the JSON cannot be re-parsed, the stack trace
			// is printed, no request is sent and the handler is never called.
			postData = new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request));
			DataRequestService.getInstance().makeRequest(mContext, dataRequest, postData, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Método para tratar a resposta de tipos de entrega de um endereço.
	 * @param resultData O dado obtido para ser tratado e convertido no objeto correto.
	 */
	public EnderecoTiposEntregaResponse parseEnderecoTiposEntrega(Object resultData) {
		return new GsonBuilder().serializeNulls().create().fromJson(resultData.toString(), EnderecoTiposEntregaResponse.class);
	}
	
	public void deleteEndereco(final EnderecoDELETERequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
		// The id travels only in the enderecoid parameter, and no body is sent.
		DataRequest dataRequest = new DataRequest(
				mountRequestParams(request), 
				CacheStrategy.CACHE_STRATEGY_NONE, 
				0, 
				AccessMethod.DELETE, 
				"/endereco",
				3000,
				true);
		
		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

}
