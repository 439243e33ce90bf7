// Stand-in for the store's REST API: cart paths (items, quantities, coupon, services, freight),
// delivery types, payment (groups, installments, saving, finishing) and orders with their reviews.
package storeapi;

import static storeapi.StoreApiServer.GSON;
import static storeapi.StoreApiServer.obj;
import static storeapi.StoreApiServer.on;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import storeapi.Dados.Cliente;
import storeapi.Dados.Cupom;
import storeapi.Dados.Endereco;
import storeapi.Dados.Garantia;
import storeapi.Dados.Loja;
import storeapi.Dados.Lojista;
import storeapi.Dados.Notificacao;
import storeapi.Dados.Oferta;
import storeapi.Dados.Pedido;
import storeapi.Dados.PedidoItem;
import storeapi.Dados.Produto;
import storeapi.Dados.Servico;
import storeapi.Dados.Sku;
import storeapi.Dados.TipoEntrega;
import storeapi.StoreApiServer.ApiError;
import storeapi.StoreApiServer.Req;

public class Carrinho {

	static final int MAX_QTD = 10;

	static class Contratado { int carrinhoservicoid, servicoid; String tipo, nome, de, para, mensagem; float valor; }
	static class Item { int carrinhoitemid, quantidade; String sku, lojistaid; List<Contratado> servicos = new ArrayList<Contratado>(); }
	static class Forma { String formapagamentoid, nome; float valor; int parcelas; }
	static class Cart {
		String token, clienteid, cupom, cep, data;
		List<Item> itens = new ArrayList<Item>();
		int enderecoid, entregatipoid, periodoid, lojafisicaid;
		List<Forma> formas;
		List<String> alertas = new ArrayList<String>();
	}

	static final Map<String, Cart> CARRINHOS = new HashMap<String, Cart>();
	static final List<Pedido> PEDIDOS = new ArrayList<Pedido>();
	/** Seller reviews of orders: pedidoid, lojistaid, questao1, questao2, nota, comentario. */
	static final List<Map<String, Object>> AVALIACOES_LOJISTA = new ArrayList<Map<String, Object>>();
	static int seq;

	static void reset() {
		CARRINHOS.clear();
		PEDIDOS.clear();
		AVALIACOES_LOJISTA.clear();
		seq = 0;
		for (Cliente c : Conta.clientes)
			if (c.pedidos != null)
				for (Pedido p : c.pedidos) {
					p.clienteid = c.clienteid;
					PEDIDOS.add(p);
				}
	}

	static void register() {
		on("GET /carrinho", r -> resposta(r, carrinho(r, false)));
		on("POST /carrinho/incluiproduto", Carrinho::incluir);
		on("POST /carrinho/removeproduto", Carrinho::remover);
		on("POST /carrinho/alteraquantidade", Carrinho::alterarQuantidade);
		on("POST /carrinho/incluicupom", Carrinho::incluirCupom);
		on("POST /carrinho/excluicupom", r -> {
			Cart c = carrinho(r, false);
			c.cupom = null;
			return resposta(r, c);
		});
		on("POST /carrinho/incluiservico", Carrinho::incluirServico);
		on("POST /carrinho/excluiservico", Carrinho::excluirServico);
		on("POST /carrinho/calculofrete", Carrinho::calcularFrete);
		on("GET /endereco/tiposentrega", Carrinho::tiposEntrega);
		on("GET /pagamento/grupos", r -> obj("grupos", Dados.d.pagamento.grupos));
		on("POST /pagamento/parcelas", Carrinho::parcelas);
		on("POST /pagamento/endereco", Carrinho::escolherEntrega);
		on("POST /pagamento/salvar", Carrinho::salvarPagamento);
		on("POST /pagamento/finalizar", Carrinho::finalizar);
		on("GET /pedidos", Carrinho::pedidos);
		on("GET /pedido", Carrinho::pedido);
		on("GET /pedido/avaliacaolojista", Carrinho::avaliacaoLojista);
		on("POST /lojistas/inseriravaliacao", Carrinho::avaliarLojista);
	}

	static String agora() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** A data date as the app's parsers read it (with the offset the default Date parser needs). */
	static String data(String d) {
		return d == null || d.length() > 19 ? d : d + "-03:00";
	}

	static String reais(double v) {
		return String.format(new Locale("pt", "BR"), "R$ %,.2f", v);
	}

	// ---- cart -------------------------------------------------------------------------------

	/** Makes (or finds) the client's cart and moves an anonymous cart's items into it. */
	static String doCliente(String clienteid, String anonimo) {
		Cart c = null;
		for (Cart x : CARRINHOS.values())
			if (clienteid.equals(x.clienteid))
				c = x;
		if (c == null)
			c = novo(clienteid);
		Cart a = anonimo == null ? null : CARRINHOS.get(anonimo);
		if (a != null && a != c && a.clienteid == null) {
			for (Item i : a.itens)
				c.itens.add(i);
			CARRINHOS.remove(anonimo);
		}
		return c.token;
	}

	static Cart novo(String clienteid) {
		Cart c = new Cart();
		c.token = UUID.randomUUID().toString();
		c.clienteid = clienteid;
		CARRINHOS.put(c.token, c);
		return c;
	}

	static int quantidade(String token) {
		int n = 0;
		for (Item i : CARRINHOS.get(token).itens)
			n += i.quantidade;
		return n;
	}

	/** The logged client's cart, else the one of X-Auth-CarrinhoToken, else a new one (criar) or a 404. */
	static Cart carrinho(Req r, boolean criar) {
		Cliente cli = Conta.clienteOuNulo(r);
		if (cli != null)
			return CARRINHOS.get(doCliente(cli.clienteid, null));
		Cart c = r.header("X-Auth-CarrinhoToken") == null ? null : CARRINHOS.get(r.header("X-Auth-CarrinhoToken"));
		if (c != null && c.clienteid == null)
			return c;
		if (criar)
			return novo(null);
		throw new ApiError(404, "Carrinho não encontrado");
	}

	static Cart cheio(Req r) {
		Cart c = carrinho(r, false);
		if (c.itens.isEmpty())
			throw new ApiError(400, "Carrinho vazio");
		return c;
	}

	static Item item(Cart c, String id) {
		for (Item i : c.itens)
			if (String.valueOf(i.carrinhoitemid).equals(id))
				return i;
		throw new ApiError(404, "Item não encontrado no carrinho");
	}

	static float unitario(Item i) {
		return Dados.oferta(Dados.sku(i.sku), i.lojistaid).por;
	}

	static float produtos(Cart c) {
		float t = 0;
		for (Item i : c.itens)
			t += unitario(i) * i.quantidade;
		return Dados.round(t);
	}

	static float servicos(Cart c) {
		float t = 0;
		for (Item i : c.itens)
			for (Contratado s : i.servicos)
				t += s.valor * i.quantidade;
		return Dados.round(t);
	}

	/** Freight per seller to the cart's CEP, times the chosen delivery type's factor: {valor, prazo}. */
	static float[] frete(Cart c) {
		if (c.cep == null)
			return new float[] { 0, 0 };
		Map<String, float[]> porLojista = new LinkedHashMap<String, float[]>();
		for (Item i : c.itens) {
			float[] pv = porLojista.get(i.lojistaid);
			if (pv == null)
				porLojista.put(i.lojistaid, pv = new float[2]);
			pv[0] += Dados.produtoDoSku(i.sku).peso * i.quantidade;
			pv[1] += unitario(i) * i.quantidade;
		}
		float valor = 0, prazo = 0;
		for (Map.Entry<String, float[]> e : porLojista.entrySet()) {
			float[] f = Dados.frete(c.cep, e.getKey(), e.getValue()[0], e.getValue()[1]);
			valor += f[0];
			prazo = Math.max(prazo, f[1]);
		}
		TipoEntrega t = tipo(c.entregatipoid);
		return new float[] { Dados.round(valor * (t == null ? 1 : t.fator)), prazo + (t == null ? 0 : t.prazo) };
	}

	static Cupom cupom(String codigo) {
		for (Cupom x : Dados.d.cupons)
			if (x.cupom.equalsIgnoreCase(codigo == null ? "" : codigo.trim()))
				return x;
		return null;
	}

	static float desconto(Cart c, float frete) {
		Cupom x = cupom(c.cupom);
		if (x == null)
			return 0;
		return Dados.round(x.fretegratis ? frete : x.percentual > 0 ? produtos(c) * x.percentual / 100 : Math.min(x.valor, produtos(c)));
	}

	static float total(Cart c) {
		float f = frete(c)[0];
		return Dados.round(produtos(c) + servicos(c) + f - desconto(c, f));
	}

	static int numParcelas(float total) {
		Dados.Pagamento p = Dados.d.pagamento;
		return Math.max(1, Math.min(p.maxparcelas, (int) (total / p.parcelaminima)));
	}

	/** Drops a coupon whose minimum the cart no longer reaches, telling so in alertas. */
	static void revisarCupom(Cart c) {
		Cupom x = cupom(c.cupom);
		if (x != null && produtos(c) < x.minimo) {
			c.alertas.add("O cupom " + x.cupom + " foi removido: compra mínima de " + reais(x.minimo));
			c.cupom = null;
		}
		if (c.itens.isEmpty())
			c.cep = null;
	}

	/** The cart in the shape of CarrinhoResponse; alertas are those of this request. */
	static Object resposta(Req r, Cart c) {
		revisarCupom(c);
		float[] f = frete(c);
		float total = total(c);
		int n = numParcelas(total);
		List<Object> produtos = new ArrayList<Object>();
		for (Item i : c.itens) {
			Produto p = Dados.produtoDoSku(i.sku);
			Lojista l = Dados.lojista(i.lojistaid);
			List<Object> disponiveis = new ArrayList<Object>(), contratados = new ArrayList<Object>();
			for (Garantia g : p.garantias)
				disponiveis.add(obj("tipo", "Garantia", "nome", Dados.nomeGarantia(g), "servicoid", g.servicoid, "valor", g.valor, "prazodias", g.meses));
			for (Servico s : Dados.d.servicos)
				disponiveis.add(obj("tipo", s.tipo, "nome", s.nome, "servicoid", s.servicoid, "valor", s.valor, "prazodias", s.prazodias));
			float sub = unitario(i) * i.quantidade;
			for (Contratado s : i.servicos) {
				contratados.add(obj("carrinhoservicoid", s.carrinhoservicoid, "valor", s.valor, "tipo", s.tipo, "nome", s.nome));
				sub += s.valor * i.quantidade;
			}
			produtos.add(obj("carrinhoitemid", i.carrinhoitemid, "quantidade", i.quantidade, "nome", p.nome + " - " + Dados.sku(i.sku).nome,
					"imagemurl", r.img(p.imagens.get(0)), "departamentocodigocontrole", Integer.parseInt(Dados.departamento(p.departamentoid).codigocontrole),
					"valorunitario", unitario(i), "valorsubtotal", Dados.round(sub),
					"prazodias", c.cep == null ? 0 : (int) Dados.frete(c.cep, i.lojistaid, p.peso, 0)[1],
					"lojista", obj("lojistaid", Integer.parseInt(l.lojistaid), "nome", l.nome), "produtosku", i.sku,
					"servicosdisponiveis", disponiveis, "servicoscontratados", contratados));
		}
		List<String> alertas = new ArrayList<String>(c.alertas);
		c.alertas.clear();
		return obj("usuariotoken", r.header("X-Auth-UsuarioToken"), "usuariotokenexpirationtime", null, "carrinhotoken", c.token,
				"carrinhototal", quantidade(c.token), "subtotal", total, "subtotalprodutos", produtos(c), "valorparcela", Dados.round(total / n),
				"valordesconto", desconto(c, f[0]), "valorfrete", f[0], "valorvale", 0f, "quantidadeparcelas", n, "produtos", produtos,
				"alertas", alertas, "cupom", c.cupom, "cep", c.cep);
	}

	static Object incluir(Req r) {
		String sku = r.need("codigoSku");
		Sku s = Dados.sku(sku);
		if (s == null)
			throw new ApiError(404, "Produto não encontrado");
		Oferta o = Dados.oferta(s, r.p("lojistaId"));
		if (o == null)
			throw new ApiError(400, "Produto esgotado");
		String lojistaid = r.p("lojistaId") != null ? r.p("lojistaId") : o.lojistaid;
		if (!o.lojistaid.equals(lojistaid))
			throw new ApiError(400, "Este lojista não vende o produto");
		Cart c = carrinho(r, true);
		Item item = null;
		for (Item i : c.itens)
			if (i.sku.equals(sku) && i.lojistaid.equals(lojistaid))
				item = i;
		if (item == null) {
			item = new Item();
			item.carrinhoitemid = ++seq;
			item.sku = sku;
			item.lojistaid = lojistaid;
			c.itens.add(item);
		}
		if (item.quantidade < MAX_QTD)
			item.quantidade++;
		else
			c.alertas.add("A quantidade máxima por produto é " + MAX_QTD);
		if (r.i("servicoSku", 0) != 0)
			contratar(c, item, r.i("servicoSku", 0), null);
		return resposta(r, c);
	}

	static Object remover(Req r) {
		Cart c = carrinho(r, false);
		Item alvo = null;
		for (Item i : c.itens)
			if (String.valueOf(i.carrinhoitemid).equals(r.p("carrinhoItemId"))
					|| i.sku.equals(r.p("produtoSku")) && (r.p("lojistaId") == null || i.lojistaid.equals(r.p("lojistaId"))))
				alvo = i;
		if (alvo == null)
			throw new ApiError(404, "Item não encontrado no carrinho");
		c.itens.remove(alvo);
		return resposta(r, c);
	}

	static Object alterarQuantidade(Req r) {
		Cart c = carrinho(r, false);
		Item i = item(c, r.need("carrinhoItemId"));
		int q = r.i("quantidade", i.quantidade);
		if (q > MAX_QTD) {
			c.alertas.add("A quantidade máxima por produto é " + MAX_QTD);
			q = MAX_QTD;
		}
		if (q <= 0)
			c.itens.remove(i);
		else
			i.quantidade = q;
		return resposta(r, c);
	}

	static Object incluirCupom(Req r) {
		Cart c = cheio(r);
		Cupom x = cupom(r.p("cupom"));
		if (x == null)
			throw new ApiError(400, "Cupom inválido");
		if (produtos(c) < x.minimo)
			throw new ApiError(400, "Cupom válido para compras acima de " + reais(x.minimo));
		c.cupom = x.cupom;
		return resposta(r, c);
	}

	/** Contracts a warranty offered for the item's product, or the gift pack; one of each kind per item. */
	static void contratar(Cart c, Item i, int servicoid, Req r) {
		Contratado s = new Contratado();
		Garantia g = Dados.garantia(servicoid);
		if (g != null && Dados.produtoDoSku(i.sku).garantias.contains(g)) {
			s.tipo = "Garantia";
			s.nome = Dados.nomeGarantia(g);
			s.valor = g.valor;
		}
		for (Servico x : Dados.d.servicos)
			if (x.servicoid == servicoid) {
				s.tipo = x.tipo;
				s.nome = x.nome;
				s.valor = x.valor;
			}
		if (s.tipo == null)
			throw new ApiError(400, "Serviço não disponível para este produto");
		if (r != null) {
			s.de = r.p("embalagemDe");
			s.para = r.p("embalagemPara");
			s.mensagem = r.p("embalagemMensagem");
		}
		s.servicoid = servicoid;
		s.carrinhoservicoid = ++seq;
		for (Contratado x : new ArrayList<Contratado>(i.servicos))
			if (x.tipo.equals(s.tipo))
				i.servicos.remove(x);
		i.servicos.add(s);
	}

	static Object incluirServico(Req r) {
		Cart c = carrinho(r, false);
		contratar(c, item(c, r.need("carrinhoitemid")), r.i("servicoid", 0), r);
		return resposta(r, c);
	}

	static Object excluirServico(Req r) {
		Cart c = carrinho(r, false);
		Item i = item(c, r.need("carrinhoitemid"));
		for (Contratado s : new ArrayList<Contratado>(i.servicos))
			if (String.valueOf(s.carrinhoservicoid).equals(r.p("servicoid")) || r.p("servicoid") == null && s.tipo.equals(r.p("servicotipo"))) {
				i.servicos.remove(s);
				return resposta(r, c);
			}
		throw new ApiError(404, "Serviço não contratado");
	}

	static Object calcularFrete(Req r) {
		Cart c = cheio(r);
		String cep = Dados.digitos(r.p("cep"));
		if (cep.length() != 8)
			throw new ApiError(400, "CEP inválido");
		c.cep = cep;
		return resposta(r, c);
	}

	// ---- delivery and payment ---------------------------------------------------------------

	static TipoEntrega tipo(int id) {
		for (TipoEntrega t : Dados.d.tiposentrega)
			if (t.entregatipoid == id)
				return t;
		return null;
	}

	/** Delivery types for one of the client's addresses, priced for the cart; pick-up in stores of its state. */
	static Object tiposEntrega(Req r) {
		Cliente cli = Conta.cliente(r);
		Endereco e = Conta.endereco(cli, r.i("enderecoid", 0));
		Cart c = cheio(r);
		Cart calc = new Cart();
		calc.itens = c.itens;
		calc.cep = Dados.digitos(e.cep);
		List<Object> itens = new ArrayList<Object>(), lojas = new ArrayList<Object>();
		for (TipoEntrega t : Dados.d.tiposentrega) {
			calc.entregatipoid = t.entregatipoid;
			float[] f = frete(calc);
			List<Object> periodos = new ArrayList<Object>();
			if (t.periodos != null)
				for (int dia = 1; dia <= 5; dia++) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_MONTH, (int) f[1] + dia);
					for (Dados.Periodo p : t.periodos)
						periodos.add(obj("data", new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime()), "periodoid", p.periodoid,
								"nomeperiodoformatado", p.nome));
				}
			itens.add(obj("entregatipoid", t.entregatipoid, "prazoentrega", (int) f[1], "valorfrete", String.format(new Locale("pt", "BR"), "R$ %.2f", f[0]),
					"periodosagendamento", periodos));
		}
		for (Loja l : Dados.d.lojas)
			if (l.estado.equalsIgnoreCase(e.estado))
				lojas.add(obj("endereco", l.rua + ", " + l.numero + " - " + l.bairro, "lojafisicaid", l.lojafisicaid, "latitude", l.latitude,
						"longitude", l.longitude, "cidade", l.cidade, "nome", l.nome, "valor", 0f, "bairro", l.bairro, "cep", l.cep,
						"numero", l.numero, "rua", l.rua, "telefone", l.telefone));
		return obj("itens", itens, "lojasfisicas", lojas);
	}

	/** Keeps the chosen address and delivery type on the cart; freight follows them. */
	static Object escolherEntrega(Req r) {
		Cliente cli = Conta.cliente(r);
		Cart c = cheio(r);
		Endereco e = Conta.endereco(cli, r.i("EnderecoId", 0));
		TipoEntrega t = tipo(r.i("EntregaTipoId", 0));
		if (t == null)
			throw new ApiError(400, "Tipo de entrega inválido");
		if (t.periodos != null && (r.p("Data") == null || r.i("PeriodoId", 0) == 0))
			throw new ApiError(400, "Escolha a data e o período da entrega");
		int loja = r.i("LojaFisicaId", 0);
		if (t.fator == 0 && loja == 0)
			throw new ApiError(400, "Escolha a loja para retirada");
		c.enderecoid = e.enderecoid;
		c.cep = Dados.digitos(e.cep);
		c.entregatipoid = t.entregatipoid;
		c.periodoid = r.i("PeriodoId", 0);
		c.data = r.p("Data");
		c.lojafisicaid = loja;
		c.formas = null;
		return resposta(r, c);
	}

	static Dados.Cartao bandeira(String numero) {
		String n = Dados.digitos(numero);
		for (Dados.Cartao k : Dados.d.pagamento.cartoes)
			for (String p : k.prefixos)
				if (n.startsWith(p))
					return k;
		return null;
	}

	/** Installments of a value for a payment form: boleto (one, with discount) or the card the number names. */
	static Object parcelas(Req r) {
		Dados.Pagamento p = Dados.d.pagamento;
		float valor = (float) r.d("valor", 0);
		if (valor <= 0)
			valor = total(cheio(r));
		List<Object> out = new ArrayList<Object>();
		if (String.valueOf(p.boleto.formapagamentoid).equals(r.p("formapagamentoid"))) {
			float v = Dados.round(valor * (1 - p.boleto.desconto));
			out.add(obj("parcelaid", 1, "nome", "1x de " + reais(v) + " (" + Math.round(p.boleto.desconto * 100) + "% de desconto)", "quantidade", 1,
					"valor", v, "flagcdc", false));
			return obj("formapagamentoid", p.boleto.formapagamentoid, "formapagamentonome", p.boleto.nome, "parcelas", out, "totalparcelas", 1,
					"valor", v, "flagvalidacodigoseguranca", false, "flagpagamentocomplementar", false);
		}
		Dados.Cartao k = bandeira(r.p("numerocartao"));
		if (k == null)
			throw new ApiError(400, "Cartão não aceito");
		int n = numParcelas(valor);
		for (int q = 1; q <= n; q++)
			out.add(obj("parcelaid", q, "nome", q + "x sem juros", "quantidade", q, "valor", Dados.round(valor / q), "flagcdc", false));
		return obj("formapagamentoid", k.formapagamentoid, "formapagamentonome", k.nome, "parcelas", out, "totalparcelas", n, "valor", valor,
				"flagvalidacodigoseguranca", true, "flagpagamentocomplementar", false);
	}

	static String s(JsonObject o, String k) {
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			if (e.getKey().equalsIgnoreCase(k) && !e.getValue().isJsonNull())
				return e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
		return null;
	}

	/** Checks and keeps the payment forms; together they must pay the cart's total. */
	static Object salvarPagamento(Req r) {
		Conta.cliente(r);
		Cart c = cheio(r);
		Dados.Pagamento p = Dados.d.pagamento;
		JsonElement formas = r.field("Formas");
		if (formas == null || !formas.isJsonArray() || formas.getAsJsonArray().size() == 0)
			throw new ApiError(400, "Escolha a forma de pagamento");
		List<Forma> lista = new ArrayList<Forma>();
		float soma = 0, total = total(c);
		for (JsonElement e : formas.getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			Forma f = new Forma();
			f.formapagamentoid = s(o, "formaPagamentoid");
			f.valor = Float.parseFloat(s(o, "valor"));
			f.parcelas = Math.max(1, s(o, "parcelaId") == null ? 1 : Integer.parseInt(s(o, "parcelaId")));
			if (String.valueOf(p.boleto.formapagamentoid).equals(f.formapagamentoid)) {
				f.nome = p.boleto.nome;
				total = Dados.round(total * (1 - p.boleto.desconto));
			} else {
				JsonObject k = o.get("cartao") != null && o.get("cartao").isJsonObject() ? o.getAsJsonObject("cartao") : new JsonObject();
				Dados.Cartao b = bandeira(s(k, "numero"));
				String num = Dados.digitos(s(k, "numero"));
				if (b == null || num.length() < 13 || num.length() > 19)
					throw new ApiError(400, "Cartão inválido");
				Calendar hoje = Calendar.getInstance();
				int ano = Integer.parseInt("0" + Dados.digitos(s(k, "dataValidadeAno"))), mes = Integer.parseInt("0" + Dados.digitos(s(k, "dataValidadeMes")));
				if (ano < 100)
					ano += 2000;
				if (ano * 12 + mes < hoje.get(Calendar.YEAR) * 12 + hoje.get(Calendar.MONTH) + 1)
					throw new ApiError(400, "Cartão vencido");
				if (f.parcelas > numParcelas(f.valor))
					throw new ApiError(400, "Número de parcelas inválido");
				f.nome = b.nome + " final " + num.substring(num.length() - 4) + " em " + f.parcelas + "x";
			}
			soma += f.valor;
			lista.add(f);
		}
		if (Math.abs(soma - total) > 0.05)
			throw new ApiError(400, "A soma dos pagamentos (" + reais(soma) + ") difere do total (" + reais(total) + ")");
		c.formas = lista;
		return obj("valor", Dados.round(soma), "formapagamentoid", Integer.parseInt("0" + Dados.digitos(lista.get(0).formapagamentoid)),
				"formapagamentonome", lista.get(0).nome, "totalparcelas", lista.get(0).parcelas);
	}

	/** Turns the cart into an order; the cart is emptied and the client notified. */
	static Object finalizar(Req r) {
		Cliente cli = Conta.cliente(r);
		Cart c = cheio(r);
		if (c.enderecoid == 0)
			throw new ApiError(400, "Escolha o endereço de entrega");
		if (c.formas == null)
			throw new ApiError(400, "Escolha a forma de pagamento");
		Endereco e = Conta.endereco(cli, c.enderecoid);
		Pedido p = new Pedido();
		p.pedidoid = 6000 + PEDIDOS.size() + 1;
		p.clienteid = cli.clienteid;
		p.data = agora();
		float[] f = frete(c);
		p.frete = f[0];
		p.desconto = desconto(c, f[0]);
		p.servicos = servicos(c);
		p.status = "Pedido recebido";
		p.formas = new ArrayList<String>();
		float pago = 0;
		for (Forma x : c.formas) {
			p.formas.add(x.nome);
			pago += x.valor;
		}
		if (pago < total(c))
			p.desconto += Dados.round(total(c) - pago);
		p.endereco = e.rua + ", " + e.numero + (e.complemento == null || e.complemento.isEmpty() ? "" : " - " + e.complemento) + ", " + e.bairro
				+ ", " + e.municipio + " - " + e.estado + ", " + e.cep;
		p.itens = new ArrayList<PedidoItem>();
		for (Item i : c.itens) {
			PedidoItem pi = new PedidoItem();
			pi.sku = i.sku;
			pi.lojistaid = i.lojistaid;
			pi.quantidade = i.quantidade;
			pi.valor = unitario(i);
			p.itens.add(pi);
		}
		PEDIDOS.add(p);
		c.itens.clear();
		c.cupom = null;
		c.formas = null;
		c.enderecoid = c.entregatipoid = c.periodoid = c.lojafisicaid = 0;
		Notificacao n = new Notificacao();
		n.title = "Pedido " + p.pedidoid + " recebido";
		n.text = "Acompanhe a entrega em Meus pedidos.";
		n.badge = "pedido";
		n.pedidoid = String.valueOf(p.pedidoid);
		n.datereceived = p.data;
		Conta.notificar(cli, n);
		return obj("pedidoid", p.pedidoid, "valor", valorTotal(p), "formapagamentonome", p.formas.get(0));
	}

	// ---- orders -----------------------------------------------------------------------------

	static float valorTotal(Pedido p) {
		float t = p.frete + p.servicos - p.desconto;
		for (PedidoItem i : p.itens)
			t += i.valor * i.quantidade;
		return Dados.round(t);
	}

	static Pedido pedidoDoCliente(Req r, String pedidoid) {
		Cliente cli = Conta.cliente(r);
		for (Pedido p : PEDIDOS)
			if (String.valueOf(p.pedidoid).equals(pedidoid) && p.clienteid.equals(cli.clienteid))
				return p;
		throw new ApiError(404, "Pedido não encontrado");
	}

	static Map<String, Object> produto(Req r, PedidoItem i) {
		Produto p = Dados.produtoDoSku(i.sku);
		return obj("produtoid", p.produtoid, "nome", p.nome + " - " + Dados.sku(i.sku).nome, "sku", i.sku, "imagemurl", r.img(p.imagens.get(0)),
				"quantidade", i.quantidade, "valorproduto", i.valor, "valortotal", Dados.round(i.valor * i.quantidade));
	}

	static Object pedidos(Req r) {
		Cliente cli = Conta.cliente(r);
		List<Object> out = new ArrayList<Object>();
		for (Pedido p : PEDIDOS)
			if (p.clienteid.equals(cli.clienteid)) {
				List<Object> produtos = new ArrayList<Object>();
				for (PedidoItem i : p.itens)
					produtos.add(produto(r, i));
				out.add(0, obj("pedidoid", p.pedidoid, "data", data(p.data), "valortotal", valorTotal(p), "produtos", produtos));
			}
		return obj("pedidos", out);
	}

	/** One delivery per seller; an order is delivered as a whole when its status says so. */
	static Object pedido(Req r) {
		Pedido p = pedidoDoCliente(r, r.need("pedidoid"));
		boolean entregue = "Entregue".equals(p.status);
		Map<String, List<Object>> porLojista = new LinkedHashMap<String, List<Object>>();
		List<Object> produtos = new ArrayList<Object>();
		for (PedidoItem i : p.itens) {
			Map<String, Object> m = produto(r, i);
			m.put("valorproduto", m.get("valortotal"));
			produtos.add(m);
			if (!porLojista.containsKey(i.lojistaid))
				porLojista.put(i.lojistaid, new ArrayList<Object>());
			porLojista.get(i.lojistaid).add(m);
		}
		// The app adds a delivery's products to the freight of its first product: the order's freight goes on the first.
		if (!porLojista.isEmpty())
			((Map<String, Object>) porLojista.values().iterator().next().get(0)).put("valorfrete", p.frete);
		List<Object> entregas = new ArrayList<Object>();
		for (List<Object> l : porLojista.values()) {
			// A new order's delivery has one entry, which the app reads as not paid yet.
			List<Object> h = new ArrayList<Object>();
			for (String s : entregue ? new String[] { "Pedido recebido", "Pagamento aprovado", "Em transporte", "Entregue" } : new String[] { "Em separação" })
				h.add(obj("textostatus", s, "datastatus", data(p.data)));
			entregas.add(obj("status", entregue ? "Entregue" : "Em separação", "historicoentregaatual", h.get(h.size() - 1), "listahistoricoentrega", h,
					"listaprodutos", l, "dataprevisaoentrega", data(p.data)));
		}
		Map<String, Object> pag = obj("textostatus", entregue ? "Pagamento aprovado" : p.status, "datastatus", data(p.data));
		return obj("data", data(p.data), "pedidoid", String.valueOf(p.pedidoid), "permitiravaliacao", p.permitiravaliacao, "valortotal", valorTotal(p),
				"pagamentoatual", obj("status", pag.get("textostatus"), "formapagamento", p.formas, "enderecocobranca", p.endereco,
						"enderecoentrega", p.endereco, "textostatus", pag.get("textostatus"), "datastatus", data(p.data)),
				"listahistoricopagamento", new Object[] { pag }, "listaentregas", entregas, "produtos", produtos);
	}

	static Object avaliacaoLojista(Req r) {
		Pedido p = pedidoDoCliente(r, r.need("pedidoid"));
		Map<String, Map<String, Object>> porLojista = new LinkedHashMap<String, Map<String, Object>>();
		for (PedidoItem i : p.itens) {
			Lojista l = Dados.lojista(i.lojistaid);
			if (!porLojista.containsKey(l.lojistaid))
				porLojista.put(l.lojistaid, obj("logoimagemurl", r.img(l.logo), "lojistaid", l.lojistaid, "nomelojista", l.nome,
						"pedidoid", String.valueOf(p.pedidoid), "produtos", new ArrayList<Object>()));
			Produto pr = Dados.produtoDoSku(i.sku);
			((List<Object>) porLojista.get(l.lojistaid).get("produtos")).add(obj("imagemurl", r.img(pr.imagens.get(0)), "nome", pr.nome, "produtoid", pr.produtoid));
		}
		return obj("data", data(p.data), "pedidoslojista", new ArrayList<Object>(porLojista.values()));
	}

	/** Keeps the order's seller reviews; an order is reviewed once. */
	static Object avaliarLojista(Req r) {
		Pedido p = pedidoDoCliente(r, r.need("pedidoid"));
		if (!p.permitiravaliacao)
			throw new ApiError(400, "Este pedido não pode ser avaliado");
		JsonElement av = r.field("avaliacoes");
		if (av == null || !av.isJsonArray() || av.getAsJsonArray().size() == 0)
			throw new ApiError(400, "Nenhuma avaliação enviada");
		for (JsonElement e : av.getAsJsonArray()) {
			Map<String, Object> m = GSON.fromJson(e, Map.class);
			m.put("pedidoid", String.valueOf(p.pedidoid));
			AVALIACOES_LOJISTA.add(m);
		}
		p.permitiravaliacao = false;
		return obj("pedidoid", String.valueOf(p.pedidoid), "avaliacoes", av.getAsJsonArray().size());
	}
}
