/*
 * Describes one order's detail: its date, id, valortotal, permitiravaliacao, the current
 * PedidoPagamento, and arrays of PedidoHistorico, PedidoEntrega and PedidoProduto. All nested
 * types are inner classes, so each needs an enclosing PedidoDetalheResponse to be created.
 * getStatusAvaliacao is the only method with logic; it combines the status of every PedidoEntrega
 * with permitiravaliacao to pick one AvaliacaoStatus. Arrays are held and returned by reference,
 * so callers share them with this object.
 */
package br.com.zenravio.models.providers.response.pedido;

import java.util.Date;

public class PedidoDetalheResponse {
    /**
     * Compared ignoring case, so "entregue" or "ENTREGUE" also match in getStatusAvaliacao.
     */
    private static final String STATUS_ENTREGUE = "Entregue";

    /**
     * Result of getStatusAvaliacao: INDISPONIVEL when there are no entregas or any status differs
     * from STATUS_ENTREGUE; otherwise DISPONIVEL or REALIZADA, depending on permitiravaliacao.
     */
    public enum AvaliacaoStatus {
        INDISPONIVEL, DISPONIVEL, REALIZADA
    }

    private Date data;
    private String pedidoid;
    private boolean permitiravaliacao;
    private float valortotal;
    private PedidoPagamento pagamentoatual;
    /**
     * Payment history, kept apart from the per-entrega histories that each PedidoEntrega holds in
     * listahistoricoentrega; both use PedidoHistorico.
     */
    private PedidoHistorico[] listahistoricopagamento;
    private PedidoEntrega[] listaentregas;
    private PedidoProduto[] produtos;

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getPedidoId() {
        return pedidoid;
    }

    public void setPedidoId(String pedidoid) {
        this.pedidoid = pedidoid;
    }

    public boolean isPermitirAvaliacao() {
        return permitiravaliacao;
    }

    public void setPermitirAvaliacao(boolean permitiravaliacao) {
        this.permitiravaliacao = permitiravaliacao;
    }

    public float getValorTotal() {
        return valortotal;
    }

    public void setValorTotal(float valortotal) {
        this.valortotal = valortotal;
    }

    public PedidoPagamento getPagamentoAtual() {
        return pagamentoatual;
    }

    public void setPagamentoAtual(PedidoPagamento pagamentoatual) {
        this.pagamentoatual = pagamentoatual;
    }

    public PedidoHistorico[] getListaHistoricoPagamento() {
        return listahistoricopagamento;
    }

    public void setListaHistoricoPagamento(PedidoHistorico[] listahistoricopagamento) {
        this.listahistoricopagamento = listahistoricopagamento;
    }

    public PedidoEntrega[] getListaEntregas() {
        return listaentregas;
    }

    public void setListaEntregas(PedidoEntrega[] listaentregas) {
        this.listaentregas = listaentregas;
    }

    public PedidoProduto[] getProdutos() {
        return produtos;
    }

    public void setProdutos(PedidoProduto[] produtos) {
        this.produtos = produtos;
    }

    /**
     * Walks the entregas in order and stops at the first mismatch. Example: statuses [Entregue, Em
     * rota] give INDISPONIVEL at the second item. [Entregue, ENTREGUE] gives DISPONIVEL with
     * permitiravaliacao true and REALIZADA with it false.
     */
    public AvaliacaoStatus getStatusAvaliacao() {
        PedidoEntrega[] entregas = getListaEntregas();
        // Null and empty arrays are treated alike, so an order with no entregas never reaches
        // DISPONIVEL or REALIZADA.
        if (entregas == null || entregas.length == 0)
            return AvaliacaoStatus.INDISPONIVEL;
        for (PedidoEntrega entrega: entregas) {
            // Each element and its status must be non-null, since a null entrega or a null status
            // throws NullPointerException here instead of returning a value.
            if (!entrega.getStatus().equalsIgnoreCase(STATUS_ENTREGUE)) {
                return AvaliacaoStatus.INDISPONIVEL;
            }
        }
        // Reached only when every entrega matched, so permitiravaliacao alone decides between
        // DISPONIVEL and REALIZADA.
        return isPermitirAvaliacao() ? AvaliacaoStatus.DISPONIVEL : AvaliacaoStatus.REALIZADA;
    }

    public class PedidoPagamento {
        private String status;
        /**
         * A String array, so one payment can list several entries; getFormaPagamento returns the
         * array itself.
         */
        private String[] formapagamento;
        private String enderecocobranca;
        private String enderecoentrega;
        private String textostatus;
        private Date datastatus;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String[] getFormaPagamento() {
            return formapagamento;
        }

        public void setFormaPagamento(String[] formapagamento) {
            this.formapagamento = formapagamento;
        }

        public String getEnderecoCobranca() {
            return enderecocobranca;
        }

        public void setEnderecoCobranca(String enderecocobranca) {
            this.enderecocobranca = enderecocobranca;
        }

        public String getEnderecoEntrega() {
            return enderecoentrega;
        }

        public void setEnderecoEntrega(String enderecoentrega) {
            this.enderecoentrega = enderecoentrega;
        }

        public String getTextoStatus() {
            return textostatus;
        }

        public void setTextoStatus(String textostatus) {
            this.textostatus = textostatus;
        }

        public Date getDataStatus() {
            return datastatus;
        }

        public void setDataStatus(Date datastatus) {
            this.datastatus = datastatus;
        }
    }

    /**
     * getStatusAvaliacao reads only status. The other fields hold the current and past
     * PedidoHistorico, the products of this entrega and a forecast date.
     */
    public class PedidoEntrega {
        private String status;
        private PedidoHistorico historicoentregaatual;
        private PedidoHistorico[] listahistoricoentrega;
        private PedidoProduto[] listaprodutos;
        private Date dataprevisaoentrega;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public PedidoHistorico getHistoricoEntregaAtual() {
            return historicoentregaatual;
        }

        public void setHistoricoEntregaAtual(PedidoHistorico historicoentregaatual) {
            this.historicoentregaatual = historicoentregaatual;
        }

        public PedidoHistorico[] getListaHistoricoEntrega() {
            return listahistoricoentrega;
        }

        public void setListaHistoricoEntrega(PedidoHistorico[] listahistoricoentrega) {
            this.listahistoricoentrega = listahistoricoentrega;
        }

        public PedidoProduto[] getListaProdutos() {
            return listaprodutos;
        }

        public void setListaProdutos(PedidoProduto[] listaprodutos) {
            this.listaprodutos = listaprodutos;
        }

        public Date getDataPrevisaoEntrega() {
            return dataprevisaoentrega;
        }

        public void setDataPrevisaoEntrega(Date dataprevisaoentrega) {
            this.dataprevisaoentrega = dataprevisaoentrega;
        }
    }

    /**
     * Serves both as payment history in PedidoDetalheResponse and as delivery history in
     * PedidoEntrega, holding only a text and a date.
     */
    public class PedidoHistorico {
        private String textostatus;
        private Date datastatus;

        public String getTextoStatus() {
            return textostatus;
        }

        public void setTextoStatus(String textostatus) {
            this.textostatus = textostatus;
        }

        public Date getDataStatus() {
            return datastatus;
        }

        public void setDataStatus(Date datastatus) {
            this.datastatus = datastatus;
        }
    }

    /**
     * The setters store each value as given, and none recomputes the others, so keeping valortotal
     * consistent with valorproduto, valorfrete and quantidade is up to the caller.
     */
    public class PedidoProduto {
        private String produtoid;
        private String nome;
        private String sku;
        private String imagemurl;
        private int prazodias;
        private int quantidade;
        private float valorfrete;
        private float valorproduto;
        private float valortotal;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getProdutoId() {
            return produtoid;
        }

        public void setProdutoId(String produtoid) {
            this.produtoid = produtoid;
        }

        public int getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(int quantidade) {
            this.quantidade = quantidade;
        }

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public float getValorProduto() {
            return valorproduto;
        }

        public void setValorProduto(float valorproduto) {
            this.valorproduto = valorproduto;
        }

        public float getValorTotal() {
            return valortotal;
        }

        public void setValorTotal(float valortotal) {
            this.valortotal = valortotal;
        }

        public String getImagemURL() {
            return imagemurl;
        }

        public void setImagemURL(String imagemurl) {
            this.imagemurl = imagemurl;
        }

        public int getPrazoDias() {
            return prazodias;
        }

        public void setPrazoDias(int prazodias) {
            this.prazodias = prazodias;
        }

        public float getValorFrete() {
            return valorfrete;
        }

        public void setValorFrete(float valorfrete) {
            this.valorfrete = valorfrete;
        }
    }
}
