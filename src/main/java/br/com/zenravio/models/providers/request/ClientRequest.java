package br.com.zenravio.models.providers.request;

/**
 * Two values whose meaning depends on the type: LOGIN is e-mail and password, FORGOT_PASSWORD is
 * e-mail and document, FORGOT_EMAIL is CEP and document (see ClienteProvider).
 */
public class ClientRequest extends AppRequest {

    public enum ClientRequestType {
        LOGIN, FORGOT_PASSWORD, FORGOT_EMAIL
    }

    private String param1;
    private String param2;
    private ClientRequestType type;

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public ClientRequestType getType() {
        return type;
    }

    public void setType(ClientRequestType type) {
        this.type = type;
    }
}
