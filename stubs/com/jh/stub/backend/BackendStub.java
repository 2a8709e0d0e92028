// Stands in for the back-end web services (JSON over HTTP) of the app: owner type, share record,
// upload, topics, squares, scenes, nearby users, square history, red-packet service, gold, user
// info, user status, preferences and the online message. Answers are computed from
// /backend-data.json and from what was posted.
package com.jh.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendStub implements HttpHandler {

	private final Gson gson = new Gson();
	private final JsonObject data;
	private final HttpServer server;
	// squareId -> members (starts from the data file, grows with JoinSquare)
	private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
	// userId + "|" + msgId of red packets already credited
	private final Set<String> credited = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, List<String>> posted = new HashMap<String, List<String>>();

	private BackendStub() throws IOException {
		InputStream in = BackendStub.class.getResourceAsStream("/backend-data.json");
		data = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		in.close();
		for (JsonElement e : data.getAsJsonArray("squares")) {
			Set<String> set = new HashSet<String>();
			for (JsonElement m : e.getAsJsonObject().getAsJsonArray("members")) {
				set.add(m.getAsString());
			}
			members.put(str(e, "squareId"), set);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Loads the data file and listens on 127.0.0.1 at a free port. */
	public static BackendStub start() throws IOException {
		return new BackendStub();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The bodies posted so far to a service method, oldest first. */
	public synchronized List<String> posted(String method) {
		List<String> list = posted.get(method);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start().getAddress());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = read(ex.getRequestBody());
		if ("GET".equals(ex.getRequestMethod())) {
			byte[] file = files.get(path);
			send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
			return;
		}
		if ("Upload".equals(method)) {
			String query = ex.getRequestURI().getRawQuery();
			String name = URLDecoder.decode(query.substring(query.indexOf("fileName=") + 9), "UTF-8");
			String file = "/files/" + (files.size() + 1) + "/" + name.replaceAll("[^\\w.-]", "_");
			files.put(file, body);
			send(ex, 200, (getAddress() + file).getBytes("UTF-8"));
			return;
		}
		String text = new String(body, "UTF-8");
		if (!posted.containsKey(method)) {
			posted.put(method, new ArrayList<String>());
		}
		posted.get(method).add(text);
		Object answer;
		try {
			JsonObject req = JsonParser.parseString(text).getAsJsonObject();
			answer = answer(method, req.has("dto") ? req.getAsJsonObject("dto") : req);
		} catch (RuntimeException e) {
			send(ex, 400, String.valueOf(e).getBytes("UTF-8"));
			return;
		}
		if (answer == null) {
			send(ex, 404, ("no answer for " + method).getBytes("UTF-8"));
		} else {
			send(ex, 200, gson.toJson(answer).getBytes("UTF-8"));
		}
	}

	private Object answer(String method, JsonObject req) {
		JsonObject user = find("users", "userid", str(req, "userId"));
		if ("GetAppOwnerType".equals(method)) {
			JsonObject app = find("apps", "appId", str(req, "appId"));
			return app == null ? null : pick(app, "OwnerType", "OwnerId", "CreatorId");
		} else if ("AddPicFromUrl".equals(method)) {
			// 记下一条分享：须有应用与分享内容
			JsonObject r = new JsonObject();
			boolean ok = !str(req, "AppId").isEmpty() && !(str(req, "ShareUrl") + str(req, "Content")).isEmpty();
			r.addProperty("IsSuccess", ok);
			r.addProperty("Id", ok ? "share-" + posted.get(method).size() : "");
			return r;
		} else if ("GetAllFromTopic".equals(method)) {
			JsonArray list = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("squares")) {
				JsonObject s = e.getAsJsonObject(), t = new JsonObject();
				if (str(s, "squareAppId").equals(str(req, "appId"))) {
					t.addProperty("appId", str(s, "squareAppId"));
					t.addProperty("id", str(s, "squareId"));
					t.addProperty("name", str(s, "squareName"));
					t.addProperty("icon", str(s, "headUrl"));
					t.addProperty("wel", str(s, "welcome"));
					list.add(t);
				}
			}
			return list;
		} else if ("GetAllSquare".equals(method)) {
			JsonArray list = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("squares")) {
				JsonObject s = e.getAsJsonObject();
				if (str(s, "squareAppId").equals(str(req, "appId")) && members.get(str(s, "squareId")).contains(str(req, "userId"))) {
					list.add(pick(s, "squareId", "squareAppId", "squareName", "headUrl", "welcome", "description"));
				}
			}
			return list;
		} else if ("JoinSquare".equals(method)) {
			Set<String> set = members.get(str(req, "squareId"));
			if (set == null) {
				return null;
			}
			set.add(str(req, "userId"));
			JsonObject r = new JsonObject();
			r.addProperty("IsSuccess", true);
			r.addProperty("Members", set.size());
			return r;
		} else if ("GetScenes".equals(method)) {
			JsonArray list = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("scenes")) {
				if (str(e, "appId").equals(str(req, "appId"))) {
					list.add(pick(e.getAsJsonObject(), "sceneType", "sceneName"));
				}
			}
			return list;
		} else if ("GetNearUUser".equals(method)) {
			return nearby(req);
		} else if ("GetSquareHistoryChat".equals(method)) {
			return history(req);
		} else if ("ReqADService".equals(method)) {
			JsonObject found = null;
			for (JsonElement e : data.getAsJsonArray("serviceContacts")) {
				if (str(e, "businessId").equals(str(req, "businessId"))
						&& (found == null || str(e, "userid").equals(str(req, "employeeId")))) {
					found = e.getAsJsonObject();
				}
			}
			return found == null ? null : pick(found, "userid", "name", "url", "userAppId");
		} else if ("GoldSubLedger".equals(method)) {
			JsonElement gold = data.getAsJsonObject("gold").get(str(req, "msgId"));
			// 每个用户每条红包只分一次金币
			return gold == null || !credited.add(str(req, "userId") + "|" + str(req, "msgId")) ? 0 : gold.getAsInt();
		} else if ("GetUserInfo".equals(method)) {
			return user == null ? null : pick(user, "userid", "name", "url", "sex", "location");
		} else if ("GetUserStatus".equals(method)) {
			JsonObject r = new JsonObject();
			r.addProperty("StatusCode", user == null ? 0 : user.get("statusCode").getAsInt());
			r.addProperty("SceneType", user == null ? "" : str(user, "sceneType"));
			return r;
		} else if ("GetUserPreferences".equals(method)) {
			return user == null ? new JsonArray() : user.get("preferences");
		} else if ("SendMsgToAppOwner".equals(method)) {
			JsonObject app = find("apps", "appId", str(req, "appId"));
			if (app == null) {
				return null;
			}
			JsonObject r = new JsonObject();
			r.addProperty("IsSuccess", true);
			r.addProperty("ToUserId", str(app, "CreatorId"));
			r.addProperty("Message", (user == null ? str(req, "userId") : str(user, "name")) + ": " + str(req, "message"));
			return r;
		}
		return null;
	}

	/** Users of the app other than the asker, nearest first, with the distance in metres. */
	private JsonArray nearby(JsonObject req) {
		final double lng = req.get("lx").getAsDouble(), lat = req.get("ly").getAsDouble();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (str(u, "userid").equals(str(req, "uId"))) {
				// 记住提问者的位置，别人再查时可见
				u.addProperty("latitude", lat);
				u.addProperty("longitude", lng);
			} else if (str(u, "userAppId").equals(str(req, "appId"))) {
				JsonObject c = pick(u, "userid", "name", "url", "sex", "location", "userAppId", "latitude", "longitude");
				// 客服带自己的场景，其他附近的人属于本应用，场景即应用 id
				c.addProperty("sceneType", str(u, "sceneType").isEmpty() ? str(u, "userAppId") : str(u, "sceneType"));
				c.addProperty("distance", (int) Math.round(distance(lat, lng,
						u.get("latitude").getAsDouble(), u.get("longitude").getAsDouble())));
				found.add(c);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return a.get("distance").getAsInt() - b.get("distance").getAsInt();
			}
		});
		JsonArray list = new JsonArray();
		for (JsonObject c : found) {
			list.add(c);
		}
		return list;
	}

	/** Haversine distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A page of a square's chat, oldest first: the newest pageCount messages older than msgId ("" = newest). */
	private JsonArray history(JsonObject req) {
		String before = str(req, "msgId");
		List<JsonObject> older = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("history")) {
			JsonObject m = e.getAsJsonObject();
			if (str(m, "squareId").equals(str(req, "squareId"))
					&& (before.isEmpty() || Long.parseLong(str(m, "msgId")) < Long.parseLong(before))) {
				older.add(m);
			}
		}
		Collections.sort(older, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(Long.parseLong(str(a, "msgId")), Long.parseLong(str(b, "msgId")));
			}
		});
		JsonArray list = new JsonArray();
		for (JsonObject m : older.subList(Math.max(0, older.size() - req.get("pageCount").getAsInt()), older.size())) {
			list.add(m);
		}
		return list;
	}

	private JsonObject find(String table, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(table)) {
			if (str(e, key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			if (from.has(k)) {
				r.add(k, from.get(k));
			}
		}
		return r;
	}

	private static String str(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
