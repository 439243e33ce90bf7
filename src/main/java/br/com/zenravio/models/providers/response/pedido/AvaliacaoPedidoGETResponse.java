/*
 * Holds a date and a list of AvaliacaoPedidoInfoLojista, each with ids, a name, a logo URL and a
 * list of AvaliacaoPedidoInfoProduto. The nesting uses two levels of inner (non-static) classes,
 * so a product object needs an enclosing lojista object and a lojista object needs an enclosing
 * response. Accessor names differ from field names: for example, getLojistas reads pedidoslojista
 * and getLogoUrl reads logoimagemurl.
 */
package br.com.zenravio.models.providers.response.pedido;

import java.util.Date;
import java.util.List;

public class AvaliacaoPedidoGETResponse {
    private Date data;
    private List<AvaliacaoPedidoInfoLojista> pedidoslojista;

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    /**
     * Exposes pedidoslojista under another name; the list is returned and stored by reference, so
     * it is shared with the caller.
     */
    public List<AvaliacaoPedidoInfoLojista> getLojistas() {
        return pedidoslojista;
    }

    public void setLojistas(List<AvaliacaoPedidoInfoLojista> pedidoslojista) {
        this.pedidoslojista = pedidoslojista;
    }

    public class AvaliacaoPedidoInfoLojista {
        private String logoimagemurl;
        /**
         * Ids are text here, as are pedidoid and produtoid, so callers comparing them with numeric
         * ids must convert them first.
         */
        private String lojistaid;
        private String nomelojista;
        private String pedidoid;
        private List<AvaliacaoPedidoInfoProduto> produtos;

        public String getLojistaId() {
            return lojistaid;
        }

        public void setLojistaId(String lojistaId) {
            this.lojistaid = lojistaId;
        }

        public String getPedidoId() {
            return pedidoid;
        }

        public void setPedidoId(String pedidoId) {
            this.pedidoid = pedidoId;
        }

        public String getNome() {
            return nomelojista;
        }

        public void setNome(String nomeLojista) {
            this.nomelojista = nomeLojista;
        }

        public String getLogoUrl() {
            return logoimagemurl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoimagemurl = logoUrl;
        }

        public List<AvaliacaoPedidoInfoProduto> getProdutos() {
            return produtos;
        }

        public void setProdutos(List<AvaliacaoPedidoInfoProduto> produtos) {
            this.produtos = produtos;
        }

        /**
         * Code outside the lojista object can create one only with an existing lojista, as in
         * lojista.new AvaliacaoPedidoInfoProduto().
         */
        public class AvaliacaoPedidoInfoProduto {
            private String imagemurl;
            private String nome;
            private String produtoid;

            public String getProdutoId() {
                return produtoid;
            }

            public void setProdutoId(String produtoId) {
                this.produtoid = produtoId;
            }

            public String getNome() {
                return nome;
            }

            public void setNome(String nome) {
                this.nome = nome;
            }

            public String getImagemUrl() {
                return imagemurl;
            }

            public void setImagemUrl(String imagemUrl) {
                this.imagemurl = imagemUrl;
            }
        }
    }
}
