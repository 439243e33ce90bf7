/*
 * Holds a cart snapshot: alert messages, user and cart tokens, money totals, installment count and
 * value, and the cart's products. Each product names its merchant and carries two service lists,
 * one of services available and one of services contracted. All nested types are non-static inner
 * classes, which is why the initNew factories exist. Fields are package-private, so other classes
 * in this package can write them directly.
 */
package br.com.zenravio.models.providers.response;

import java.util.List;

public class ServicoEmbalagemResponse {

    /**
     * Like most fields here, it is package-private with only a getter. Only code in this package,
     * or code that writes fields directly, can fill it.
     */
    List<String> alertas;
    int carrinhototal;
    String usuariotoken;
    /**
     * Has no getter, so the expiration time cannot be reached through this class's methods.
     */
    String usuariotokenexpirationtime;
    String carrinhotoken;
    /**
     * Money amounts are floats, so sums may carry rounding error. Nothing here checks how subtotal
     * relates to the product subtotal, discount, freight or voucher values.
     */
    float subtotal;
    float subtotalprodutos;
    /**
     * Installment value and count are stored separately. For example, 3 installments of 33.33 give
     * 99.99, and no code here ties either to subtotal.
     */
    float valorparcela;
    int quantidadeparcelas;
    float valordesconto;
    float valorfrete;
    float valorvale;
    List<ProdutoCarrinho> produtos;

    public List<String> getAlertas() {
        return alertas;
    }

    public List<ProdutoCarrinho> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<ProdutoCarrinho> produtos) {
        this.produtos = produtos;
    }

    public int getQuantidadeparcelas() {
        return quantidadeparcelas;
    }

    public float getSubtotal() { return subtotal; }

    public float getSubtotalprodutos() { return subtotalprodutos; }

    public float getValorparcela() { return valorparcela; }

    public float getValordesconto() { return valordesconto; }

    public float getValorfrete() { return valorfrete; }

    public float getValorvale() { return valorvale; }

    public String getUsuariotoken() { return usuariotoken; }

    public String getCarrinhotoken() { return carrinhotoken; }

    public int getCarrinhototal() { return carrinhototal; }

    /**
     * Each factory creates an empty inner instance bound to this response, which the non-static
     * nested types require. Nothing is added to produtos or to any other list.
     */
    public Lojista initNewLojista() { return new Lojista(); }

    public ServicoDisponivel initNewServicoDisponivel() { return new ServicoDisponivel(); }

    public ServicoContratado initNewServicoContratado() { return new ServicoContratado(); }

    public ProdutoCarrinho initNewProduto() { return new ProdutoCarrinho(); }

    public class ProdutoCarrinho {

        int carrinhoitemid;
        String imagemurl;
        /**
         * The merchant attached to this line item, null until assigned.
         */
        Lojista lojista;
        String nome;
        int prazodias;
        String produtosku;
        int quantidade;
        int departamentocodigocontrole;
        /**
         * Services offered for this item, each with its own servicoid, price and extra days. They
         * are kept separate from servicoscontratados, whose entries carry a carrinhoservicoid
         * instead of a servicoid.
         */
        List<ServicoDisponivel> servicosdisponiveis;
        List<ServicoContratado> servicoscontratados;

        /**
         * Both amounts are stored as given. This class never computes one from the other or from
         * quantidade.
         */
        float valorsubtotal;
        float valorunitario;

        public int getCarrinhoitemid() {
            return carrinhoitemid;
        }

        public String getImagemurl() {
            return imagemurl;
        }

        public Lojista getLojista() {
            return lojista;
        }

        public String getNome() {
            return nome;
        }

        public int getPrazodias() {
            return prazodias;
        }

        public String getProdutosku() {
            return produtosku;
        }

        public int getQuantidade() {
            return quantidade;
        }

        public List<ServicoDisponivel> getServicosdisponiveis() {
            return servicosdisponiveis;
        }

        public List<ServicoContratado> getServicoscontratados() {
            return servicoscontratados;
        }

        public int getDepartamentocodigocontrole() {
            return departamentocodigocontrole;
        }

        public float getValorsubtotal() {
            return valorsubtotal;
        }

        public float getValorunitario() {
            return valorunitario;
        }

    }

    public class ServicoContratado {

        String nome;
        String tipo;
        int carrinhoservicoid;
        float valor;

        public String getTipo() {
            return tipo;
        }

        public int getCarrinhoservicoid() {
            return carrinhoservicoid;
        }

        public String getNome() {
            return nome;
        }

        public float getValor() {
            return valor;
        }

    }

    public class ServicoDisponivel {

        int servicoid;
        String nome;
        String tipo;
        float valor;
        int prazodias;

        public String getTipo() {
            return tipo;
        }

        public String getNome() {
            return nome;
        }

        public int getServicoid() { return servicoid; }

        public float getValor() {
            return valor;
        }

        public int getPrazodias() {
            return prazodias;
        }

    }

    public class Lojista {

        int lojistaid;
        String nome;

        public int getLojistaid() {
            return lojistaid;
        }

        public String getNome() {
            return nome;
        }

    }

}
