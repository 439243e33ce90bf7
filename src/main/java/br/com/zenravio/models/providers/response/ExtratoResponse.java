package br.com.zenravio.models.providers.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Credits and debits of the customer's statement. extratoitems is not part of the reply: it is
 * built by setExtratoItems, credits first, then debits.
 */
public class ExtratoResponse {

    private List<Credito> creditos;
    private List<Debito> debitos;
    private transient List<ExtratoItem> extratoitems;

    public List<Credito> getCreditos() {
        return creditos;
    }

    public void setCreditos(List<Credito> creditos) {
        this.creditos = creditos;
    }

    public void setDebitos(List<Debito> debitos) {
        this.debitos = debitos;
    }

    public List<ExtratoItem> getExtratoItems() {
        return extratoitems;
    }

    /**
     * Joins the current credits and debits into one list; call it again after either changes.
     */
    public void setExtratoItems() {
        extratoitems = new ArrayList<ExtratoItem>();
        if (creditos != null)
            extratoitems.addAll(creditos);
        if (debitos != null)
            extratoitems.addAll(debitos);
    }

    public List<Credito> initNewListCredito() {
        return new ArrayList<Credito>();
    }

    public List<Debito> initNewListDebito() {
        return new ArrayList<Debito>();
    }

    /**
     * The items are non-static inner classes; these give ones tied to this response.
     */
    public Credito initNewCredito() {
        return new Credito();
    }

    public Debito initNewDebito() {
        return new Debito();
    }

    public class ExtratoItem {

        private String nome;
        private float valor;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public float getValor() {
            return valor;
        }

        public void setValor(float valor) {
            this.valor = valor;
        }
    }

    public class Credito extends ExtratoItem {
    }

    public class Debito extends ExtratoItem {
    }
}
