// Stand-in for the store's REST API: a JDK HttpServer on 127.0.0.1 that answers every path the
// models library's providers call, computed from catalogo.json and the state kept here.
package storeapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts and stops the server and routes each "METHOD /path" to its handler. Handlers get a
 * {@link Req} and return an object that is written as JSON, or throw {@link ApiError}.
 */
public class StoreApiServer {

	/** The one place the port is set. */
	public static final int PORT = 18080;
	public static final String HOST = "127.0.0.1";
	static final String DIR = "stubs/server/storeapi/";
	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private static HttpServer server;
	private static ExecutorService executor;
	private static final Map<String, Route> ROUTES = new HashMap<String, Route>();

	public interface Route {
		Object handle(Req r) throws Exception;
	}

	static void on(String methodAndPath, Route route) {
		ROUTES.put(methodAndPath, route);
	}

	public static synchronized int start() {
		return start(PORT);
	}

	/** Starts once; later calls return the port already in use. Port 0 picks a free one. */
	public static synchronized int start(int port) {
		if (server != null)
			return port();
		try {
			server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("Store API stand-in cannot listen on " + HOST + ":" + port, e);
		}
		Dados.load();
		reset();
		ROUTES.clear();
		Catalogo.register();
		Conta.register();
		Carrinho.register();
		// Contexts: the store API answers "/" and "/img/"; other stand-ins add their own here.
		server.createContext("/", new StoreHandler());
		server.createContext("/img/", new ImageHandler());
		GeotriggerStandIn.register(server);
		TqStandIn.register(server);
		executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "store-api");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		return port();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public static synchronized int port() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	public static String baseUrl() {
		return "http://" + HOST + ":" + port();
	}

	/** Drops clients made by sign-up, sessions, carts, orders and everything else kept. */
	public static synchronized void reset() {
		Catalogo.reset();
		Conta.reset();
		Carrinho.reset();
	}

	/** Runs the stand-in alone until the process is stopped. */
	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("Store API stand-in on " + baseUrl() + " (port " + port + ")");
		Thread.currentThread().join();
	}

	/** A failed request: the app reads "mensagem" of the body as the error text. */
	public static class ApiError extends RuntimeException {
		final int status;

		public ApiError(int status, String mensagem) {
			super(mensagem);
			this.status = status;
		}
	}

	/** One request: method, normalised path, params from query and form body, JSON body, headers. */
	public static class Req {
		public final String method;
		public final String path;
		public final String base;
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		final HttpExchange ex;
		JsonObject json;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod();
			String p = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
			base = "http://" + ex.getRequestHeaders().getFirst("Host");
			parseForm(ex.getRequestURI().getRawQuery());
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (body.startsWith("{")) {
				JsonElement e = JsonParser.parseString(body);
				json = e.isJsonObject() ? e.getAsJsonObject() : null;
			} else if (type.contains("x-www-form-urlencoded") || body.contains("=")) {
				parseForm(body);
			}
		}

		/** Keys like "skus[]" or "ids[0]" are read under their name without the brackets. */
		private void parseForm(String s) throws IOException {
			if (s == null || s.isEmpty())
				return;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
				String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
				int b = k.indexOf('[');
				if (b > 0)
					k = k.substring(0, b);
				List<String> l = params.get(k.toLowerCase());
				if (l == null)
					params.put(k.toLowerCase(), l = new ArrayList<String>());
				l.add(v);
			}
		}

		/** A param (case-insensitive), else the JSON body field of that name, else null. */
		public String p(String name) {
			List<String> l = params.get(name.toLowerCase());
			if (l != null && !l.isEmpty())
				return l.get(0);
			JsonElement e = field(name);
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		/** Every value of a param, or of a JSON array field, or an empty list. */
		public List<String> all(String name) {
			List<String> l = params.get(name.toLowerCase());
			if (l != null)
				return l;
			l = new ArrayList<String>();
			JsonElement e = field(name);
			if (e != null && e.isJsonArray())
				for (JsonElement x : e.getAsJsonArray())
					l.add(x.getAsString());
			else if (e != null && e.isJsonPrimitive())
				l.add(e.getAsString());
			return l;
		}

		public int i(String name, int def) {
			String v = p(name);
			try {
				return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public double d(String name, double def) {
			String v = p(name);
			try {
				return v == null || v.isEmpty() ? def : Double.parseDouble(v.replace(',', '.'));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** A JSON body field by name, ignoring case. */
		public JsonElement field(String name) {
			if (json == null)
				return null;
			for (Map.Entry<String, JsonElement> en : json.entrySet())
				if (en.getKey().equalsIgnoreCase(name))
					return en.getValue();
			return null;
		}

		public String header(String name) {
			String v = ex.getRequestHeaders().getFirst(name);
			return v == null || v.isEmpty() ? null : v;
		}

		/** The value of a param that must be there. */
		public String need(String name) {
			String v = p(name);
			if (v == null || v.trim().isEmpty())
				throw new ApiError(400, "Parâmetro obrigatório ausente: " + name);
			return v.trim();
		}

		/** An image path of the data made absolute on this server. */
		public String img(String path) {
			return path == null ? null : base + path;
		}
	}

	/** Builds a JSON object from alternating keys and values. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}

	static class StoreHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			int status = 200;
			Object out;
			try {
				Req r = new Req(ex);
				Route route = ROUTES.get(r.method + " " + r.path);
				if (route == null)
					throw new ApiError(404, "Caminho desconhecido: " + r.method + " " + r.path);
				synchronized (StoreApiServer.class) {
					out = route.handle(r);
				}
			} catch (ApiError e) {
				status = e.status;
				out = obj("mensagem", e.getMessage());
			} catch (Exception e) {
				status = 500;
				out = obj("mensagem", "Erro interno: " + e);
			}
			send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Every image URL of the data gets the same plain placeholder picture. */
	static class ImageHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			readAll(ex.getRequestBody());
			send(ex, 200, "image/png", Files.readAllBytes(Paths.get(DIR + "placeholder.png")));
		}
	}
}
