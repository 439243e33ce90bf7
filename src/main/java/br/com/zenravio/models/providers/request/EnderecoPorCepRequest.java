package br.com.zenravio.models.providers.request;

public class EnderecoPorCepRequest extends AppRequest {

    /**
     * Digits only, e.g. "12345678".
     */
    private String cep;

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }
}
