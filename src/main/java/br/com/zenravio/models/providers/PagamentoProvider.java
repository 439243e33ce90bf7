/*
 * Sends requests to the /pagamento endpoints salvar, grupos, parcelas, endereco and finalizar,
 * each built from mountRequestParams and passed to the DataRequestService singleton.
 * mountRequestParams adds parameters only for PagamentoParcelasRequest and
 * PagamentoEnderecoRequest. salvarMetodoPagamento and postPagamentoEndereco also send the request
 * object as a JSON body. getGrupoFormasPagamento is the only call whose cache strategy is not
 * none.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoEnderecoRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoFinalizarRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoFormasRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoParcelasRequest;
import br.com.zenravio.models.providers.request.pagamento.PagamentoSalvarRequest;
import br.com.zenravio.models.providers.response.pagamento.PagamentoResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CacheStrategy;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class PagamentoProvider extends AbstractProvider {

    private static final String PAGAMENTO_PARCELAS_FORMAID = "formapagamentoid";
    private static final String PAGAMENTO_PARCELAS_NUM_CATAO = "numerocartao";
    private static final String PAGAMENTO_PARCELAS_VALOR = "valor";

    /**
     * Delivery type id that makes mountRequestParams add the date and period parameters.
     */
    private final int ENTREGA_AGENDADA_CODE = 5;

    private static final String ENDERECO_ID = "EnderecoId";
    private static final String ENTREGA_TIPO_ID = "EntregaTipoId";
    private static final String DATA = "Data";
    private static final String PERIODO_ID = "PeriodoId";

    public PagamentoProvider(Context context) {
        super(context);

    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {

        ExtendedRequestParams params = new ExtendedRequestParams();

        // Each parcelas field is added only when set: null ids and card numbers are skipped, and
        // valor is added only above zero, formatted by Float.toString, so 150.5f is sent as
        // "150.5".
        if (request != null && request instanceof PagamentoParcelasRequest) {
            PagamentoParcelasRequest pagamentoRequest = (PagamentoParcelasRequest) request;
            if (pagamentoRequest.getFormaPagamentoId() != null) params.put(PAGAMENTO_PARCELAS_FORMAID, pagamentoRequest.getFormaPagamentoId());
            if (pagamentoRequest.getNumeroCartao() != null) params.put(PAGAMENTO_PARCELAS_NUM_CATAO, pagamentoRequest.getNumeroCartao());
            if (pagamentoRequest.getValor() > 0.0f) params.put(PAGAMENTO_PARCELAS_VALOR, Float.toString(pagamentoRequest.getValor()));
        }

        // EnderecoId and EntregaTipoId are always sent for an endereco request; with type 5 the
        // result has four parameters, with any other type two.
        if (request != null && request instanceof PagamentoEnderecoRequest) {
            PagamentoEnderecoRequest pagamentoEnderecoRequest = (PagamentoEnderecoRequest) request;

            // Scheduled delivery also needs the date and period
            if (pagamentoEnderecoRequest.getEntregaTipoId() == ENTREGA_AGENDADA_CODE) {
                params.put(DATA, pagamentoEnderecoRequest.getData());
                params.put(PERIODO_ID, pagamentoEnderecoRequest.getPeriodoId());
            }
            params.put(ENDERECO_ID, pagamentoEnderecoRequest.getEnderecoId());
            params.put(ENTREGA_TIPO_ID, pagamentoEnderecoRequest.getEntregaTipoId());
        }

        // Requests of any other type, and null, get an empty params object, never null.
        return params;
    }

    @Override
    protected PagamentoResponse parseJsonToObject(Object response) {
        // Parses the raw response's toString() as JSON into a PagamentoResponse.
        return new GsonBuilder().serializeNulls().create().fromJson(response.toString(), PagamentoResponse.class);
    }

    public PagamentoResponse getParsedObject(Object response) {
        return parseJsonToObject(response);
    }

    public void salvarMetodoPagamento(PagamentoSalvarRequest pagamentoSalvarRequest, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        DataRequest dataRequest = new DataRequest(mountRequestParams(pagamentoSalvarRequest),
                CacheStrategy.CACHE_STRATEGY_NONE,
                0,
                AccessMethod.POST,
                "/pagamento/salvar",
                30000,
                true);

        JSONObject obj = new JSONObject();

        try {
            // Serialized without serializeNulls, so null fields are left out; if the text cannot
            // be turned into a JSONObject, the error is printed and the empty object is posted.
            obj = new JSONObject(new GsonBuilder().create().toJson(pagamentoSalvarRequest));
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

    public void getGrupoFormasPagamento(PagamentoFormasRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        // The only payment call using the offline cache strategy, with 3600 where the other
        // payment calls pass 0.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request),
                CacheStrategy.CACHE_STRATEGY_OFFLINE,
                3600,
                AccessMethod.GET,
                "/pagamento/grupos",
                30000,
                true);

        DataRequestService.getInstance()
                .makeRequest(mContext,
                        dataRequest,
                        null,
                        handler);
    }

    public void getParcelas(PagamentoParcelasRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        // A POST with no JSON body, so the parcelas data travels only as params from
        // mountRequestParams; its final argument is false, unlike the other payment calls.
        DataRequest dataRequest = new DataRequest(mountRequestParams(request),
        CacheStrategy.CACHE_STRATEGY_NONE,
                0,
                AccessMethod.POST,
                "/pagamento/parcelas",
                30000,
                false);

        DataRequestService.getInstance()
            .makeRequest(mContext,
                    dataRequest,
                    null,
                    handler);
    }

    public void postPagamentoEndereco(PagamentoEnderecoRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        DataRequest dataRequest = new DataRequest(mountRequestParams(request),
                CacheStrategy.CACHE_STRATEGY_NONE,
                0,
                AccessMethod.POST,
                "/pagamento/endereco",
                30000,
                true);


        try {
            // Serialization runs inside the try together with the call, so on JSONException no
            // request is made and the handler is never called, whereas salvarMetodoPagamento posts
            // an empty body.
            DataRequestService.getInstance()
                    .makeRequest(mContext,
                            dataRequest,
                            new JSONObject(new GsonBuilder().serializeNulls().create().toJson(request)),
                            handler);
        }
        catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public void postFinalizarPagamento(PagamentoFinalizarRequest request, CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

        DataRequest dataRequest = new DataRequest(mountRequestParams(request),
                CacheStrategy.CACHE_STRATEGY_NONE,
                0,
                AccessMethod.POST,
                "/pagamento/finalizar",
                30000,
                true);

        // No body is posted; params hold whatever mountRequestParams derives from the finalize
        // request, which is empty unless that request is also one of the two types checked there.
        DataRequestService.getInstance()
                .makeRequest(mContext,
                        dataRequest,
                        null,
                        handler);
    }
}
