package br.com.zenravio.models.providers.response;

import java.util.List;

/**
 * Price of one SKU: the "from" and "to" prices and the installment text as display strings, the
 * sellers that offer it, the seller chosen by the store, and the payment options by type.
 */
public class PrecoResponse {

    private int produtoid;
    private int sku;
    private boolean disponivel;
    private String precode;
    private String precopor;
    private String parcelamento;
    private Lojista lojistaselecionado;
    private List<Lojista> lojistas;
    private List<OpcaoPagamento> opcoespagamento;

    public int getProdutoid() {
        return produtoid;
    }

    public int getSku() {
        return sku;
    }

    public boolean isDisponivel() {
        return disponivel;
    }

    public String getPrecode() {
        return precode;
    }

    public String getPrecopor() {
        return precopor;
    }

    public String getParcelamento() {
        return parcelamento;
    }

    public Lojista getLojistaselecionado() {
        return lojistaselecionado;
    }

    public List<Lojista> getLojistas() {
        return lojistas;
    }

    public List<OpcaoPagamento> getOpcoespagamento() {
        return opcoespagamento;
    }

    public class Lojista {

        private String lojistaid;
        private String nome;
        private String precopor;

        public String getLojistaid() {
            return lojistaid;
        }

        public String getNome() {
            return nome;
        }

        public String getPrecopor() {
            return precopor;
        }
    }

    /**
     * Installment options of one kind; tipo is "Extra" for the store's card and "Outros" for the
     * others.
     */
    public class OpcaoPagamento {

        private String tipo;
        private List<ItemOpcaoPagamento> opcoes;

        public String getTipo() {
            return tipo;
        }

        public List<ItemOpcaoPagamento> getOpcoes() {
            return opcoes;
        }
    }

    public class ItemOpcaoPagamento {

        private String opcao;
        private String preco;

        public String getOpcao() {
            return opcao;
        }

        public String getPreco() {
            return preco;
        }
    }
}
