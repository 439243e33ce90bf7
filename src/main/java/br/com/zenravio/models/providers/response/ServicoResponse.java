/*
 * Models a cart answer made of tokens, totals, alertas and a list of ProdutoCarrinho, where each
 * ProdutoCarrinho carries its Lojista and two service lists, ServicoContratado and
 * ServicoDisponivel. The four nested types are inner (non-static) classes, so every instance
 * belongs to one ServicoResponse, and the initNew methods create them bound to the response they
 * are called on. Apart from produtos, the fields have package access and getters only, so they can
 * be filled only by code in this package or by reflection.
 */
package br.com.zenravio.models.providers.response;

import java.util.List;

public class ServicoResponse {


    String usuariotoken;
    String usuariotokenexpirationtime;
    String carrinhotoken;
    int carrinhototal;
    List<String> alertas;
    List<ProdutoCarrinho> produtos;
    int quantidadeparcelas;
    float subtotal;
    float subtotalprodutos;
    float valorparcela;
    float valordesconto;
    float valorfrete;
    float valorvale;

    /**
     * Returns the held list itself, not a copy, so a caller that changes it changes this response;
     * it is null until assigned.
     */
    public List<String> getAlertas() {
        return alertas;
    }

    public List<ProdutoCarrinho> getProdutos() {
        return produtos;
    }

    /**
     * The only setter in the class, it stores the caller's list reference as is, so later changes
     * by the caller show through getProdutos.
     */
    public void setProdutos(List<ProdutoCarrinho> produtos) {
        this.produtos = produtos;
    }

    public int getQuantidadeparcelas() {
        return quantidadeparcelas;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public float getSubtotalprodutos() {
        return subtotalprodutos;
    }

    public float getValorparcela() {
        return valorparcela;
    }

    public float getValordesconto() {
        return valordesconto;
    }

    public float getValorfrete() {
        return valorfrete;
    }

    public float getValorvale() {
        return valorvale;
    }

    public String getUsuariotoken() {
        return usuariotoken;
    }

    public String getCarrinhotoken() {
        return carrinhotoken;
    }

    public int getCarrinhototal() {
        return carrinhototal;
    }

    /**
     * Code outside this class cannot write new Lojista() without an enclosing instance, because
     * Lojista is an inner class; this method uses this response as the enclosing one. The other
     * initNew methods below work the same way for their types.
     */
    public Lojista initNewLojista() {
        return new Lojista();
    }

    public ServicoDisponivel initNewServicoDisponivel() {
        return new ServicoDisponivel();
    }

    public ServicoContratado initNewServicoContratado() {
        return new ServicoContratado();
    }

    public ProdutoCarrinho initNewProduto() {
        return new ProdutoCarrinho();
    }

    /**
     * Has getters only, so lojistaid and nome are set by same-package code or by reflection; each
     * ProdutoCarrinho points to one of these through its lojista field.
     */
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

    /**
     * Its getters return the two service lists and the Lojista by reference, while the int and
     * float fields stay at zero until assigned.
     */
    public class ProdutoCarrinho {
        int carrinhoitemid;
        int departamentocodigocontrole;
        String imagemurl;
        Lojista lojista;
        String nome;
        int prazodias;
        String produtosku;
        int quantidade;
        List<ServicoContratado> servicoscontratados;
        List<ServicoDisponivel> servicosdisponiveis;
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

    /**
     * Differs from ServicoDisponivel by having carrinhoservicoid instead of servicoid and
     * prazodias. The two share nome, tipo and valor but no common type, so code that handles both
     * must treat them separately.
     */
    public class ServicoContratado {
        int carrinhoservicoid;
        String nome;
        String tipo;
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

        String nome;
        int prazodias;
        int servicoid;
        String tipo;
        float valor;

        public String getTipo() {
            return tipo;
        }

        public String getNome() {
            return nome;
        }

        public int getServicoid() {
            return servicoid;
        }

        public float getValor() {
            return valor;
        }

        public int getPrazodias() {
            return prazodias;
        }
    }
}
