/*
 * Handles client-account calls: login, password and e-mail recovery, profile read and update, the
 * client's reviews, password change and sign-up. Each call builds a DataRequest and hands it to
 * DataRequestService with the caller's callback. Data goes out in one of two ways. Login,
 * forgotPassword and forgotEmail wrap two strings in a ClientRequest whose type picks the
 * form-field names in mountRequestParams, and post with no body. The other writers serialize their
 * request object with Gson into a JSON body. Replies are parsed only when the caller asks, through
 * getParsedObject, getParsedEmails, parseClienteDetalhes or parseMyReviews.
 */
package br.com.zenravio.models.providers;

import android.content.Context;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.request.ChangePasswordRequest;
import br.com.zenravio.models.providers.request.ClientRequest;
import br.com.zenravio.models.providers.request.ClienteCreateRequest;
import br.com.zenravio.models.providers.request.ClienteDetalheRequest;
import br.com.zenravio.models.providers.request.ClienteEsqueciSenhaRequest;
import br.com.zenravio.models.providers.response.ClienteDetalheResponse;
import br.com.zenravio.models.providers.response.LoginResponse;
import br.com.zenravio.models.providers.response.MyReviewsGETResponse;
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

public class ClienteProvider extends AbstractProvider {

    // Constantes
    private static final String LOGIN_EMAIL = "email";
    /**
     * Form-field keys that mountRequestParams chooses by request type. Login and forgot-password
     * both use the key "email", and both forgot flows send the document under "cpfcnpj".
     */
    private static final String LOGIN_PASSWORD = "senha";
    private static final String FORGOT_PASSWORD_EMAIL = "email";
    private static final String FORGOT_PASSWORD_DOCUMENT = "cpfcnpj";
    private static final String FORGOT_EMAIL_CEP = "cep";
    private static final String FORGOT_EMAIL_DOCUMENT = "cpfcnpj";

    /**
     * Constructor
     *
     * @param context
     */
    public ClienteProvider(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest param) {
        ExtendedRequestParams requestParams = new ExtendedRequestParams();

        // Only a ClientRequest fills the set. Any other type, or null, returns an empty parameter
        // set.
        if (param != null && param instanceof ClientRequest) {
            ClientRequest request = (ClientRequest) param;

            // getType() must be set, since switching on a null enum throws NullPointerException. A
            // type outside these three cases adds nothing.
            switch (request.getType()) {
                case LOGIN:
                    requestParams.add(LOGIN_EMAIL, request.getParam1());
                    requestParams.add(LOGIN_PASSWORD, request.getParam2());
                    break;
                case FORGOT_PASSWORD:
                    requestParams.add(FORGOT_PASSWORD_EMAIL, request.getParam1());
                    requestParams.add(FORGOT_PASSWORD_DOCUMENT, request.getParam2());
                    break;
                case FORGOT_EMAIL:
                    // In this flow param1 holds the value sent under the "cep" key, not an e-mail.
                    requestParams.add(FORGOT_EMAIL_CEP, request.getParam1());
                    requestParams.add(FORGOT_EMAIL_DOCUMENT, request.getParam2());
                    break;
            }
        }

        return requestParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LoginResponse parseJsonToObject(Object resource) {
        Gson gson = new Gson();
        // Every reply from this provider that goes through getParsedObject is read as a
        // LoginResponse.
        return gson.fromJson(resource.toString(), LoginResponse.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CacheStrategy getCacheStrategy() {
        return CacheStrategy.CACHE_STRATEGY_NONE;
    }

    /**
     * Get the parsed object response from a string object.
     *
     * @param object
     * @return
     */
    public LoginResponse getParsedObject(Object object) {
        return parseJsonToObject(object);
    }

    /**
     * Get the parsed object of the recovered emails from an email request.
     *
     * @param resource
     * @return
     */
    public String[] getParsedEmails(Object resource) {
        Gson gson = new Gson();
        // Reads the reply as the nested RecoveredEmailsResponse and returns its emails array. Gson
        // leaves that array null if the JSON has no "emails" field.
        LoginResponse.RecoveredEmailsResponse response = gson.fromJson(resource.toString(),
                LoginResponse.RecoveredEmailsResponse.class);

        return response.emails;
    }

    /**
     * Make a login request to the server.
     *
     * @param email    Informe o endereço e-mail do cliente
     * @param password Senha do cliente
     */
    public void login(String email, String password, CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // Credentials go into form fields through mountRequestParams, not into a JSON body.
        ClientRequest request = new ClientRequest();
        request.setParam1(email);
        request.setParam2(password);
        request.setType(ClientRequest.ClientRequestType.LOGIN);

        post(request, "/cliente/login", callback);
    }

    /**
     * Make a forgot password request to the server.
     *
     * @param email    Informe o endereço e-mail do cliente
     * @param document Informe o CPF ou CNPJ do cliente
     */
    public void forgotPassword(String email, String document,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        ClientRequest request = new ClientRequest();
        request.setParam1(email);
        request.setParam2(document);
        request.setType(ClientRequest.ClientRequestType.FORGOT_PASSWORD);

        post(request, "/cliente/esquecisenha", callback);
    }

    /**
     * Make a forgot email request to the server.
     *
     * @param cep      Informe o cep
     * @param document Informe o CPF ou CNPJ do cliente
     */
    public void forgotEmail(String cep, String document, CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        ClientRequest request = new ClientRequest();
        request.setParam1(cep);
        request.setParam2(document);
        request.setType(ClientRequest.ClientRequestType.FORGOT_EMAIL);

        post(request, "/cliente/esqueciemail", callback);
    }

    /**
     * Request of type POST
     *
     * @param request
     * @param endpoint
     * @param callback
     */
    private void post(ClientRequest request, String endpoint,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // Shared by login, forgotPassword and forgotEmail. The body is null, so the only data sent
        // is the ClientRequest fields that mountRequestParams added.
        final DataRequest dataRequest = new DataRequest(mountRequestParams(request),
                getCacheStrategy(),
                0,
                AccessMethod.POST,
                endpoint,
                3000,
                true);

        // Async request
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, callback);
    }

    /**
     * Serviço que retorna as informacoes do cliente autenticado
     *
     * @param callback
     */
    public void getClienteDetalhes(CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // Fetches the profile with an empty parameter set and no body. The reply is read with
        // parseClienteDetalhes.
        final DataRequest dataRequest = new DataRequest(new ExtendedRequestParams(),
                getCacheStrategy(),
                0,
                AccessMethod.GET,
                "/cliente",
                3000,
                true);

        // Async request
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, callback);
    }

    /**
     * Service that parse the client datails
     *
     * @param data
     * @return
     */
    public ClienteDetalheResponse parseClienteDetalhes(Object data) {
        return new Gson().fromJson(data.toString(), ClienteDetalheResponse.class);
    }

    public void putClienteDetalhes(ClienteDetalheRequest request,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // The body is the serialized ClienteDetalheRequest. mountRequestParams is also called, but
        // it fills fields only for a ClientRequest.
        final DataRequest dataRequest = new DataRequest(
                mountRequestParams(request),
                getCacheStrategy(),
                0,
                AccessMethod.PUT,
                "/cliente",
                3000,
                true);

        // Async request
        JSONObject jsonObject = new JSONObject();
        // Because jsonObject starts as an empty object, a failed conversion still sends the PUT,
        // with {} as the body.
        try {
            jsonObject = new JSONObject(new GsonBuilder()
                    .serializeNulls()
                    .create().toJson(request));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
    }

    /**
     * Get all reviews from the customer
     *
     * @param callback
     */
    public void getMyReviews(CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        final DataRequest dataRequest = new DataRequest(
                new ExtendedRequestParams(),
                getCacheStrategy(),
                86400,
                AccessMethod.GET,
                "/cliente/reviews",
                3000,
                true);

        // Async request
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, null, callback);
    }

    public void postForgotPassword(ClienteEsqueciSenhaRequest request,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // Unlike the ClientRequest-based forgotPassword, this version posts the whole
        // ClienteEsqueciSenhaRequest as JSON.
        final DataRequest dataRequest = new DataRequest(
                mountRequestParams(request),
                getCacheStrategy(),
                0,
                AccessMethod.POST,
                "/cliente/esquecisenha",
                30000,
                false);

        // Async request
        JSONObject jsonObject = null;
        // Here jsonObject starts as null, so a JSONException still sends the request, but with a
        // null body.
        try {
            jsonObject = new JSONObject(new GsonBuilder()
                    .serializeNulls()
                    .create().toJson(request));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
    }

    public void postChangePassword(ChangePasswordRequest request,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback) {
        // On a conversion failure this posts with a null body, the same as postForgotPassword.
        final DataRequest dataRequest = new DataRequest(
                mountRequestParams(request),
                getCacheStrategy(),
                3600,
                AccessMethod.POST,
                "/cliente/alterarsenha",
                30000,
                true);

        // Async request
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new GsonBuilder()
                    .serializeNulls()
                    .create().toJson(request));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
    }

    public void postCreateUser(ClienteCreateRequest request,
            CommonJsonHttpResponseHandler.ResourceParserHandler callback){
        // Creates a client by posting the serialized ClienteCreateRequest to /cliente. A failed
        // conversion still sends the request, with a null body.
        final DataRequest dataRequest = new DataRequest(
                mountRequestParams(request),
                getCacheStrategy(),
                0,
                AccessMethod.POST,
                "/cliente",
                30000,
                true);

        // Async request
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new GsonBuilder()
                    .serializeNulls()
                    .create().toJson(request));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataRequestService.getInstance().makeRequest(mContext, dataRequest, jsonObject, callback);
    }

    /**
     * parse my reviews
     *
     * @param data
     * @return
     */
    public MyReviewsGETResponse parseMyReviews(Object data) {
        // Parses the reply from getMyReviews. A null data throws NullPointerException.
        return new Gson().fromJson(data.toString(), MyReviewsGETResponse.class);
    }
}
