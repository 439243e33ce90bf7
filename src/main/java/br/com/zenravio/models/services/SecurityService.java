/*
 * Keeps the logged-in user's session in the OfflineDataService SQLite cache: the login JSON is
 * stored under one key and the cart token under another, each saved to expire after 20 * 60 = 1200
 * seconds. Other methods read these entries to report login state, hand the JSON to a parser
 * handler, or copy tokens into a DataRequest's headers. loginHandler wraps a network callback so a
 * successful login is cached before the caller hears of it, and logout removes the cached entries
 * and the request headers. OfflineDataService.setUp must have run first, since its getInstance
 * throws an Error otherwise.
 */
package br.com.zenravio.models.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.response.LoginResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import java.util.HashMap;

public class SecurityService {
    public static final String PREFERENCE_FILE_KEY = "EXTRA_PREFERENCE_FILE_KEY";
    private static final String CACHE_LOGIN_KEY = "login_data";
    private static final String LOGIN_NOT_FOUND = "Não há dados de login";
    private static final String LOGIN_EXPIRED = "O login expirou";

    /**
     * Lazily created singleton; the class holds no other instance state, so every call works only
     * through the shared OfflineDataService.
     */
    private static SecurityService instance = null;

    private SecurityService(){

    }
    public static SecurityService getInstance(){
        if(instance == null)
            instance = new SecurityService();

        return  SecurityService.instance;
    }

    //SALVA os dados de um usuário logado no cache
    public boolean loginWithUserData(String json){

        //Tenta realizar o logout para limpar os dados anteriores
        if (isLogged())
            logout(null);

        //Tenta fazer o login
        boolean loginSaved = false;
        // The empty scope keeps the login row out of removeObjectsByScope("limited"), so only
        // removeObjectForKey clears it. Any save failure is swallowed and reported only through
        // the false return.
        try{
            OfflineDataService.getInstance().saveDataWithKeyScopeAndExpiration(json,
                                                                                SecurityService.CACHE_LOGIN_KEY,
                                                                                "",
                                                                                20 * 60);
            loginSaved = true;
        }catch (OfflineDataService.OfflineDataException e) {}
        return loginSaved;
    }

    //CARREGA os dados do usuário logado, lança OfflineDataException caso não existam dados
    public LoginResponse getLoggedUser(Context context) throws OfflineDataService.OfflineDataException {
        LoginResponse loggedUser = null;
        // getDataForKey throws when no row exists, so this never yields null; an expired row is
        // still returned and parsed here.
        OfflineDataService.OfflineDataObject loginData = OfflineDataService.getInstance().getDataForKey(SecurityService.CACHE_LOGIN_KEY);
        loggedUser = new ClienteProvider(context).getParsedObject(loginData.getData());
        return loggedUser;
    }
    //Carrega o JSON do cache e repassa para o handler
    public void getLoggedUserData(final CommonJsonHttpResponseHandler.ResourceParserHandler handler, Context context){
        if (!this.isLogged()) {
            handler.onFailure(SecurityService.LOGIN_NOT_FOUND);
        }
        else {

            // The row is read a second time after isLogged, so a removal in between ends in the
            // catch below.
            try {
                OfflineDataService.OfflineDataObject loginData = OfflineDataService.getInstance().getDataForKey(SecurityService.CACHE_LOGIN_KEY);

                if (loginData.isExpired()) {
                    Log.wtf("SecurityService", "Login data should never expire!");
                    handler.onFailure(SecurityService.LOGIN_EXPIRED);

                    // Passing null skips clearing the stored email and password, so automaticLogin
                    // can still use them afterwards.
                    this.logout(null); //Como já avisamos, podemos apagar os dados de login
                } else {
                    handler.onSuccess(loginData.getData());
                }

            } catch (OfflineDataService.OfflineDataException e) {
                handler.onFailure(SecurityService.LOGIN_NOT_FOUND);
            }
        }
    }

    //Verifica se existe um usuário logado
    public boolean isLogged(){
        boolean logged = false;

        // getDataForKey either returns a new object or throws, so this is true whenever a login
        // row exists, even an expired one.
        try {
            OfflineDataService.OfflineDataObject loginData = OfflineDataService.getInstance().getDataForKey(SecurityService.CACHE_LOGIN_KEY);
            if(loginData != null)
                logged = true;
        } catch (OfflineDataService.OfflineDataException e) {
            Log.i("SECURITY_SERVICE","NAO LOGADO");
        }

        return logged;
    }

    //Apaga o usuário logado
    public boolean logout(Context context){

        boolean sucess = true;
        // Blank strings replace the saved credentials, which automaticLogin then reads back as its
        // "" defaults.
        if(context != null){
            SharedPreferences sharedPref = context.getSharedPreferences(SecurityService.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("email", "");
            editor.putString("password", "");
            editor.commit();
        }
        OfflineDataService ods = OfflineDataService.getInstance();
        // The removals run in order inside one try, so if an early one throws, the later ones and
        // the header cleanup are skipped and false is returned.
        try {
            //Remove os dados relativos ao usuário logado
            ods.removeObjectForKey("X-Auth-CarrinhoToken");
            ods.removeObjectsByScope("limited");
            ods.removeObjectForKey(SecurityService.CACHE_LOGIN_KEY);

            //Limpa os dados que serão enviados nos headers
            DataCacheService.getInstance().removeHeaders(new String[]{"X-Auth-CarrinhoToken", "X-Auth-UsuarioToken", "X-Auth-ClienteId"});
        } catch (OfflineDataService.OfflineDataException e) {
            e.printStackTrace();
            sucess = false;
        }
        return sucess;
    }



    public  CommonJsonHttpResponseHandler.ResourceParserHandler loginHandler(final CommonJsonHttpResponseHandler.ResourceParserHandler originalHandler){
        // Caches the response through its toString and then forwards it; a failed save does not
        // stop onSuccess from reaching the original handler.
        CommonJsonHttpResponseHandler.ResourceParserHandler newHandler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resourceObject) {
                loginWithUserData(resourceObject.toString());
                originalHandler.onSuccess(resourceObject);
            }

            @Override
            public void onFailure(String errorResponse) {
                originalHandler.onFailure(errorResponse);
            }
        };
        return newHandler;
    }


    public DataRequest authenticate(Context context, DataRequest dataRequest){
        boolean authenticated = false;
        // Checked once up front; the cache is then read again for each key.
        boolean islogged = isLogged();
        HashMap<String, String> headers = dataRequest.getHeaders();
        // A cart token cached by setupSuccessfulLogin is added even with no logged user; a missing
        // key only prints the exception and leaves the headers unchanged.
        try {
            String carrinhoToken = OfflineDataService.getInstance().getDataForKey("X-Auth-CarrinhoToken").getData();
            if (carrinhoToken != null && !carrinhoToken.isEmpty()){
                headers.put("X-Auth-CarrinhoToken", carrinhoToken);
                dataRequest.setHeaders(headers);
            }
        } catch (OfflineDataService.OfflineDataException e) {
            e.printStackTrace();
        }

        // For a logged user the login's own cart token replaces the one set above, so the header
        // ends up with the token from the login JSON.
        if(islogged) {
            try {

                LoginResponse login = getLoggedUser(context);
                headers.put("X-Auth-CarrinhoToken", login.getCarrinhoToken());
                headers.put("X-Auth-UsuarioToken", login.getUsuarioToken());
                headers.put("X-Auth-ClienteId", login.getClienteId());
                dataRequest.setHeaders(headers);
                authenticated = true;
            }catch (OfflineDataService.OfflineDataException e) { }
        }

        if(!authenticated)
            Log.w("SecurityService", LOGIN_NOT_FOUND + "\nCouldn't authenticate the request.");

        // The same DataRequest is returned, with headers added only as far as the cached data
        // allowed.
        return dataRequest;
    }

    public static void automaticLogin(Context context, CommonJsonHttpResponseHandler.ResourceParserHandler handler){
        // Credentials default to empty strings when none were saved, and they are sent to the
        // login call as they are.
        SharedPreferences sharedPref = context.getSharedPreferences(SecurityService.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        String email = sharedPref.getString("email", "");
        String password =  sharedPref.getString("password", "");

        ClienteProvider provider = new ClienteProvider(context);
        provider.login(email, password, SecurityService.getInstance().loginHandler(handler));
        Log.v("SecurityService", "Login AUTOMATICO");

    }

    public static void setupSuccessfulLogin(Object resourceObject, Context context){
        ClienteProvider provider = new ClienteProvider(context);
        try {
            // Only the cart token from the parsed response is cached here, under the key that
            // authenticate and logout also use.
            LoginResponse loginResponse = provider.getParsedObject(resourceObject);
            String carrinhoToken = loginResponse.getCarrinhoToken();
            OfflineDataService.getInstance().saveDataWithKeyScopeAndExpiration(carrinhoToken, "X-Auth-CarrinhoToken", "", 20 * 60);
        } catch (OfflineDataService.OfflineDataException e) {
            e.printStackTrace();
        }
    }

}
