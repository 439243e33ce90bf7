package br.com.zenravio.models.providers.response;

import java.io.Serializable;
import java.util.List;

/**
 * Product details: name, description, images, its SKUs (with warranties), the technical sheets,
 * the maker, the review summary and where it sits in the catalogue.
 */
public class ProdutoDetalheResponse {

    private String produtoid;
    private String nome;
    private String descricao;
    private String imagemurl;
    private String imagemmediaurl;
    private List<ProdutoSku> skus;
    private List<FichaTecnica> fichastecnica;
    private Fabricante fabricante;
    private Avaliacao avaliacao;
    private Classificacao departamento;
    private Classificacao categoria;
    private Classificacao linha;

    public String getProdutoid() {
        return produtoid;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getImagemUrl() {
        return imagemurl;
    }

    public String getImagemmediaurl() {
        return imagemmediaurl;
    }

    public void setImagemmediaurl(String imagemmediaurl) {
        this.imagemmediaurl = imagemmediaurl;
    }

    public List<ProdutoSku> getSkus() {
        return skus;
    }

    public List<FichaTecnica> getFichastecnica() {
        return fichastecnica;
    }

    public Fabricante getFabricante() {
        return fabricante;
    }

    public Avaliacao getAvaliacao() {
        return avaliacao;
    }

    public Classificacao getDepartamento() {
        return departamento;
    }

    public Classificacao getCategoria() {
        return categoria;
    }

    public Classificacao getLinha() {
        return linha;
    }

    public class ProdutoSku {

        private int codigosku;
        private String nome;
        private boolean estapromovido;
        private List<String> imagemurls;
        /**
         * Gson fills this with an ArrayList, which callers cast to put it in an Intent.
         */
        private List<Garantia> garantias;

        public int getCodigosku() {
            return codigosku;
        }

        public String getNome() {
            return nome;
        }

        public boolean isEstapromovido() {
            return estapromovido;
        }

        public List<String> getImagemurls() {
            return imagemurls;
        }

        public List<Garantia> getGarantias() {
            return garantias;
        }
    }

    /**
     * Extended warranty offered for a SKU. Static and Serializable, since the list travels in an
     * Intent to the warranty screen.
     */
    public static class Garantia implements Serializable {

        private static final long serialVersionUID = 1L;
        private int idservico;
        private String nome;
        private int prazomeses;
        private float preco;

        public int getIdservico() {
            return idservico;
        }

        public String getNome() {
            return nome;
        }

        public int getPrazomeses() {
            return prazomeses;
        }

        public float getPreco() {
            return preco;
        }
    }

    public class FichaTecnica {

        private List<ItemFichaTecnica> itens;

        public List<ItemFichaTecnica> getItens() {
            return itens;
        }
    }

    public class ItemFichaTecnica {

        private String nome;
        private String texto;

        public String getNome() {
            return nome;
        }

        public String getTexto() {
            return texto;
        }
    }

    public class Fabricante {

        private int fabricanteid;
        private String nome;

        public int getFabricanteid() {
            return fabricanteid;
        }

        public void setFabricanteid(int fabricanteid) {
            this.fabricanteid = fabricanteid;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }
    }

    /**
     * Review summary: number of reviews, number of approvals and the average rating.
     */
    public class Avaliacao {

        private int total;
        private int aprovacao;
        private float media;

        public int getTotal() {
            return total;
        }

        public int getAprovacao() {
            return aprovacao;
        }

        public float getMedia() {
            return media;
        }
    }

    /**
     * Department, category or line of the product.
     */
    public class Classificacao {

        private String nome;

        public String getNome() {
            return nome;
        }
    }
}
