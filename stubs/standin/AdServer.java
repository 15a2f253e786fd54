/*
 * Stand-in: a plain stand-in for the offer wall's ad server (http://ads.example:80/sv4/...), which
 * the wall SDK com.jp.wall talks to. It is not the real ad service: it answers from the products
 * and ads of stubs/adserver.json and keeps in memory what it is told, per product, user (param0)
 * and device (deviceId). Requests and answers use the SDK's scheme: DES/ECB/PKCS5Padding with the
 * data file's 8-byte key, Base64, URL-encoding.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer implements HttpHandler {
	private static HttpServer host;

	private final SecretKeySpec key;
	private final Map<String, JSONObject> products = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> ads = new LinkedHashMap<String, JSONObject>();
	/** "productId|deviceId" of the registered devices. */
	private final Set<String> registered = new HashSet<String>();
	/** deviceId → the installed list that rda.ads was given. */
	private final Map<String, JSONArray> installed = new HashMap<String, JSONArray>();
	/** "productId|param0" → balance. */
	private final Map<String, Integer> scores = new HashMap<String, Integer>();
	/** "productId|param0|adId" → the last report of the ad: stp1, stp2 or sign. */
	private final Map<String, String> steps = new HashMap<String, String>();

	private AdServer(JSONObject data) throws JSONException {
		key = new SecretKeySpec(data.getString("key").getBytes(StandardCharsets.UTF_8), "DES");
		JSONArray list = data.getJSONArray("products");
		for (int i = 0; i < list.length(); i++) {
			products.put(list.getJSONObject(i).getString("productId"), list.getJSONObject(i));
		}
		list = data.getJSONArray("ads");
		for (int i = 0; i < list.length(); i++) {
			ads.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		}
	}

	/** Adds "/sv4/" to the shared host, once per host: a new host starts with fresh state. */
	public static synchronized void start() throws IOException {
		HttpServer server = StubHost.get();
		if (server == host) {
			return;
		}
		String file = "stubs/adserver.json";
		try {
			server.createContext("/sv4/", new AdServer(new JSONObject(
					new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))));
		} catch (JSONException e) {
			throw new IOException("bad data file " + file, e);
		}
		host = server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/sv4/".length());
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/sv4/";
			String id = path.replaceAll("^\\w+/|\\.\\w+$", "");
			if (path.startsWith("icon/") && ads.containsKey(id)) {
				send(ex, 200, "image/png", icon(ads.get(id)));
			} else if (path.startsWith("apk/") && ads.containsKey(id)) {
				sendApk(ex, apk(ads.get(id)));
			} else if (path.equals("showwall.mydo")) {
				String query = ex.getRequestURI().getRawQuery();
				String page;
				synchronized (this) {
					page = wall(params(query == null ? "" : query.replaceFirst("^req=", "")), base);
				}
				send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
						(page == null ? "未知产品" : page).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".ads")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JSONObject q = null;
				try {
					q = params(body);
				} catch (Exception e) {
					// not the SDK's DES text: answered below with code 10000
				}
				JSONObject answer;
				synchronized (this) {
					answer = q == null ? error(10000, "请求无法解密") : answer(path.substring(0, path.length() - 4), q, base);
				}
				if (answer == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "text/plain", des(Cipher.ENCRYPT_MODE,
							answer.toString().getBytes(StandardCharsets.UTF_8)));
				}
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The JSON answer of one API request, or null for an unknown one. */
	private JSONObject answer(String name, JSONObject q, String base) throws Exception {
		if (!name.matches("reg|queryappconf|rda|queryjifeng|addjifeng|datasource|qmc|run|stp1|stp2|sign")) {
			return null;
		}
		String productId = q.optString("productId");
		JSONObject product = products.get(productId);
		if (product == null) {
			return error(20001, "未知产品");
		}
		String device = q.optString("deviceId");
		String user = productId + "|" + q.optString("param0");
		if (name.equals("reg")) {
			registered.add(productId + "|" + device);
			return ok();
		}
		if (!registered.contains(productId + "|" + device)) {
			return error(20004, "设备未注册");
		}
		int score = scores.containsKey(user) ? scores.get(user) : product.optInt("newUserScore");
		if (name.equals("queryappconf")) {
			JSONObject info = new JSONObject(product.toString());
			info.remove("productId");
			info.remove("secret");
			info.remove("newUserScore");
			return ok().put("productInfo", info.put("currentScore", score));
		} else if (name.equals("rda")) {
			installed.put(device, q.optJSONArray("installedList"));
			return ok();
		} else if (name.equals("queryjifeng")) {
			return ok().put("score", score);
		} else if (name.equals("addjifeng")) {
			int balance = score + q.optInt("score");
			if (balance < 0) {
				return error(20003, "积分不足");
			}
			scores.put(user, balance);
			return ok().put("cpaAppScore", new JSONObject().put("score", balance));
		} else if (name.equals("datasource")) {
			JSONArray list = new JSONArray();
			for (JSONObject ad : ads.values()) {
				if (list.length() < q.optInt("adcount", 20)) {
					list.put(miniAd(ad, base));
				}
			}
			return ok().put("miniAd", list);
		}
		JSONObject ad = findAd(q);
		if (ad == null) {
			return error(20002, "未知广告");
		}
		String id = ad.getString("id");
		if (name.equals("qmc")) {
			return ok().put("name", ad.getString("name")).put("packageName", ad.getString("package"))
					.put("downUrl", base + "apk/" + id + ".apk").put("validSeconds", ad.getInt("validSeconds"))
					.put("cpaEncodeStr", ad.getString("package")).put("downAppid", id).put("downAppidEncode", id);
		} else if (name.equals("run")) {
			return ok().put("appUid", ad.getString("package"));
		} else if (name.equals("stp1") || name.equals("stp2")) {
			if (!"sign".equals(steps.get(user + "|" + id))) {
				steps.put(user + "|" + id, name);
			}
			return ok();
		} else { // sign
			if ("sign".equals(steps.get(user + "|" + id))) {
				return error(20006, "奖励已领取");
			}
			if (q.optInt("useSecond") < ad.getInt("validSeconds")) {
				return error(20005, "试玩时间不足");
			}
			steps.put(user + "|" + id, name);
			scores.put(user, score + ad.getInt("score"));
			return ok();
		}
	}

	/** The ad that a report or look-up names: by id, or by package (the cpaEncodeStr of a log). */
	private JSONObject findAd(JSONObject q) {
		for (String name : new String[] { "downAppidEncode", "downAppid", "cpaEncodeStr" }) {
			String value = q.optString(name);
			for (JSONObject ad : ads.values()) {
				if (value.equals(ad.optString("id")) || value.equals(ad.optString("package"))) {
					return ad;
				}
			}
		}
		return null;
	}

	/** One entry of datasource.ads' miniAd, under the names MiniAdRequest reads ("" is the id). */
	private static JSONObject miniAd(JSONObject ad, String base) throws Exception {
		String id = ad.getString("id");
		String icon = base + "icon/" + id + ".png";
		JSONObject m = new JSONObject().put("", id).put("name", ad.getString("name"))
				.put("mcpaPackageName", ad.getString("package")).put("iconUrl", icon)
				.put("appSize", (ad.getInt("apkBytes") / 1024) + "KB")
				.put("appImageUrls", new JSONArray().put(icon)).put("clickEffect", "iapp://" + id);
		for (String name : new String[] { "score", "subtitle", "description", "appVersion", "appProvider", "appAction" }) {
			m.put(name, ad.get(name));
		}
		return m;
	}

	/** The wall page: the user's balance and one iapp://<adId> link per ad; null for an unknown product. */
	private String wall(JSONObject q, String base) throws Exception {
		JSONObject product = products.get(q.optString("productId"));
		if (product == null) {
			return null;
		}
		String user = q.optString("productId") + "|" + q.optString("param0");
		String money = product.getString("moneyName");
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>积分墙</title></head><body><h3>我的")
				.append(money).append("：").append(scores.containsKey(user) ? scores.get(user) : product.optInt("newUserScore"))
				.append("</h3><ul>");
		for (JSONObject ad : ads.values()) {
			String id = ad.getString("id");
			String step = steps.get(user + "|" + id);
			page.append("<li><a href=\"iapp://").append(id).append("\"><img src=\"").append(base).append("icon/").append(id)
					.append(".png\" width=\"48\" height=\"48\">").append(ad.getString("name")).append("</a> +")
					.append(ad.getInt("score")).append(money).append(" ").append(ad.getString("subtitle"))
					.append(step == null ? "" : step.equals("stp1") ? " [已下载]" : step.equals("stp2") ? " [已安装]" : " [已完成]")
					.append("</li>");
		}
		return page.append("</ul></body></html>").toString();
	}

	/**
	 * Decodes URL-encoded Base64 DES text into its "name=value&..." params. Only the req value (the
	 * JSON body of postJsonObject) is URL-encoded by the SDK; its fields join the params.
	 */
	private JSONObject params(String encoded) throws Exception {
		JSONObject q = new JSONObject();
		if (encoded.isEmpty()) {
			return q;
		}
		String text = new String(des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(
				URLDecoder.decode(encoded, "UTF-8"))), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		if (q.has("req")) {
			JSONObject req = new JSONObject(URLDecoder.decode(q.getString("req"), "UTF-8"));
			for (Iterator<String> it = req.keys(); it.hasNext();) {
				String name = it.next();
				q.put(name, req.get(name));
			}
		}
		return q;
	}

	/** DES both ways: encrypting gives Base64 text bytes, decrypting takes the raw cipher bytes. */
	private byte[] des(int mode, byte[] in) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, key);
		byte[] out = cipher.doFinal(in);
		return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encode(out) : out;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", 0).put("desc", "ok");
	}

	private static JSONObject error(int code, String desc) throws Exception {
		return new JSONObject().put("code", code).put("desc", desc);
	}

	/** A 48×48 PNG in the ad's colour. */
	private static byte[] icon(JSONObject ad) throws Exception {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[48 * 48];
		Arrays.fill(pixels, Integer.decode(ad.getString("color").replace("#", "0x")));
		image.setRGB(0, 0, 48, 48, pixels, 0, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The ad's download: apkBytes bytes made from its id (not a real package). */
	private static byte[] apk(JSONObject ad) throws Exception {
		byte[] apk = new byte[ad.getInt("apkBytes")];
		int seed = ad.getString("id").hashCode();
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + seed);
		}
		return apk;
	}

	/** Serves the whole file, or the part a "Range: bytes=from-[to]" header asks for. */
	private static void sendApk(HttpExchange ex, byte[] apk) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, "application/vnd.android.package-archive", apk);
			return;
		}
		String[] r = range.substring("bytes=".length()).split("-", -1);
		int from = Integer.parseInt(r[0].trim());
		int to = r[1].trim().isEmpty() ? apk.length - 1 : Math.min(apk.length - 1, Integer.parseInt(r[1].trim()));
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
		send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, to + 1));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
