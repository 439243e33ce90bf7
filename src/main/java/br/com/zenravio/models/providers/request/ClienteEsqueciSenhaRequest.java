package br.com.zenravio.models.providers.request;

/**
 * The e-mail whose password is to be reset, and its confirmation. Sent as the JSON body.
 */
public class ClienteEsqueciSenhaRequest extends AppRequest {

    private String email;
    private String confirmaremail;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setConfirmaremail(String confirmaremail) {
        this.confirmaremail = confirmaremail;
    }
}
