// Stand-in for the store's REST API: the catalogue read from catalogo.json, with lookups.
package storeapi;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The data file's shape; every list is read once at start. */
public class Dados {

	static Dados d;

	public static class Departamento { String departamentoid, nome, codigocontrole, pai, imagemurl; }
	public static class Fabricante { String fabricanteid, nome; }
	public static class Colecao { String colecaoid, nome; }
	public static class Lojista { String lojistaid, nome, descricao, politicafrete, politicatroca, logo; float rating; int prazoextra; }
	public static class Assunto { String assuntoid, nome; }
	public static class Banner { String imagemurl, produtoid, colecao, sku, titulo, tipo, estilo; }
	public static class Servico { int servicoid, prazodias; String tipo, nome; float valor; }
	public static class Oferta { String lojistaid; float de, por; }
	public static class Sku { String sku, nome; List<Oferta> ofertas; }
	public static class Garantia { int servicoid, meses; float valor; }
	public static class Item { String nome, valor; }
	public static class Produto {
		String produtoid, nome, departamentoid, fabricanteid, descricao;
		List<String> colecoes, imagens;
		float peso;
		int popularidade;
		List<Item> ficha;
		List<Sku> skus;
		List<Garantia> garantias;
	}
	public static class Avaliacao {
		String produtoid, nome, titulo, comentarios, servico, data, clienteid;
		int nota;
		boolean recomenda;
		List<String> pros, contras, melhoresusos;
	}
	public static class Loja { int lojafisicaid, numero; String nome, rua, bairro, cidade, estado, cep, telefone, horario; double latitude, longitude; }
	public static class FaqCategoria { String faqcategoriaid, nome; }
	public static class FaqPergunta { String faqcategoriaid, textopergunta, textoresposta; }
	public static class Cep { String cep, rua, bairro, municipio, estado; }
	public static class Frete { Map<String, float[]> regioes; float porkg, gratisacima; }
	public static class TipoEntrega { int entregatipoid, prazo; String nome; float fator; List<Periodo> periodos; }
	public static class Periodo { int periodoid; String nome; }
	public static class Cartao { int formapagamentoid; String nome; List<String> prefixos; }
	public static class Boleto { int formapagamentoid; String nome; float desconto; }
	public static class Grupo { int grupoFormaPagamentoId; String nome; }
	public static class Pagamento { List<Grupo> grupos; List<Cartao> cartoes; Boleto boleto; int maxparcelas, semjurosate; float parcelaminima, jurosmes; }
	public static class Cupom { String cupom; float percentual, valor, minimo; boolean fretegratis; }
	public static class Endereco { String nome, destinatario, cep, rua, numero, complemento, bairro, municipio, estado, pontoreferencia, tipoendereco; int enderecoid; }
	public static class Notificacao { String title, text, badge, pedidoid, sku, query, colecaoid, departamentoid, datereceived; }
	public static class Cliente {
		String clienteid, email, senha, nome, sobrenome, cpfcnpj, datanascimento, sexo, telefonecelular,
				telefoneresidencialcomercial, inscricaoestadual, nomefantasia, razaosocial;
		boolean receberofertasemail, receberofertassms, pessoajuridica, isento;
		List<Endereco> enderecos;
		List<Notificacao> notificacoes;
		List<Pedido> pedidos;
	}
	public static class PedidoItem { String sku, lojistaid; int quantidade; float valor; }
	public static class Pedido {
		int pedidoid;
		String clienteid, data, status, endereco;
		List<String> formas;
		float frete, desconto, servicos;
		boolean permitiravaliacao;
		List<PedidoItem> itens;
	}

	List<Departamento> departamentos;
	List<Fabricante> fabricantes;
	List<Colecao> colecoes;
	List<Lojista> lojistas;
	List<Assunto> assuntos;
	List<Banner> banners;
	List<String> promovidos;
	List<Servico> servicos;
	List<Produto> produtos;
	List<Avaliacao> avaliacoes;
	List<Loja> lojas;
	List<FaqCategoria> faqcategorias;
	List<FaqPergunta> faqperguntas;
	List<Map<String, String>> fornecedores;
	List<Cep> ceps;
	Frete frete;
	List<TipoEntrega> tiposentrega;
	Pagamento pagamento;
	List<Cupom> cupons;
	List<Cliente> clientes;

	static void load() {
		try (Reader in = Files.newBufferedReader(Paths.get(StoreApiServer.DIR + "catalogo.json"), StandardCharsets.UTF_8)) {
			d = StoreApiServer.GSON.fromJson(in, Dados.class);
		} catch (IOException e) {
			throw new IllegalStateException("catalogo.json not readable (run from the project directory)", e);
		}
	}

	static Produto produto(String id) {
		for (Produto p : d.produtos)
			if (p.produtoid.equals(id))
				return p;
		return null;
	}

	/** The product that holds a sku. */
	static Produto produtoDoSku(String sku) {
		for (Produto p : d.produtos)
			for (Sku s : p.skus)
				if (s.sku.equals(sku))
					return p;
		return null;
	}

	static Sku sku(String sku) {
		Produto p = produtoDoSku(sku);
		if (p != null)
			for (Sku s : p.skus)
				if (s.sku.equals(sku))
					return s;
		return null;
	}

	/** The seller's offer for a sku, or the cheapest when lojistaid is null or sells none; null when sold out. */
	static Oferta oferta(Sku s, String lojistaid) {
		Oferta best = null;
		for (Oferta o : s.ofertas) {
			if (o.lojistaid.equals(lojistaid))
				return o;
			if (best == null || o.por < best.por)
				best = o;
		}
		return best;
	}

	/** The product's sku with the cheapest offer (the first sku when none is on sale). */
	static Sku skuMaisBarato(Produto p) {
		Sku best = p.skus.get(0);
		for (Sku s : p.skus)
			if (oferta(s, null) != null && (oferta(best, null) == null || oferta(s, null).por < oferta(best, null).por))
				best = s;
		return best;
	}

	static Lojista lojista(String id) {
		for (Lojista l : d.lojistas)
			if (l.lojistaid.equals(id))
				return l;
		return null;
	}

	static Departamento departamento(String id) {
		for (Departamento x : d.departamentos)
			if (x.departamentoid.equals(id))
				return x;
		return null;
	}

	/** The department and all below it. */
	static List<String> comSubdepartamentos(String id) {
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		for (int i = 0; i < ids.size(); i++)
			for (Departamento x : d.departamentos)
				if (ids.get(i).equals(x.pai))
					ids.add(x.departamentoid);
		return ids;
	}

	static Fabricante fabricante(String id) {
		for (Fabricante f : d.fabricantes)
			if (f.fabricanteid.equals(id))
				return f;
		return null;
	}

	static Garantia garantia(int servicoid) {
		for (Produto p : d.produtos)
			for (Garantia g : p.garantias)
				if (g.servicoid == servicoid)
					return g;
		return null;
	}

	static String nomeGarantia(Garantia g) {
		return "Garantia estendida de " + g.meses + " meses";
	}

	/** Average review grade of a product (0 when it has none). */
	static float media(String produtoid) {
		int n = 0, soma = 0;
		for (Avaliacao a : Catalogo.AVALIACOES)
			if (a.produtoid.equals(produtoid)) {
				n++;
				soma += a.nota;
			}
		return n == 0 ? 0 : (float) soma / n;
	}

	static String digitos(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	static Cep cep(String cep) {
		for (Cep c : d.ceps)
			if (c.cep.equals(digitos(cep)))
				return c;
		return null;
	}

	/** Freight of a seller's items to a CEP: {valor, prazo}; null when the CEP is not valid. */
	static float[] frete(String cep, String lojistaid, float peso, float valorItens) {
		String c = digitos(cep);
		if (c.length() != 8)
			return null;
		float[] regiao = d.frete.regioes.get(c.substring(0, 1));
		Lojista l = lojista(lojistaid);
		float valor = "1".equals(lojistaid) && valorItens >= d.frete.gratisacima ? 0 : regiao[0] + d.frete.porkg * peso;
		return new float[] { Math.round(valor * 100) / 100f, regiao[1] + (l == null ? 0 : l.prazoextra) };
	}

	static float round(double v) {
		return Math.round(v * 100) / 100f;
	}
}
