/*
 * Holds a cart snapshot: tokens, the item count, money totals, alert strings and a list of
 * ProdutoCarrinho entries, each naming a Lojista and listing available and contracted services.
 * Fields are package-private and read through getters, with only two setters, so values get in by
 * direct field writes from this package or by reflection. The nested types are non-static inner
 * classes, so the initNew* factories are how outside code builds them, and serializing any of them
 * also serializes the enclosing CarrinhoResponse.
 */
package br.com.zenravio.models.providers.response;

import java.io.Serializable;
import java.util.List;

public class CarrinhoResponse implements Serializable {

	/**
	 * Fixed so streams written before a recompile still read back; changing it makes such streams
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -2884967801381337075L;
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
	 * Neither list has an initializer, so both stay null until filled.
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
	 * Replaces the list reference; none of the other top-level fields has a setter.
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
	 * Each initNew* method only builds an inner instance bound to this response; none of them adds
	 * it to produtos or to any nested list.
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
	 * Without an explicit serialVersionUID the runtime derives one from the class shape, so adding
	 * or removing fields here changes it.
	 */
	public class ProdutoCarrinho implements Serializable {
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
		 * No initializers, so both service lists stay null unless filled.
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
	
	public class Lojista implements Serializable {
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
	 * A nested type that implements Serializable, with its own version id. setNome is
	 * its only setter.
	 */
	public class ServicoDisponivel implements Serializable {
		private static final long serialVersionUID = -5787468958788943385L;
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
		public void setNome(String nome) {
			this.nome = nome;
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
	
	public class ServicoContratado implements Serializable {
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
