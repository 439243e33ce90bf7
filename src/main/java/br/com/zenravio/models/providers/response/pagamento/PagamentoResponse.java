/*
 * Carries a payment answer: pedidoid, the formapagamento fields, two flags, valor, totalparcelas,
 * and the lists of grupos (FormaPagamentoResponse) and parcelas (ParcelaResponse). The fields are
 * private with getters only, so they keep Java defaults (false, 0, null) unless filled by
 * reflection.
 */
package br.com.zenravio.models.providers.response.pagamento;

import java.util.ArrayList;

public class PagamentoResponse {

    private boolean flagpagamentocomplementar;
    private boolean flagvalidacodigoseguranca;
    /**
     * Held as a String, unlike the int formapagamentoid below.
     */
    private String formapagamentodefaultid;
    private int formapagamentoid;
    private String formapagamentonome;
    private ArrayList<FormaPagamentoResponse> grupos;
    private ArrayList<ParcelaResponse> parcelas;
    private int pedidoid;
    private int totalparcelas;
    private float valor;

    /**
     * Returns the ArrayList held by this object, not a copy, so callers that add or remove entries
     * change this response.
     */
    public ArrayList<FormaPagamentoResponse> getGrupos() {
        return grupos;
    }

    public int getPedidoid() {
        return pedidoid;
    }

    public int getFormapagamentoid() {
        return formapagamentoid;
    }

    public String getFormapagamentonome() {
        return formapagamentonome;
    }

    public String getFormapagamentodefaultid() {
        return formapagamentodefaultid;
    }

    public boolean isFlagpagamentocomplementar() {
        return flagpagamentocomplementar;
    }

    public boolean isFlagvalidacodigoseguranca() {
        return flagvalidacodigoseguranca;
    }

    public float getValor() {
        return valor;
    }

    public int getTotalparcelas() {
        return totalparcelas;
    }

    public ArrayList<ParcelaResponse> getParcelas() {
        return parcelas;
    }
}
