package br.com.zenravio.models.providers.response.pedido;

import java.util.Date;
import java.util.List;

/**
 * The customer's orders, each with its products (PedidosProvider always asks for them).
 */
public class PedidosResponse {

    private List<Pedido> pedidos;

    public List<Pedido> getPedidos() {
        return pedidos;
    }

    public class Pedido {

        private int pedidoid;
        /**
         * Parsed by PedidosProvider with the pattern yyyy-MM-dd'T'HH:mm:ss.
         */
        private Date data;
        private float valortotal;
        private List<PedidoProduto> produtos;

        public int getPedidoId() {
            return pedidoid;
        }

        public Date getData() {
            return data;
        }

        public float getValorTotal() {
            return valortotal;
        }

        public List<PedidoProduto> getProdutos() {
            return produtos;
        }

        public class PedidoProduto {

            private String nome;
            private String imagemurl;
            private int quantidade;
            private float valortotal;

            public String getNome() {
                return nome;
            }

            public String getImagemUrl() {
                return imagemurl;
            }

            public int getQuantidade() {
                return quantidade;
            }

            public float getValorTotal() {
                return valortotal;
            }
        }
    }
}
