// Stand-in for the Geotrigger API and its portal, on the store API stand-in's server. It registers
// devices (POST /sharing/oauth2/registerDevice), refreshes their tokens (/sharing/oauth2/token),
// keeps their GCM token (/portalette/oauth2/apps/{client}/devices/{device}/update), their tags
// (/geotrigger/device/update) and the locations they upload (/geotrigger/location/update).
// Geotrigger API calls need the device's access token; errors come inside a 200 body, as the SDK reads them.
package storeapi;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeotriggerStandIn {
	private static final Pattern PORTALETTE_UPDATE = Pattern.compile("/portalette/oauth2/apps/([^/]+)/devices/([^/]+)/update");

	/** One registered device and what it sent. */
	public static class Device {
		public final String deviceId = UUID.randomUUID().toString().replace("-", "");
		public final String clientId;
		public String accessToken, refreshToken, gcmRegistrationId;
		public final List<String> tags = new ArrayList<String>();
		public final List<String> locations = new ArrayList<String>();

		Device(String clientId) {
			this.clientId = clientId;
			tags.add("device:" + deviceId);
		}
	}

	static final Map<String, Device> DEVICES = new LinkedHashMap<String, Device>();

	public static void register(HttpServer server) {
		synchronized (DEVICES) {
			DEVICES.clear();
		}
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				StoreApiServer.Req r = new StoreApiServer.Req(ex);
				Object out;
				synchronized (DEVICES) {
					out = answer(r);
				}
				int status = out == null ? 404 : 200;
				String body = StoreApiServer.GSON.toJson(out == null ? error(404, "Unknown path " + r.path) : out);
				StoreApiServer.send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			}
		};
		server.createContext("/sharing/", handler);
		server.createContext("/portalette/", handler);
		server.createContext("/geotrigger/", handler);
	}

	/** The registered devices, oldest first. */
	public static List<Device> devices() {
		synchronized (DEVICES) {
			return new ArrayList<Device>(DEVICES.values());
		}
	}

	private static Object answer(StoreApiServer.Req r) {
		if (r.path.equals("/sharing/oauth2/registerDevice")) {
			Device d = new Device(r.need("client_id"));
			DEVICES.put(d.deviceId, d);
			return StoreApiServer.obj("device", view(d), "deviceToken", newTokens(d));
		}
		if (r.path.equals("/sharing/oauth2/token")) {
			for (Device d : DEVICES.values()) {
				if (d.refreshToken.equals(r.p("refresh_token"))) {
					return newTokens(d);
				}
			}
			return error(400, "Invalid refresh_token");
		}
		Matcher m = PORTALETTE_UPDATE.matcher(r.path);
		if (m.matches()) {
			Device d = DEVICES.get(m.group(2));
			if (d == null || !d.accessToken.equals(r.p("token"))) {
				return error(498, "Invalid token");
			}
			d.gcmRegistrationId = r.p("gcmRegistrationId");
			return StoreApiServer.obj("device", view(d));
		}
		if (!r.path.startsWith("/geotrigger/")) {
			return null;
		}
		Device d = null;
		for (Device each : DEVICES.values()) {
			if (("Bearer " + each.accessToken).equals(r.header("Authorization"))) {
				d = each;
			}
		}
		if (d == null) {
			return error(498, "Invalid token");
		}
		if (r.path.equals("/geotrigger/device/update")) {
			for (String tag : r.all("addTags")) {
				if (!d.tags.contains(tag)) {
					d.tags.add(tag);
				}
			}
			return StoreApiServer.obj("devices", Arrays.asList(view(d)));
		}
		if (r.path.equals("/geotrigger/location/update")) {
			JsonElement locations = r.field("locations");
			if (locations != null && locations.isJsonArray()) {
				for (JsonElement location : locations.getAsJsonArray()) {
					d.locations.add(location.toString());
				}
			}
			return StoreApiServer.obj("locations", d.locations.size());
		}
		return null;
	}

	private static Map<String, Object> newTokens(Device d) {
		d.accessToken = UUID.randomUUID().toString();
		d.refreshToken = UUID.randomUUID().toString();
		return StoreApiServer.obj("access_token", d.accessToken, "expires_in", 1800, "refresh_token", d.refreshToken);
	}

	private static Map<String, Object> view(Device d) {
		return StoreApiServer.obj("deviceId", d.deviceId, "client_id", d.clientId, "tags", d.tags);
	}

	private static Map<String, Object> error(int code, String message) {
		return StoreApiServer.obj("error", StoreApiServer.obj("code", code, "message", message));
	}
}
