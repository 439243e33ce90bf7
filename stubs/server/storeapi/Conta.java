// Stand-in for the store's REST API: account paths (login, sign-up, passwords, personal data,
// addresses, CEP, favourites, wishlist, my reviews, notifications, their settings and devices).
package storeapi;

import static storeapi.StoreApiServer.GSON;
import static storeapi.StoreApiServer.obj;
import static storeapi.StoreApiServer.on;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import storeapi.Dados.Cep;
import storeapi.Dados.Cliente;
import storeapi.Dados.Endereco;
import storeapi.Dados.Notificacao;
import storeapi.Dados.Produto;
import storeapi.StoreApiServer.ApiError;
import storeapi.StoreApiServer.Req;

public class Conta {

	static List<Cliente> clientes;
	/** usuariotoken to clienteid. */
	static final Map<String, String> SESSOES = new HashMap<String, String>();
	/** Per client: favourites, wishlist skus, unread notification count, settings {pedido, desejos}. */
	static final Map<String, List<Map<String, Object>>> FAVORITOS = new HashMap<String, List<Map<String, Object>>>();
	static final Map<String, List<String>> DESEJOS = new HashMap<String, List<String>>();
	static final Map<String, Integer> NAO_LIDAS = new HashMap<String, Integer>();
	static final Map<String, boolean[]> CONFIG = new HashMap<String, boolean[]>();
	/** Registered devices by id: type, client, metrics. */
	static final Map<String, Map<String, Object>> DISPOSITIVOS = new LinkedHashMap<String, Map<String, Object>>();
	/** E-mails the store would send (password recovery). */
	static final List<Map<String, Object>> ENVIADOS = new ArrayList<Map<String, Object>>();
	static int seq;

	static void reset() {
		clientes = GSON.fromJson(GSON.toJson(Dados.d.clientes), new TypeToken<List<Cliente>>() {}.getType());
		SESSOES.clear();
		FAVORITOS.clear();
		DESEJOS.clear();
		NAO_LIDAS.clear();
		CONFIG.clear();
		DISPOSITIVOS.clear();
		ENVIADOS.clear();
		seq = 100;
		for (Cliente c : clientes) {
			for (Endereco e : c.enderecos)
				e.enderecoid = ++seq;
			NAO_LIDAS.put(c.clienteid, c.notificacoes.size());
		}
	}

	static void register() {
		on("POST /cliente/login", Conta::login);
		on("POST /cliente", Conta::criar);
		on("GET /cliente", r -> detalhe(r, cliente(r)));
		on("PUT /cliente", Conta::alterar);
		on("POST /cliente/esquecisenha", Conta::esqueciSenha);
		on("POST /cliente/esqueciemail", Conta::esqueciEmail);
		on("POST /cliente/alterarsenha", Conta::alterarSenha);
		on("GET /cliente/reviews", Conta::reviews);
		on("POST /endereco/consultarcep", Conta::consultarCep);
		on("GET /enderecos", r -> enderecos(cliente(r)));
		on("POST /endereco", Conta::salvarEndereco);
		on("DELETE /endereco", Conta::excluirEndereco);
		on("GET /favoritos", Conta::favoritos);
		on("POST /favorito", Conta::novoFavorito);
		on("DELETE /favorito", Conta::excluirFavorito);
		on("GET /listadedesejos", Conta::desejos);
		on("POST /listadedesejos", Conta::novoDesejo);
		on("DELETE /listadedesejos", Conta::excluirDesejo);
		on("GET /notifications", r -> notificacoes(cliente(r)));
		on("POST /notifications/markallread", r -> {
			Cliente c = cliente(r);
			NAO_LIDAS.put(c.clienteid, 0);
			return notificacoes(c);
		});
		on("GET /notificationsettings", r -> config(cliente(r), r));
		on("POST /notificationsettings", r -> config(cliente(r), r));
		on("POST /notificationsettings/new_device", Conta::novoDispositivo);
		on("POST /notificationsettings/remove_user_device", Conta::removerDispositivo);
	}

	/** The client whose X-Auth-ClienteId and X-Auth-UsuarioToken match a login, or a 401. */
	static Cliente cliente(Req r) {
		Cliente c = clienteOuNulo(r);
		if (c == null)
			throw new ApiError(401, "Sessão expirada: usuário não autenticado");
		return c;
	}

	static Cliente clienteOuNulo(Req r) {
		String id = r.header("X-Auth-ClienteId"), token = r.header("X-Auth-UsuarioToken");
		return id != null && token != null && id.equals(SESSOES.get(token)) ? porId(id) : null;
	}

	static Cliente porId(String id) {
		for (Cliente c : clientes)
			if (c.clienteid.equals(id))
				return c;
		return null;
	}

	static Cliente porEmail(String email) {
		for (Cliente c : clientes)
			if (c.email.equalsIgnoreCase(email == null ? "" : email.trim()))
				return c;
		return null;
	}

	/** Issues a session and joins the request's anonymous cart to the client's cart. */
	static Map<String, Object> sessao(Req r, Cliente c) {
		String token = UUID.randomUUID().toString();
		SESSOES.put(token, c.clienteid);
		String carrinho = Carrinho.doCliente(c.clienteid, r.header("X-Auth-CarrinhoToken"));
		return obj("clienteid", c.clienteid, "nome", c.nome, "usuariotoken", token, "carrinhotoken", carrinho,
				"carrinhototal", Carrinho.quantidade(carrinho));
	}

	static Object login(Req r) {
		Cliente c = porEmail(r.p("email"));
		if (c == null || !c.senha.equals(r.p("senha")))
			throw new ApiError(401, "E-mail ou senha inválidos");
		return sessao(r, c);
	}

	/** The sign-up body's client (nested under "cliente" or flat). */
	static JsonObject dadosCliente(Req r) {
		JsonElement e = r.field("cliente");
		if (e == null || !e.isJsonObject())
			throw new ApiError(400, "Dados do cliente ausentes");
		return e.getAsJsonObject();
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString().trim();
	}

	static Object criar(Req r) {
		JsonObject o = dadosCliente(r);
		String email = s(o, "email"), senha = s(o, "senha") != null ? s(o, "senha") : r.p("senha");
		String doc = Dados.digitos(s(o, "cpfcnpj"));
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new ApiError(400, "E-mail inválido");
		if (porEmail(email) != null)
			throw new ApiError(409, "E-mail já cadastrado");
		if (senha == null || senha.length() < 4)
			throw new ApiError(400, "A senha deve ter ao menos 4 caracteres");
		if (s(o, "senha_confirmar") != null && !senha.equals(s(o, "senha_confirmar")))
			throw new ApiError(400, "As senhas não conferem");
		if (doc.length() != 11 && doc.length() != 14)
			throw new ApiError(400, "CPF ou CNPJ inválido");
		if (s(o, "nome") == null || s(o, "nome").isEmpty())
			throw new ApiError(400, "Nome obrigatório");
		Cliente c = GSON.fromJson(o, Cliente.class);
		c.datanascimento = dataNascimento(c.datanascimento);
		c.clienteid = String.valueOf(++seq);
		c.email = email;
		c.senha = senha;
		c.cpfcnpj = doc;
		c.enderecos = new ArrayList<Endereco>();
		c.notificacoes = new ArrayList<Notificacao>();
		Notificacao n = new Notificacao();
		n.title = "Bem-vindo(a), " + c.nome;
		n.text = "Seu cadastro foi concluído.";
		n.badge = "conta";
		n.datereceived = Carrinho.agora();
		c.notificacoes.add(n);
		NAO_LIDAS.put(c.clienteid, 1);
		clientes.add(c);
		return sessao(r, c);
	}

	/** A birth date as the app sends it (dd/MM/yyyy) in the form it reads back (yyyy-MM-dd'T'HH:mm:ss). */
	static String dataNascimento(String s) {
		return s != null && s.matches("\\d{2}/\\d{2}/\\d{4}") ? s.substring(6) + "-" + s.substring(3, 5) + "-" + s.substring(0, 2) + "T00:00:00" : s;
	}

	static Object detalhe(Req r, Cliente c) {
		String carrinho = Carrinho.doCliente(c.clienteid, null);
		return obj("usuariotoken", r.header("X-Auth-UsuarioToken"), "usuariotokenexpirationtime", null, "carrinhotoken", carrinho,
				"carrinhototal", String.valueOf(Carrinho.quantidade(carrinho)),
				"cliente", obj("cpfcnpj", c.cpfcnpj, "datanascimento", c.datanascimento, "email", c.email,
						"inscricaoestadual", c.inscricaoestadual, "isento", c.isento, "nome", c.nome, "nomefantasia", c.nomefantasia,
						"pessoajuridica", c.pessoajuridica, "razaosocial", c.razaosocial, "receberofertasemail", c.receberofertasemail,
						"receberofertassms", c.receberofertassms, "sexo", c.sexo, "sobrenome", c.sobrenome,
						"telefonecelular", c.telefonecelular, "telefoneresidencialcomercial", c.telefoneresidencialcomercial));
	}

	/** Takes the fields the body sends; e-mail must stay unique. */
	static Object alterar(Req r) {
		Cliente c = cliente(r);
		JsonObject o = dadosCliente(r);
		String email = s(o, "email");
		if (email != null && !email.equalsIgnoreCase(c.email)) {
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				throw new ApiError(400, "E-mail inválido");
			if (porEmail(email) != null)
				throw new ApiError(409, "E-mail já cadastrado");
		}
		JsonObject atual = GSON.toJsonTree(c).getAsJsonObject();
		for (Map.Entry<String, JsonElement> en : o.entrySet())
			if (!en.getValue().isJsonNull() && atual.has(en.getKey()) && !"clienteid".equals(en.getKey()) && !"senha".equals(en.getKey()))
				atual.add(en.getKey(), en.getValue());
		Cliente novo = GSON.fromJson(atual, Cliente.class);
		novo.datanascimento = dataNascimento(novo.datanascimento);
		clientes.set(clientes.indexOf(c), novo);
		return detalhe(r, novo);
	}

	/** Sends a new temporary password to the client (kept in ENVIADOS). */
	static Object esqueciSenha(Req r) {
		Cliente c = porEmail(r.p("email"));
		String doc = r.p("cpfcnpj");
		if (c == null || doc != null && !doc.isEmpty() && !Dados.digitos(doc).equals(c.cpfcnpj))
			throw new ApiError(404, "E-mail não cadastrado");
		if (r.p("confirmaremail") != null && !r.p("confirmaremail").equalsIgnoreCase(r.p("email")))
			throw new ApiError(400, "Os e-mails não conferem");
		c.senha = UUID.randomUUID().toString().substring(0, 8);
		ENVIADOS.add(obj("para", c.email, "assunto", "Nova senha", "senha", c.senha));
		return obj("mensagem", "Enviamos uma nova senha para " + c.email);
	}

	/** The e-mails of the clients with that CPF/CNPJ (and an address at that CEP when given), masked. */
	static Object esqueciEmail(Req r) {
		String doc = Dados.digitos(r.need("cpfcnpj")), cep = Dados.digitos(r.p("cep"));
		List<String> emails = new ArrayList<String>();
		for (Cliente c : clientes) {
			boolean noCep = cep.isEmpty();
			for (Endereco e : c.enderecos)
				noCep |= cep.equals(Dados.digitos(e.cep));
			if (doc.equals(c.cpfcnpj) && noCep)
				emails.add(c.email.replaceAll("(?<=^..)[^@]*(?=@)", "***"));
		}
		if (emails.isEmpty())
			throw new ApiError(404, "Nenhum cadastro encontrado");
		return obj("emails", emails);
	}

	static Object alterarSenha(Req r) {
		Cliente c = cliente(r);
		if (!c.senha.equals(r.p("senha")))
			throw new ApiError(400, "Senha atual incorreta");
		String nova = r.p("senhanova");
		if (nova == null || nova.length() < 4)
			throw new ApiError(400, "A nova senha deve ter ao menos 4 caracteres");
		if (!nova.equals(r.p("confirmasenhanova")))
			throw new ApiError(400, "As senhas não conferem");
		c.senha = nova;
		return obj("mensagem", "Senha alterada");
	}

	static Object reviews(Req r) {
		Cliente c = cliente(r);
		List<Object> out = new ArrayList<Object>();
		for (Dados.Avaliacao a : Catalogo.AVALIACOES)
			if (c.clienteid.equals(a.clienteid)) {
				Produto p = Dados.produto(a.produtoid);
				out.add(obj("titulo", a.titulo, "texto", a.comentarios, "produtonome", p.nome, "produtoimagem", r.img(p.imagens.get(0)),
						"produtoid", p.produtoid));
			}
		return obj("total", out.size(), "reviews", out);
	}

	static Object consultarCep(Req r) {
		String cep = Dados.digitos(r.need("cep"));
		if (cep.length() != 8)
			throw new ApiError(400, "CEP inválido");
		Cep c = Dados.cep(cep);
		if (c == null)
			throw new ApiError(404, "CEP não encontrado");
		return obj("rua", c.rua, "bairro", c.bairro, "municipio", c.municipio, "estado", c.estado);
	}

	static Map<String, Object> endereco(Endereco e, boolean padrao) {
		String n = Dados.digitos(e.numero);
		return obj("enderecoid", e.enderecoid, "nome", e.nome, "destinatario", e.destinatario, "tipoendereco", e.tipoendereco,
				"cep", e.cep, "rua", e.rua, "numero", n.isEmpty() ? 0 : Integer.parseInt(n), "complemento", e.complemento,
				"bairro", e.bairro, "municipio", e.municipio, "estado", e.estado, "pontoreferencia", e.pontoreferencia, "padrao", padrao);
	}

	static Object enderecos(Cliente c) {
		List<Object> out = new ArrayList<Object>();
		for (Endereco e : c.enderecos)
			out.add(endereco(e, out.isEmpty()));
		return obj("enderecos", out);
	}

	static Endereco endereco(Cliente c, int id) {
		for (Endereco e : c.enderecos)
			if (e.enderecoid == id)
				return e;
		throw new ApiError(404, "Endereço não encontrado");
	}

	/** Creates an address, or edits it when the body names an existing enderecoid. */
	static Object salvarEndereco(Req r) {
		Cliente c = cliente(r);
		Endereco e = GSON.fromJson(r.json != null ? r.json : GSON.toJsonTree(new HashMap<String, String>()), Endereco.class);
		for (String campo : new String[] { "cep", "rua", "numero", "bairro", "municipio", "estado" })
			if (r.p(campo) == null || r.p(campo).trim().isEmpty())
				throw new ApiError(400, "Campo obrigatório: " + campo);
		if (Dados.digitos(e.cep).length() != 8)
			throw new ApiError(400, "CEP inválido");
		e.cep = Dados.digitos(e.cep);
		int id = r.i("enderecoid", 0);
		if (id != 0)
			c.enderecos.set(c.enderecos.indexOf(endereco(c, id)), e);
		else
			c.enderecos.add(e);
		e.enderecoid = id != 0 ? id : ++seq;
		return endereco(e, c.enderecos.indexOf(e) == 0);
	}

	static Object excluirEndereco(Req r) {
		Cliente c = cliente(r);
		c.enderecos.remove(endereco(c, r.i("enderecoid", 0)));
		return enderecos(c);
	}

	static <T> List<T> lista(Map<String, List<T>> m, Cliente c) {
		List<T> l = m.get(c.clienteid);
		if (l == null)
			m.put(c.clienteid, l = new ArrayList<T>());
		return l;
	}

	static Object favoritos(Req r) {
		return obj("favoritos", Catalogo.page(lista(FAVORITOS, cliente(r)), r.i("rpp", 0), r.i("pagina", 1)));
	}

	static Object novoFavorito(Req r) {
		Cliente c = cliente(r);
		String nome = r.p("favoritoNome");
		if (nome == null || nome.trim().isEmpty())
			throw new ApiError(400, "Dê um nome ao favorito");
		String id = String.valueOf(++seq);
		Object filtros = r.field("filtros") == null ? null : GSON.fromJson(r.field("filtros"), List.class);
		lista(FAVORITOS, c).add(obj("query", r.p("query"), "favoritonome", nome.trim(), "favoritoid", id, "colecaoid", r.p("colecaoId"),
				"fabricanteid", r.p("fabricanteId"), "lojistaid", r.p("lojistaId"), "ordenacao", r.p("ordenacao"),
				"ordenacaocolecao", r.p("ordenacaoColecao"), "ordenacaolojistafabricante", r.p("ordenacaoLojistaFabricante"),
				"filtros", filtros));
		return obj("id", id);
	}

	static Object excluirFavorito(Req r) {
		String id = r.need("id");
		for (Map<String, Object> f : lista(FAVORITOS, cliente(r)))
			if (id.equals(f.get("favoritoid"))) {
				lista(FAVORITOS, cliente(r)).remove(f);
				return obj("id", id);
			}
		throw new ApiError(404, "Favorito não encontrado");
	}

	static Object desejos(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (String sku : lista(DESEJOS, cliente(r))) {
			Produto p = Dados.produtoDoSku(sku);
			out.add(obj("sku", sku, "titulo", p.nome + " - " + Dados.sku(sku).nome, "imagemurl", r.img(p.imagens.get(0)),
					"review", String.valueOf(Dados.media(p.produtoid))));
		}
		return obj("total", out.size(), "valores", Catalogo.page(out, r.i("rpp", 0), r.i("pagina", 1)));
	}

	static Object novoDesejo(Req r) {
		Cliente c = cliente(r);
		String sku = r.need("sku");
		if (Dados.sku(sku) == null)
			throw new ApiError(404, "Produto não encontrado");
		boolean ja = lista(DESEJOS, c).contains(sku);
		if (!ja)
			lista(DESEJOS, c).add(0, sku);
		return obj("alreadycreated", ja);
	}

	static Object excluirDesejo(Req r) {
		if (!lista(DESEJOS, cliente(r)).remove(r.need("sku")))
			throw new ApiError(404, "Produto não está na lista de desejos");
		return desejos(r);
	}

	static void notificar(Cliente c, Notificacao n) {
		c.notificacoes.add(0, n);
		NAO_LIDAS.put(c.clienteid, NAO_LIDAS.get(c.clienteid) + 1);
	}

	static Object notificacoes(Cliente c) {
		List<Object> out = new ArrayList<Object>();
		for (Notificacao n : c.notificacoes)
			out.add(obj("title", n.title, "text", n.text, "badge", n.badge, "pedidoid", n.pedidoid, "clienteid", Integer.parseInt(c.clienteid),
					"createdbyadmin", n.pedidoid == null, "datereceived", n.datereceived, "sku", n.sku, "query", n.query,
					"colecaoid", n.colecaoid, "departamentoid", n.departamentoid));
		return obj("total", out.size(), "totalunread", NAO_LIDAS.get(c.clienteid), "notifications", out);
	}

	/** Reads the settings; a POST sets the flags it carries. */
	static Object config(Cliente c, Req r) {
		boolean[] cfg = CONFIG.get(c.clienteid);
		if (cfg == null)
			CONFIG.put(c.clienteid, cfg = new boolean[] { true, true });
		if (r.p("ispedidoenabled") != null)
			cfg[0] = Boolean.parseBoolean(r.p("ispedidoenabled"));
		if (r.p("isdesejosenabled") != null)
			cfg[1] = Boolean.parseBoolean(r.p("isdesejosenabled"));
		return obj("ispedidoenabled", cfg[0], "isdesejosenabled", cfg[1]);
	}

	static Object novoDispositivo(Req r) {
		String id = r.need("deviceid");
		Cliente c = clienteOuNulo(r);
		DISPOSITIVOS.put(id, obj("deviceid", id, "devicetype", r.p("devicetype"), "clienteid", c == null ? null : c.clienteid,
				"plataformaid", r.p("plataformaid"), "metrics", r.field("metrics") == null ? null : GSON.fromJson(r.field("metrics"), Map.class),
				"settings", r.field("settings") == null ? null : GSON.fromJson(r.field("settings"), Map.class)));
		return DISPOSITIVOS.get(id);
	}

	/** A registered device (deviceid, devicetype, clienteid, ...), or null. */
	public static Map<String, Object> dispositivo(String id) {
		return DISPOSITIVOS.get(id);
	}

	/** Unlinks the device from the client; it stays registered. */
	static Object removerDispositivo(Req r) {
		cliente(r);
		Map<String, Object> d = DISPOSITIVOS.get(r.need("deviceid"));
		if (d == null)
			throw new ApiError(404, "Dispositivo não registrado");
		d.put("clienteid", null);
		return d;
	}
}
