/*
 * Holds the same data fields and nested types as CarrinhoResponse, but neither the outer class nor
 * any nested class implements Serializable. Its ProdutoCarrinho, Lojista, ServicoDisponivel and
 * ServicoContratado are separate types from the same-named ones in CarrinhoResponse, so values
 * cannot be assigned across and must be copied field by field. As there, the nested types are
 * non-static inner classes built through the initNew* factories.
 */
package br.com.zenravio.models.providers.response;

import java.util.List;

public class CarrinhoUpdateQTDResponse {
	String usuariotoken;
	String usuariotokenexpirationtime;
	String carrinhotoken;

	int carrinhototal;
	float subtotal;
	float subtotalprodutos;
	float valorparcela;
	float valordesconto;
	float valorfrete;
	float valorvale;
	int quantidadeparcelas;
	/**
	 * No initializers, so both lists stay null until filled.
	 */
	List<ProdutoCarrinho> produtos;
	List<String> alertas;
	
	public List<String> getAlertas() {
		return alertas;
	}

	public List<ProdutoCarrinho> getProdutos() {
		return produtos;
	}

	/**
	 * The only setter on the outer class; every other field can only be written directly, from
	 * this package or by reflection.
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
	 * Each factory builds an inner instance bound to this response and returns it without adding
	 * it to any list.
	 */
	public Lojista initNewLojista(){
		return new Lojista();
	}
	
	public ServicoDisponivel initNewServicoDisponivel(){
		return new ServicoDisponivel();
	}
	
	public ServicoContratado initNewServicoContratado(){
		return new ServicoContratado();
	}
	
	public ProdutoCarrinho initNewProduto(){
		return new ProdutoCarrinho();
	}
	
	/**
	 * Each instance holds a hidden reference to its enclosing response, so it keeps that response
	 * reachable while alive.
	 */
	public class ProdutoCarrinho{
		int carrinhoitemid;
		int quantidade;
		String nome;
		String imagemurl;
		int departamentocodigocontrole;
		float valorunitario;
		float valorsubtotal;
		int prazodias;
		Lojista lojista;
		String produtosku;
		/**
		 * Null unless filled, as nothing initializes them.
		 */
		List<ServicoDisponivel> servicosdisponiveis;
		List<ServicoContratado> servicoscontratados;
		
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
	
	public class Lojista{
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
	 * Unlike the CarrinhoResponse version, it has no setNome, so nome can only be written
	 * directly.
	 */
	public class ServicoDisponivel{
		String tipo;
		String nome;
		int servicoid;
        float valor;
        int prazodias;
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
	
	public class ServicoContratado{
		int carrinhoservicoid;
		float valor;
		String tipo;
		String nome;
		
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

}
