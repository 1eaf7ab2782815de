/*
 * Stand-in for the app's backend, which is not available: a small HTTP server on loopback. It
 * answers the backend API under /hc/api/, the Weibo calls users/show.json and revokeoauth2 and
 * the QQ call get_user_info, all from its data file (backend/backend.json on the class path,
 * where a value starting with "/" is a path on this server), and serves the images, pages and
 * APK file that the data names. Settings, Java system properties read at each request:
 * backend.banner (which banner of the data file to answer, default 0), backend.winChance and
 * backend.appVersion (in place of the data file's win_chance and version).
 */
package com.cyroto.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	private final HttpServer mServer;
	private final String mBaseURL;
	private final JSONObject mData;

	private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
	private final Map<String, String> mUidByKey = new HashMap<String, String>();
	private final Map<String, Integer> mWonPrize = new HashMap<String, Integer>();
	private final Set<String> mRevokedTokens = new HashSet<String>();
	private final Random mRandom = new Random();
	private int mNextUid = 10001;

	public BackendServer() throws IOException, JSONException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mBaseURL = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
		mData = (JSONObject) withBase(new JSONObject(new String(read("backend.json"), "UTF-8")));
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String getBaseURL() {
		return mBaseURL;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		try {
			if (path.startsWith("/hc/api/")) {
				answer(exchange, api(path.substring("/hc/api/".length()), query));
			} else if (path.equals("/2/users/show.json")) {
				answer(exchange, weiboUser(query));
			} else if (path.equals("/oauth2/revokeoauth2")) {
				answer(exchange, weiboRevoke(query));
			} else if (path.equals("/user/get_user_info")) {
				answer(exchange, qqUser(query));
			} else {
				byte[] body = read(path.substring(1));
				send(exchange, body == null ? 404 : 200, contentType(path), body == null ? new byte[0] : body);
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
		}
	}

	private JSONObject api(String action, Map<String, String> q) throws JSONException {
		switch (action) {
		case "wzf_banner/get_banner":
			return ok(mData.getJSONArray("banners").getJSONObject(Integer.parseInt(System.getProperty("backend.banner", "0"))));
		case "wzf_lists/list_videos":
			return ok(page(mData.getJSONArray("videos"), "video_ts", q));
		case "wzf_lists/list_shots":
			return ok(page(mData.getJSONArray("shots"), "shots_ts", q));
		case "wzf_user/register":
			return register(q.get("from"), q.get("key"), q.get("nickname"), q.get("iconURL"));
		case "wzf_user/set_user_info":
			return setUserInfo(q.get("uid"), q.get("mobile"), q.get("email"));
		case "wzf_draw_prize/draw_prize":
			return drawPrize(q.get("uid"));
		case "wzf_draw_prize/confirm_awards":
			return confirmAwards(q.get("uid"), q.get("prize_id"));
		case "wzf_app/get_latest_version":
			JSONObject app = mData.getJSONObject("app");
			return ok(new JSONObject().put("version", System.getProperty("backend.appVersion", app.getString("version")))
					.put("url", app.getString("url")));
		default:
			return error(404, "unknown action " + action);
		}
	}

	/** The items of the asked gid, newest first, older than lastts unless it is 0, at most count. */
	private JSONArray page(JSONArray items, String tsKey, Map<String, String> q) throws JSONException {
		long lastTs = Long.parseLong(q.getOrDefault("lastts", "0"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString("gid").equals(q.get("gid")) && (lastTs == 0 || item.getLong(tsKey) < lastTs)) {
				found.add(item);
			}
		}
		found.sort((a, b) -> Long.compare(b.optLong(tsKey), a.optLong(tsKey)));
		return new JSONArray(found.subList(0, Math.min(found.size(), Integer.parseInt(q.getOrDefault("count", "10")))));
	}

	private JSONObject register(String from, String key, String nickname, String iconURL) throws JSONException {
		if (isEmpty(from) || isEmpty(nickname)) {
			return error(1, "from and nickname are required");
		}
		String uid = mUidByKey.get(from + "/" + key);
		if (uid == null) {
			uid = String.valueOf(mNextUid++);
			mUidByKey.put(from + "/" + key, uid);
			mUsers.put(uid, new JSONObject().put("uid", uid).put("unickname", nickname).put("unickurl", iconURL)
					.put("utype", 0).put("user_from", from));
		}
		return ok(mUsers.get(uid));
	}

	private JSONObject setUserInfo(String uid, String mobile, String email) throws JSONException {
		if (!mUsers.containsKey(uid) || isEmpty(mobile) || isEmpty(email)) {
			return error(1, "unknown user or missing contact details");
		}
		mUsers.get(uid).put("mobile", mobile).put("email", email);
		return ok(null);
	}

	private JSONObject drawPrize(String uid) throws JSONException {
		if (!mUsers.containsKey(uid)) {
			return error(2, "unknown user");
		}
		double winChance = Double.parseDouble(System.getProperty("backend.winChance", mData.getString("win_chance")));
		if (mRandom.nextDouble() >= winChance) {
			return ok(new JSONObject().put("iswin", 0));
		}
		JSONArray prizes = mData.getJSONArray("prizes");
		JSONObject prize = new JSONObject(prizes.getJSONObject(mRandom.nextInt(prizes.length())).toString());
		mWonPrize.put(uid, prize.getInt("prize_id"));
		return ok(prize.put("iswin", 1));
	}

	private JSONObject confirmAwards(String uid, String prizeId) throws JSONException {
		Integer won = mWonPrize.get(uid);
		if (won == null || !won.toString().equals(prizeId) || !mUsers.get(uid).has("email")) {
			return error(3, "no such prize to confirm");
		}
		// a prize is confirmed once
		mWonPrize.remove(uid);
		return ok(null);
	}

	private JSONObject weiboUser(Map<String, String> q) throws JSONException {
		JSONObject user = find("weibo_users", "uid", q.get("uid"), q.get("access_token"));
		if (user == null) {
			return weiboError("/2/users/show.json");
		}
		return new JSONObject().put("id", user.getString("uid")).put("screen_name", user.getString("screen_name"))
				.put("profile_image_url", user.getString("profile_image_url"));
	}

	private JSONObject weiboRevoke(Map<String, String> q) throws JSONException {
		if (find("weibo_users", null, null, q.get("access_token")) == null) {
			return weiboError("/oauth2/revokeoauth2");
		}
		mRevokedTokens.add(q.get("access_token"));
		return new JSONObject().put("result", "true");
	}

	private JSONObject qqUser(Map<String, String> q) throws JSONException {
		JSONObject user = find("qq_users", "openid", q.get("openid"), q.get("access_token"));
		if (user == null) {
			return new JSONObject().put("ret", 100016).put("msg", "access token check failed");
		}
		return new JSONObject().put("ret", 0).put("msg", "").put("nickname", user.getString("nickname"))
				.put("figureurl_qq_1", user.getString("figureurl_qq_1"));
	}

	/** A user of the data file holding this token, not revoked, and this id unless idKey is null. */
	private JSONObject find(String table, String idKey, String id, String token) throws JSONException {
		JSONArray users = mData.getJSONArray(table);
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("token").equals(token) && !mRevokedTokens.contains(token)
					&& (idKey == null || user.getString(idKey).equals(id))) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject weiboError(String request) throws JSONException {
		return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332).put("request", request);
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("status", 0).put("error_msg", "").put("data", data == null ? JSONObject.NULL : data);
	}

	private static JSONObject error(int status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("error_msg", message);
	}

	/** Turns each string that starts with "/" into an address on this server. */
	private Object withBase(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				object.put(key, withBase(object.get(key)));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				array.put(i, withBase(array.get(i)));
			}
		} else if (value instanceof String && ((String) value).startsWith("/")) {
			return mBaseURL + ((String) value).substring(1);
		}
		return value;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		} else if (path.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		return "application/vnd.android.package-archive";
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/" + name);
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int len; (len = in.read(buffer)) != -1;) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
