/*
 * Fetches departments from /departamentos with a GET whose query parameters are built from a
 * DepartamentoRequest. The reply is a JSON array that getParsedObject turns into
 * DepartamentoResponse[].
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.DepartamentoRequest;
import br.com.zenravio.models.providers.response.DepartamentoResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DepartamentoProvider extends AbstractProvider {

    // Constantes
    public static final String DEPARTAMENTOS_DEP_PAI_ID = "DepartamentoPaiId";
    /**
     * Query keys. DepartamentoPaiId and codigocontrole are alternatives, and at most one of them
     * is sent.
     */
    public static final String DEPARTAMENTOS_CODIGOCONTROLE = "codigocontrole";
    private static final String DEPARTAMENTOS_REQUEST_RPP = "rpp";
    private static final String DEPARTAMENTOS_REQUEST_PAGINA = "pagina";

    /**
     * Constructor
     *
     * @param context
     */
    public DepartamentoProvider(Context context) {
        super(context);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest param) {
        ExtendedRequestParams requestParams = new ExtendedRequestParams();

        // Any other request type, or null, produces an empty query.
        if (param != null && param instanceof DepartamentoRequest) {
            DepartamentoRequest req = (DepartamentoRequest) param;

            // Set the pagination
            if (req.getRpp() > 0) {
                // Pagination applies only when rpp is positive, and pagina is added only inside
                // that case. For example, rpp=20 with pagina=0 sends only rpp=20, while rpp=0 with
                // pagina=3 sends neither.
                requestParams.add(DEPARTAMENTOS_REQUEST_RPP, Integer.toString(req.getRpp()));

                if (req.getPagina() > 0) {
                    requestParams.add(DEPARTAMENTOS_REQUEST_PAGINA, Integer.toString(req.getPagina()));
                }
            }

            // set dep pai info
            if (req.getDepartamentopaiid() != null && !req.getDepartamentopaiid().isEmpty()) {
                // The parent id takes priority: if both are set, only DepartamentoPaiId is sent.
                // Null and empty strings both count as absent.
                requestParams.add(DEPARTAMENTOS_DEP_PAI_ID, req.getDepartamentopaiid());
            } else if (req.getCodigocontrole() != null && !req.getCodigocontrole().isEmpty()) {
                requestParams.add(DEPARTAMENTOS_CODIGOCONTROLE, req.getCodigocontrole());
            }
        }

        return requestParams;
    }

    @Override
    protected DepartamentoResponse[] parseJsonToObject(Object resource) {
        // serializeNulls affects only writing JSON, so this parse behaves as a plain Gson would.
        Gson gson = new GsonBuilder().
                serializeNulls().
                create();
        // Expects a top-level JSON array. A JSON object here makes Gson throw JsonSyntaxException.
        return gson.fromJson(resource.toString(), DepartamentoResponse[].class);
    }

    /**
     * Public route for callbacks to parse the department list.
     */
    public DepartamentoResponse[] getParsedObject(Object object) {
        return parseJsonToObject(object);
    }

    /**
     * List departaments
     *
     * @param params
     * @param callback
     */
    public void get(DepartamentoRequest params, CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // A null params produces an empty query string. The request carries no JSON body.
        final DataRequest dataRequest = new DataRequest(mountRequestParams(params),
                getCacheStrategy(),
                86400,
                AccessMethod.GET,
                "/departamentos",
                3000,
                false);

        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, callback);
    }
}
