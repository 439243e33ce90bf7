// Stand-in for the store's REST API: catalogue paths (banners, departments, search, products,
// prices, freight, reviews, sellers, physical stores, FAQ, suppliers, contact e-mails).
package storeapi;

import static storeapi.StoreApiServer.obj;
import static storeapi.StoreApiServer.on;

import com.google.gson.JsonElement;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import storeapi.Dados.Avaliacao;
import storeapi.Dados.Banner;
import storeapi.Dados.Departamento;
import storeapi.Dados.Garantia;
import storeapi.Dados.Item;
import storeapi.Dados.Lojista;
import storeapi.Dados.Oferta;
import storeapi.Dados.Produto;
import storeapi.Dados.Sku;
import storeapi.StoreApiServer.ApiError;
import storeapi.StoreApiServer.Req;

public class Catalogo {

	/** Contact e-mails received, in order. */
	static final List<Map<String, Object>> EMAILS = new ArrayList<Map<String, Object>>();
	/** Product reviews: those of the data, then those posted, newest last. */
	static final List<Avaliacao> AVALIACOES = new ArrayList<Avaliacao>();

	static void register() {
		on("GET /banners", Catalogo::banners);
		on("GET /departamentos", Catalogo::departamentos);
		on("GET /produto/promovidos", Catalogo::promovidos);
		on("GET /busca/avaliacoes", Catalogo::buscaAvaliacoes);
		on("GET /lojista", Catalogo::lojista);
		on("GET /lojista/contatoassunto", r -> Dados.d.assuntos);
		on("GET /atendimento/faqcategorias", r -> page(Dados.d.faqcategorias, r.i("rpp", 0), r.i("pagina", 1)));
		on("GET /atendimento/faqperguntas", Catalogo::faqPerguntas);
		on("GET /atendimento/fornecedores", r -> obj("fornecedores", page(Dados.d.fornecedores, r.i("rpp", 0), r.i("pagina", 1)),
				"total", Dados.d.fornecedores.size()));
		on("GET /produto/frete", r -> frete(r, r.need("sku"), r.p("lojistaid")));
		on("GET /produto/fretes", Catalogo::fretes);
		on("POST /lojista/entrecontato", Catalogo::email);
		on("POST /atendimento/faleconosco", Catalogo::email);
		on("POST /atendimento/faleconosco/loja", Catalogo::email);
		on("POST /busca", Catalogo::busca);
		on("POST /busca/lojista", Catalogo::busca);
		on("POST /busca/fabricante", Catalogo::busca);
		on("POST /busca/colecao", Catalogo::busca);
		on("GET /busca/autocomplete", r -> obj("results", sugestoes(r.p("query"), 8)));
		on("GET /produto", Catalogo::produto);
		on("GET /produto/precos", Catalogo::precos);
		on("GET /produto/avaliacoes", Catalogo::avaliacoes);
		on("POST /produto/avaliacao", Catalogo::avaliar);
		on("GET /atendimento/lojastodas", Catalogo::lojas);
	}

	/** The contact e-mails received, in order: protocolo, caminho (the path) and dados (the form). */
	public static List<Map<String, Object>> emails() {
		return EMAILS;
	}

	static void reset() {
		EMAILS.clear();
		AVALIACOES.clear();
		AVALIACOES.addAll(Dados.d.avaliacoes);
	}

	/** One page of a list; rpp 0 or less means all. */
	static <T> List<T> page(List<T> all, int rpp, int pagina) {
		if (rpp <= 0)
			return all;
		int from = Math.max(0, (Math.max(pagina, 1) - 1) * rpp);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + rpp));
	}

	static String sem(String s) {
		return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	static Object banners(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Banner b : Dados.d.banners) {
			Produto p = b.produtoid != null ? Dados.produto(b.produtoid) : b.sku != null ? Dados.produtoDoSku(b.sku) : null;
			out.add(obj("imagemurl", r.img(b.imagemurl), "produtoid", b.produtoid, "colecao", b.colecao, "produtonome", p == null ? null : p.nome,
					"codigoicid", null, "sku", b.sku, "tipo", b.tipo, "estilo", b.estilo, "titulo", b.titulo, "urldestino", null));
		}
		return out;
	}

	static Object departamentos(Req r) {
		String pai = r.p("DepartamentoPaiId"), codigo = r.p("codigocontrole");
		List<Object> out = new ArrayList<Object>();
		for (Departamento x : Dados.d.departamentos) {
			boolean match = codigo != null ? codigo.equals(x.codigocontrole) || codigo.equals(x.departamentoid)
					: pai != null ? pai.equals(x.pai) : x.pai == null;
			if (!match)
				continue;
			int subs = 0;
			for (Departamento y : Dados.d.departamentos)
				if (x.departamentoid.equals(y.pai))
					subs++;
			out.add(obj("nome", x.nome, "departamentoid", x.departamentoid, "departmentoid", x.departamentoid,
					"buscaid", "departamento:" + x.departamentoid, "imagemurl", r.img(x.imagemurl),
					"codigocontrole", x.codigocontrole, "totalsubdepartamentos", String.valueOf(subs)));
		}
		return page(out, r.i("rpp", 0), r.i("pagina", 1));
	}

	static Object promovidos(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (String id : Dados.d.promovidos) {
			Produto p = Dados.produto(id);
			out.add(obj("nome", p.nome, "produtoid", p.produtoid, "imagemurl", r.img(p.imagens.get(0)),
					"sku", Integer.parseInt(Dados.skuMaisBarato(p).sku)));
		}
		return obj("produtospromovidos", out);
	}

	static Object buscaAvaliacoes(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (String id : r.all("produtoids"))
			if (Dados.produto(id) != null)
				out.add(obj("estapromovido", Dados.d.promovidos.contains(id), "media", Dados.media(id), "produtoid", id));
		return obj("avaliacoes", out);
	}

	/** The data's rating counts as ten reviews; the order reviews received move it. */
	static float rating(Lojista l) {
		double soma = l.rating * 10;
		int n = 10;
		for (Map<String, Object> a : Carrinho.AVALIACOES_LOJISTA)
			if (l.lojistaid.equals(String.valueOf(a.get("lojistaid"))) && a.get("nota") instanceof Number) {
				soma += ((Number) a.get("nota")).doubleValue();
				n++;
			}
		return Dados.round(soma / n);
	}

	static Object lojista(Req r) {
		Lojista l = Dados.lojista(r.need("lojistaid"));
		if (l == null)
			throw new ApiError(404, "Lojista não encontrado");
		return obj("lojista", obj("lojistaid", l.lojistaid, "nome", l.nome, "descricao", l.descricao, "logopequenourl", r.img(l.logo),
				"logomediourl", r.img(l.logo), "logograndeurl", r.img(l.logo), "politicafrete", l.politicafrete,
				"politicatroca", l.politicatroca, "rating", rating(l)));
	}

	static Object faqPerguntas(Req r) {
		String cat = r.p("faqcategoriaid"), q = sem(r.p("query"));
		List<Object> out = new ArrayList<Object>();
		for (Dados.FaqPergunta f : Dados.d.faqperguntas)
			if (cat != null ? cat.equals(f.faqcategoriaid) : sem(f.textopergunta + " " + f.textoresposta).contains(q))
				out.add(obj("textopergunta", f.textopergunta, "textoresposta", f.textoresposta));
		return out;
	}

	static Map<String, Object> frete(Req r, String sku, String lojistaid) {
		Sku s = Dados.sku(sku);
		if (s == null)
			throw new ApiError(404, "Produto não encontrado");
		Oferta o = Dados.oferta(s, lojistaid);
		if (o == null)
			throw new ApiError(400, "Produto esgotado");
		float[] f = Dados.frete(r.p("cep"), o.lojistaid, Dados.produtoDoSku(sku).peso, o.por);
		return obj("valorfrete", f == null ? 0f : f[0], "lojistaid", Integer.parseInt(o.lojistaid), "prazofrete", f == null ? 0 : (int) f[1],
				"mensagemerro", f == null ? "CEP inválido" : null);
	}

	static Object fretes(Req r) {
		String sku = r.need("sku");
		List<Object> out = new ArrayList<Object>();
		List<String> ids = r.all("lojistasid");
		if (ids.isEmpty() && Dados.sku(sku) != null)
			for (Oferta o : Dados.sku(sku).ofertas)
				ids.add(o.lojistaid);
		for (String id : ids)
			out.add(frete(r, sku, id));
		return out;
	}

	static Object email(Req r) {
		if (r.json == null || r.json.entrySet().isEmpty())
			throw new ApiError(400, "Mensagem vazia");
		String email = r.p("email");
		if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new ApiError(400, "E-mail inválido");
		Map<String, Object> m = obj("protocolo", String.valueOf(1000 + EMAILS.size() + 1), "caminho", r.path,
				"dados", StoreApiServer.GSON.fromJson(r.json, Map.class));
		EMAILS.add(m);
		return obj("protocolo", m.get("protocolo"), "mensagem", "Mensagem enviada");
	}

	// ---- search -----------------------------------------------------------------------------

	static String texto(Produto p) {
		StringBuilder b = new StringBuilder(p.nome).append(' ').append(Dados.fabricante(p.fabricanteid).nome);
		for (String d : depsDe(p))
			b.append(' ').append(Dados.departamento(d).nome);
		for (Sku s : p.skus)
			b.append(' ').append(s.sku);
		return sem(b.toString());
	}

	/** The product's department and those above it. */
	static List<String> depsDe(Produto p) {
		List<String> l = new ArrayList<String>();
		for (Departamento x = Dados.departamento(p.departamentoid); x != null; x = Dados.departamento(x.pai))
			l.add(x.departamentoid);
		return l;
	}

	static float preco(Produto p) {
		Oferta o = Dados.oferta(Dados.skuMaisBarato(p), null);
		return o == null ? Float.MAX_VALUE : o.por;
	}

	static final String[][] FAIXAS = { { "0-500", "Até R$ 500" }, { "500-1500", "R$ 500 a R$ 1.500" }, { "1500-3000", "R$ 1.500 a R$ 3.000" },
			{ "3000-999999", "Acima de R$ 3.000" } };

	/** Whether a product has a value of a filter. */
	static boolean tem(Produto p, String filtro, String valor) {
		switch (filtro) {
		case "departamento":
			return depsDe(p).contains(valor);
		case "fabricante":
			return p.fabricanteid.equals(valor);
		case "colecao":
			return p.colecoes.contains(valor);
		case "lojista":
			for (Sku s : p.skus)
				for (Oferta o : s.ofertas)
					if (o.lojistaid.equals(valor))
						return true;
			return false;
		case "preco":
			String[] f = valor.split("-");
			return preco(p) >= Float.parseFloat(f[0]) && preco(p) < Float.parseFloat(f[1]);
		}
		return false;
	}

	/** Searches by query and filters, or by seller, maker or collection (the path says which); sorts and pages. */
	static Object busca(Req r) {
		final String[] termos = sem(r.p("query")).trim().isEmpty() ? new String[0] : sem(r.p("query")).trim().split("\\s+");
		Map<String, List<String>> filtros = new LinkedHashMap<String, List<String>>();
		if (r.path.endsWith("/lojista") || r.path.endsWith("/fabricante") || r.path.endsWith("/colecao")) {
			String f = r.path.substring(r.path.lastIndexOf('/') + 1);
			filtros.put(f, new ArrayList<String>(Collections.singletonList(r.need(f + "id"))));
		}
		if (r.field("filtros") != null && r.field("filtros").isJsonArray())
			for (JsonElement e : r.field("filtros").getAsJsonArray()) {
				String id = e.getAsJsonObject().get("filtroid").getAsString();
				if (!filtros.containsKey(id))
					filtros.put(id, new ArrayList<String>());
				filtros.get(id).add(e.getAsJsonObject().get("filtrovalorid").getAsString());
			}
		List<Produto> res = new ArrayList<Produto>();
		final Map<Produto, Integer> score = new LinkedHashMap<Produto, Integer>();
		for (Produto p : Dados.d.produtos) {
			String t = texto(p);
			boolean ok = true;
			int pts = 0;
			for (String termo : termos) {
				ok &= t.contains(termo);
				pts += sem(p.nome).contains(termo) ? 2 : 1;
			}
			for (Map.Entry<String, List<String>> f : filtros.entrySet()) {
				boolean algum = false;
				for (String v : f.getValue())
					algum |= tem(p, f.getKey(), v);
				ok &= algum;
			}
			if (ok) {
				res.add(p);
				score.put(p, pts);
			}
		}
		final String ordem = r.p("ordem") == null ? "relevancia" : r.p("ordem");
		Collections.sort(res, new Comparator<Produto>() {
			@Override
			public int compare(Produto a, Produto b) {
				switch (ordem) {
				case "menorpreco":
					return Float.compare(preco(a), preco(b));
				case "maiorpreco":
					return Float.compare(preco(b), preco(a));
				case "alfabetica":
					return sem(a.nome).compareTo(sem(b.nome));
				case "alfabeticadecrescente":
					return sem(b.nome).compareTo(sem(a.nome));
				case "relevancia":
					if (!score.get(a).equals(score.get(b)))
						return score.get(b) - score.get(a);
				}
				return b.popularidade - a.popularidade;
			}
		});
		List<Object> produtos = new ArrayList<Object>();
		for (Produto p : page(res, r.i("rpp", 10), r.i("pagina", 1))) {
			List<String> imagens = new ArrayList<String>();
			for (String i : p.imagens)
				imagens.add(r.img(i));
			produtos.add(obj("produtoid", p.produtoid, "produtosku", Dados.skuMaisBarato(p).sku, "titulo", p.nome, "imagemurl", imagens.get(0),
					"imagens", imagens, "estapromovido", Dados.d.promovidos.contains(p.produtoid)));
		}
		Dados.Colecao col = null;
		for (Dados.Colecao c : Dados.d.colecoes)
			if (filtros.containsKey("colecao") && filtros.get("colecao").contains(c.colecaoid))
				col = c;
		Lojista loj = filtros.containsKey("lojista") ? Dados.lojista(filtros.get("lojista").get(0)) : null;
		return obj("total", res.size(), "produtos", produtos, "filtros", facetas(res), "sugestoes",
				res.isEmpty() && termos.length > 0 ? sugestoes(termos[0].substring(0, Math.min(3, termos[0].length())), 5) : new ArrayList<String>(),
				"buscarelacionada", null, "nomecolecao", col == null ? null : col.nome, "nomelojista", loj == null ? null : loj.nome);
	}

	/** The filter values present in a result, with their counts. */
	static List<Object> facetas(List<Produto> res) {
		Map<String, Map<String, String>> valores = new LinkedHashMap<String, Map<String, String>>();
		String[][] nomes = { { "departamento", "Departamento" }, { "fabricante", "Marca" }, { "lojista", "Vendido por" }, { "preco", "Preço" } };
		for (String[] n : nomes)
			valores.put(n[0], new LinkedHashMap<String, String>());
		for (Departamento x : Dados.d.departamentos)
			valores.get("departamento").put(x.departamentoid, x.nome);
		for (Dados.Fabricante f : Dados.d.fabricantes)
			valores.get("fabricante").put(f.fabricanteid, f.nome);
		for (Lojista l : Dados.d.lojistas)
			valores.get("lojista").put(l.lojistaid, l.nome);
		for (String[] f : FAIXAS)
			valores.get("preco").put(f[0], f[1]);
		List<Object> out = new ArrayList<Object>();
		for (String[] n : nomes) {
			List<Object> vs = new ArrayList<Object>();
			for (Map.Entry<String, String> v : valores.get(n[0]).entrySet()) {
				int c = 0;
				for (Produto p : res)
					c += tem(p, n[0], v.getKey()) ? 1 : 0;
				if (c > 0)
					vs.add(obj("filtrovalorid", v.getKey(), "nome", v.getValue() + " (" + c + ")"));
			}
			if (!vs.isEmpty())
				out.add(obj("filtroid", n[0], "nome", n[1], "valores", vs));
		}
		return out;
	}

	/** Product, maker and department names with a word starting with the text. */
	static List<String> sugestoes(String q, int max) {
		List<String> out = new ArrayList<String>(), nomes = new ArrayList<String>();
		for (Produto p : Dados.d.produtos)
			nomes.add(p.nome);
		for (Dados.Fabricante f : Dados.d.fabricantes)
			nomes.add(f.nome);
		for (Departamento x : Dados.d.departamentos)
			nomes.add(x.nome);
		String s = sem(q).trim();
		for (String n : nomes)
			if (!s.isEmpty() && (" " + sem(n)).contains(" " + s) && !out.contains(n) && out.size() < max)
				out.add(n);
		return out;
	}

	// ---- product, prices, reviews, stores ----------------------------------------------------

	static Object produto(Req r) {
		Produto p = r.p("produtoid") != null ? Dados.produto(r.p("produtoid")) : r.p("sku") != null ? Dados.produtoDoSku(r.p("sku")) : null;
		if (p == null)
			throw new ApiError(404, "Produto não encontrado");
		List<String> imagens = new ArrayList<String>();
		for (String i : p.imagens)
			imagens.add(r.img(i));
		List<Object> skus = new ArrayList<Object>(), itens = new ArrayList<Object>();
		for (Sku s : p.skus) {
			List<Object> garantias = new ArrayList<Object>();
			// A product with warranties offers declining them first, as the app's warranty screen expects.
			if (!p.garantias.isEmpty())
				garantias.add(obj("idservico", 0, "nome", "Sem garantia", "prazomeses", 0, "preco", 0));
			for (Garantia g : p.garantias)
				garantias.add(obj("idservico", g.servicoid, "nome", Dados.nomeGarantia(g), "prazomeses", g.meses, "preco", g.valor));
			skus.add(obj("codigosku", Integer.parseInt(s.sku), "nome", s.nome, "estapromovido", Dados.d.promovidos.contains(p.produtoid),
					"imagemurls", imagens, "garantias", garantias));
		}
		for (Item i : p.ficha)
			itens.add(obj("nome", i.nome, "texto", i.valor));
		int total = 0, recomendam = 0;
		for (Avaliacao a : AVALIACOES)
			if (a.produtoid.equals(p.produtoid)) {
				total++;
				recomendam += a.recomenda ? 1 : 0;
			}
		Departamento dep = Dados.departamento(p.departamentoid), pai = Dados.departamento(dep.pai);
		return obj("produtoid", p.produtoid, "nome", p.nome, "descricao", p.descricao, "imagemurl", imagens.get(0), "imagemmediaurl", imagens.get(0),
				"skus", skus, "fichastecnica", Collections.singletonList(obj("itens", itens)),
				"fabricante", obj("fabricanteid", Integer.parseInt(p.fabricanteid), "nome", Dados.fabricante(p.fabricanteid).nome),
				"avaliacao", obj("total", total, "aprovacao", recomendam, "media", Dados.media(p.produtoid)),
				"departamento", obj("nome", (pai != null ? pai : dep).nome), "categoria", obj("nome", dep.nome), "linha", obj("nome", dep.nome));
	}

	/** Prices of skus, or of each product's cheapest sku; all sellers when marketplace is true. */
	static Object precos(Req r) {
		List<Sku> skus = new ArrayList<Sku>();
		for (String id : r.all("produtoids"))
			if (Dados.produto(id) != null)
				skus.add(Dados.skuMaisBarato(Dados.produto(id)));
		for (String sku : r.all("skus"))
			if (Dados.sku(sku) != null)
				skus.add(Dados.sku(sku));
		boolean marketplace = "true".equals(r.p("marketplace"));
		Dados.Pagamento pg = Dados.d.pagamento;
		List<Object> out = new ArrayList<Object>();
		for (Sku s : skus) {
			Oferta o = Dados.oferta(s, null);
			Produto p = Dados.produtoDoSku(s.sku);
			if (o == null) {
				out.add(obj("produtoid", Integer.parseInt(p.produtoid), "sku", Integer.parseInt(s.sku), "disponivel", false,
						"lojistas", new ArrayList<Object>(), "opcoespagamento", new ArrayList<Object>()));
				continue;
			}
			List<Object> lojistas = new ArrayList<Object>();
			Object selecionado = null;
			for (Oferta x : s.ofertas) {
				Map<String, Object> l = obj("lojistaid", x.lojistaid, "nome", Dados.lojista(x.lojistaid).nome, "precopor", Carrinho.reais(x.por));
				if (x == o)
					selecionado = l;
				if (marketplace || x == o)
					lojistas.add(l);
			}
			int n = Carrinho.numParcelas(o.por);
			List<Object> outros = new ArrayList<Object>(), loja = new ArrayList<Object>();
			for (int q = 1; q <= n; q++)
				outros.add(obj("opcao", q + "x sem juros", "preco", Carrinho.reais(o.por / q)));
			loja.add(obj("opcao", "À vista no boleto (" + Math.round(pg.boleto.desconto * 100) + "% de desconto)",
					"preco", Carrinho.reais(o.por * (1 - pg.boleto.desconto))));
			loja.addAll(outros);
			out.add(obj("produtoid", Integer.parseInt(p.produtoid), "sku", Integer.parseInt(s.sku), "disponivel", true,
					"precode", Carrinho.reais(o.de), "precopor", Carrinho.reais(o.por), "parcelamento", n + "x de " + Carrinho.reais(o.por / n) + " sem juros",
					"lojistaselecionado", selecionado, "lojistas", lojistas,
					"opcoespagamento", Arrays.asList(obj("tipo", "Extra", "opcoes", loja), obj("tipo", "Outros", "opcoes", outros))));
		}
		return out;
	}

	static Map<String, Object> avaliacao(Avaliacao a) {
		return obj("titulo", a.titulo, "apelido", a.nome, "nota", a.nota, "datacriacao", Carrinho.data(a.data),
				"comentarios", obj("produto", a.comentarios, "servico", a.servico), "pros", a.pros, "contras", a.contras, "melhoresusos", a.melhoresusos);
	}

	/** Reviews of one or more products, newest first, paged. */
	static Object avaliacoes(Req r) {
		List<String> ids = r.all("produtoids").isEmpty() ? Collections.singletonList(r.need("produtoid")) : r.all("produtoids");
		List<Object> out = new ArrayList<Object>();
		for (Avaliacao a : AVALIACOES)
			if (ids.contains(a.produtoid))
				out.add(0, avaliacao(a));
		return obj("total", out.size(), "avaliacoes", page(out, r.i("rpp", 0), r.i("pagina", 1)));
	}

	/** Keeps a review; the logged client (if any) is its author. */
	static Object avaliar(Req r) {
		Produto p = Dados.produto(r.need("produtoid"));
		if (p == null)
			throw new ApiError(404, "Produto não encontrado");
		int nota = r.i("nota", 0);
		if (nota < 1 || nota > 5)
			throw new ApiError(400, "A nota deve ser de 1 a 5");
		Avaliacao a = new Avaliacao();
		a.produtoid = p.produtoid;
		a.titulo = r.need("titulo");
		JsonElement c = r.field("comentarios");
		if (c != null && c.isJsonObject()) {
			a.comentarios = c.getAsJsonObject().has("produto") && !c.getAsJsonObject().get("produto").isJsonNull() ? c.getAsJsonObject().get("produto").getAsString() : null;
			a.servico = c.getAsJsonObject().has("servico") && !c.getAsJsonObject().get("servico").isJsonNull() ? c.getAsJsonObject().get("servico").getAsString() : null;
		} else
			a.comentarios = r.p("comentarios");
		a.nota = nota;
		a.recomenda = Boolean.parseBoolean(r.p("recomenda"));
		a.pros = r.all("pros");
		a.contras = r.all("contras");
		a.melhoresusos = r.all("melhoresusos");
		Dados.Cliente cli = Conta.clienteOuNulo(r);
		a.clienteid = cli == null ? null : cli.clienteid;
		a.nome = cli == null ? "Anônimo" : cli.nome;
		a.data = Carrinho.agora();
		AVALIACOES.add(a);
		return obj("total", 1, "avaliacoes", Collections.singletonList(avaliacao(a)));
	}

	static Object lojas(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Dados.Loja l : Dados.d.lojas) {
			String[] tel = l.telefone.replaceAll("[()]", "").split(" ", 2);
			out.add(obj("nome", l.nome, "endereco", l.rua + ", " + l.numero + " - " + l.bairro + " - CEP " + l.cep, "cidade", l.cidade,
					"estado", l.estado, "telefoneddd", tel[0], "telefonenumero", tel[1], "localizacao", obj("latitude", l.latitude, "longitude", l.longitude),
					"distancia", 0));
		}
		return obj("lojas", out);
	}
}
