package br.com.zenravio.models.providers.request;

/**
 * The current password, the new one and its confirmation. Sent as the JSON body.
 */
public class ChangePasswordRequest extends AppRequest {

    private String senha;
    private String senhanova;
    private String confirmasenhanova;

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setSenhaNova(String senhanova) {
        this.senhanova = senhanova;
    }

    public void setConfirmaSenhaNova(String confirmasenhanova) {
        this.confirmasenhanova = confirmasenhanova;
    }
}
