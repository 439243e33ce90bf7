package br.com.zenravio.models.providers.request;

/**
 * A contact email about a physical store: the stateless fields plus the store's state and city.
 */
public class StatefullEmailRequest extends StatelessEmailRequest {

    private String estado;
    private String cidade;

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }
}
