/*
 * Holds grupoFormaPagamentoId and nome behind getters, with private fields and no setters.
 */
package br.com.zenravio.models.providers.response.pagamento;

public class FormaPagamentoResponse {

    private int grupoFormaPagamentoId;
    private String nome;

    public int getGrupoFormaPagamentoId() {
        return grupoFormaPagamentoId;
    }

    public String getNome() {
        return nome;
    }

}
