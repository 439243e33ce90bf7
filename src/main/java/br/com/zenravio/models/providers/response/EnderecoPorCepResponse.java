package br.com.zenravio.models.providers.response;

/**
 * Address found for a CEP. rua is null when the CEP is unknown.
 */
public class EnderecoPorCepResponse {

    private String rua;
    private String bairro;
    private String municipio;
    private String estado;

    public String getRua() {
        return rua;
    }

    public String getBairro() {
        return bairro;
    }

    public String getMunicipio() {
        return municipio;
    }

    public String getEstado() {
        return estado;
    }
}
