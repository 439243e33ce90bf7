// Stand-in for the TQ push/analytics server (the app's SA_APP_HOST, "<server>/tq"), on the store API
// stand-in's server. It keeps every request the SDK sends (GET /tq/i: sessions, events, locations,
// device tokens; /tq/campaigns/i: opened pushes) and answers /tq/campaigns/o (get_content) with the
// content stored for that push id by POST /tq/campaigns/content?pid=ID, body e.g. {"html":"..."}.
package storeapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TqStandIn {
	static final List<Map<String, String>> REQUESTS = new ArrayList<Map<String, String>>();
	static final Map<String, JsonObject> CONTENT = new HashMap<String, JsonObject>();

	public static void register(HttpServer server) {
		synchronized (REQUESTS) {
			REQUESTS.clear();
			CONTENT.clear();
		}
		server.createContext("/tq/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				StoreApiServer.Req r = new StoreApiServer.Req(ex);
				Object out;
				synchronized (REQUESTS) {
					out = answer(r);
				}
				StoreApiServer.send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** The kept requests whose "method" parameter is the one named, oldest first: path and parameters. */
	public static List<Map<String, String>> requests(String method) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (REQUESTS) {
			for (Map<String, String> request : REQUESTS) {
				if (method.equals(request.get("method"))) {
					found.add(request);
				}
			}
		}
		return found;
	}

	private static Object answer(StoreApiServer.Req r) {
		if (r.method.equals("POST") && r.path.equals("/tq/campaigns/content")) {
			CONTENT.put(r.need("pid"), r.json);
			return "{\"result\":\"Success\"}";
		}
		Map<String, String> request = new LinkedHashMap<String, String>();
		request.put("path", r.path);
		for (Map.Entry<String, List<String>> param : r.params.entrySet()) {
			request.put(param.getKey(), param.getValue().get(0));
		}
		REQUESTS.add(request);
		if (r.path.equals("/tq/campaigns/o")) {
			JsonArray found = new JsonArray();
			JsonObject content = CONTENT.get(r.p("pid"));
			if (content != null) {
				JsonObject message = new JsonObject();
				message.addProperty("pid", r.p("pid"));
				message.add("content", content);
				found.add(message);
			}
			return found;
		}
		return "{\"result\":\"Success\"}";
	}
}
