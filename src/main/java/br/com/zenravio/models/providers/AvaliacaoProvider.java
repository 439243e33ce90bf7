/*
 * Reads and submits product reviews. get sends an AvaliacaoGETRequest as a GET to
 * /produto/avaliacoes. post sends an AvaliacaoPOSTRequest as a POST to /produto/avaliacao, and
 * also serializes the request into a JSON body. mountRequestParams chooses which fields to send
 * from the request's runtime type, and getParsedObject turns the raw response given to the handler
 * into an AvaliacaoResponse. Both calls use the regular cache strategy.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.AvaliacaoGETRequest;
import br.com.zenravio.models.providers.request.AvaliacaoPOSTRequest;
import br.com.zenravio.models.providers.response.AvaliacaoResponse;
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

public class AvaliacaoProvider extends AbstractProvider {

	// REQUEST KEYS
	private static final String AVALIACAO_REQUEST_PRODUTOS			= "produtoids";
	/**
	 * Holds the same string as AVALIACAO_FORM_PRODUTOID; this one is used for GET params and the
	 * other for POST form fields.
	 */
	private static final String AVALIACAO_REQUEST_PRODUTO			= "produtoid";
	private static final String AVALIACAO_REQUEST_RPP				= "rpp";
	private static final String AVALIACAO_REQUEST_PAGINA			= "pagina";

	private static final String AVALIACAO_FORM_PRODUTOID			= "produtoid";
	private static final String AVALIACAO_FORM_TITULO				= "titulo";
	private static final String AVALIACAO_FORM_COMENTARIOS			= "comentarios";
	private static final String AVALIACAO_FORM_NOTA					= "nota";
	private static final String AVALIACAO_FORM_RECOMENDA			= "recomenda";
	private static final String AVALIACAO_FORM_PROS					= "pros";
	private static final String AVALIACAO_FORM_CONTRAS				= "contras";
	private static final String AVALIACAO_FORM_MELHORES_USOS		= "melhoresusos";

	public AvaliacaoProvider(final Context context) {
		super(context);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(final AppRequest request) {
		ExtendedRequestParams params = new ExtendedRequestParams();

		// A null request or any other request type yields empty params.
		if (request != null && request instanceof AvaliacaoGETRequest) {
			AvaliacaoGETRequest req = ((AvaliacaoGETRequest) request);

			// A list of ids takes priority over a single id. When produtoids is non-empty,
			// produtoid is not sent even if it is set; when both are null or empty, neither key is
			// sent.
			if (req.getProdutoids() != null && !req.getProdutoids().isEmpty())
				params.put(AVALIACAO_REQUEST_PRODUTOS, req.getProdutoids());
			else if (req.getProdutoid() != null && !req.getProdutoid().isEmpty())
				params.put(AVALIACAO_REQUEST_PRODUTO, req.getProdutoid());

			// rpp and pagina are always sent as their decimal text, even when zero or negative;
			// unlike BuscaProvider, no default replaces them, so getRpp() of 0 sends "0".
			params.put(AVALIACAO_REQUEST_RPP, String.valueOf(((AvaliacaoGETRequest) request).getRpp()));
			params.put(AVALIACAO_REQUEST_PAGINA, String.valueOf(((AvaliacaoGETRequest) request).getPagina()));
		}
		else if (request != null && request instanceof AvaliacaoPOSTRequest) {
			AvaliacaoPOSTRequest postreq = (AvaliacaoPOSTRequest) request;

			params.add(AVALIACAO_FORM_PRODUTOID, postreq.getProdutoid());
			params.add(AVALIACAO_FORM_TITULO, postreq.getTitulo());
			params.put(AVALIACAO_FORM_COMENTARIOS, postreq.getComentarios());
			params.put(AVALIACAO_FORM_NOTA, postreq.getNota());
			params.put(AVALIACAO_FORM_RECOMENDA, postreq.isRecomenda());

			// Each optional list is sent only when it is non-empty, so an empty pros list leaves
			// the key out entirely.
			if (postreq.getPros() != null && !postreq.getPros().isEmpty())
				params.put(AVALIACAO_FORM_PROS, postreq.getPros());
			if (postreq.getContras() != null && !postreq.getContras().isEmpty())
				params.put(AVALIACAO_FORM_CONTRAS, postreq.getContras());
			if (postreq.getMelhoresusos() != null && !postreq.getMelhoresusos().isEmpty())
				params.put(AVALIACAO_FORM_MELHORES_USOS, postreq.getMelhoresusos());
		}

		return params;
	}

	@Override
	protected AvaliacaoResponse parseJsonToObject(final Object response) {
		Gson gson = new GsonBuilder().serializeNulls().create();

		return gson.fromJson(response.toString(), AvaliacaoResponse.class);
	}

	/**
	 * Public entry point for handler callbacks, because parseJsonToObject is protected.
	 */
	public AvaliacaoResponse getParsedObject(final Object response) {
		return parseJsonToObject(response);
	}

	@Override
	protected CacheStrategy getCacheStrategy() {
		return CacheStrategy.CACHE_STRATEGY_REGULAR;
	}

	public void get(final AvaliacaoGETRequest request, final CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

		DataRequest dataRequest = new DataRequest(mountRequestParams(request), getCacheStrategy(), 3600, AccessMethod.GET, "/produto/avaliacoes", 30000, false);

		DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, handler);
	}

	public void post(final AvaliacaoPOSTRequest request, final CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
		// The request goes out as form params and, below, also as a JSON body built by Gson from
		// all of its fields, with nulls kept.
		DataRequest dataRequest = new DataRequest(mountRequestParams(request), getCacheStrategy(), 3600, AccessMethod.POST, "/produto/avaliacao", 30000, false);

		try {

			DataRequestService.getInstance().makeRequest(mContext, dataRequest, new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request)), handler);

		} catch (JSONException e) {
			// If the Gson output cannot be parsed into a JSONObject, makeRequest is never reached
			// and the handler gets no callback.
			e.printStackTrace();
		}
	}
}
