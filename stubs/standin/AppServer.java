/*
 * Stand-in for the app's own server (www.taskhub.example, www.trialapp.example, www.portal.example,
 * www.app-portal.example), which can't be had. It answers on the shared StubHost (127.0.0.1:80) what the
 * app sends: the api/*.aspx form posts, the sign-in, member, task and article pages, and the app downloads.
 * Every answer is computed from the request and the data file stubs/appserver.json (or the file that the
 * system property appserver.data names), read on each request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers one root context on the shared StubHost and builds each answer from the request.
 * params merges the query and form fields under lower-cased names, and find returns the first
 * entry of a data list whose field equals the value, or null when the value is null. A switch on
 * the lower-cased path picks a success/tips JSON object, an HTML page, a 302 sign-in redirect or a
 * download. A download repeats one line until it reaches 4000 characters, and a path with no match
 * gets 404. A thrown exception leads to a 500 reply carrying its text. start adds the context once
 * per host object.
 */
public final class AppServer {
	private static HttpServer host;

	private AppServer() {
	}

	/** Adds the server's context to the shared host; paths are matched case-insensitively, as on the real server. */
	public static synchronized void start() throws IOException {
		HttpServer server = StubHost.get();
		if (host != server) {
			server.createContext("/", AppServer::handle);
			host = server;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			Map<String, String> p = params(ex);
			JSONObject data = new JSONObject(new String(Files.readAllBytes(
					Paths.get(System.getProperty("appserver.data", "stubs/appserver.json"))), StandardCharsets.UTF_8));
			JSONObject member = find(data, "members", "token", p.get("token"));
			switch (path) {
			case "/api/often.aspx":
				if ("version".equals(p.get("action"))) {
					send(ex, 200, "application/json; charset=utf-8", data.getJSONObject("version").toString());
				} else {
					json(ex, fail("参数错误"));
				}
				break;
			case "/api/app.aspx":
				json(ex, app(data, p));
				break;
			case "/api/verification.aspx":
				JSONObject tried = find(data, "apps", "appkey", p.get("appkey"));
				json(ex, !"start".equals(p.get("action")) ? fail("参数错误") : tried == null ? fail("任务不存在")
						: new JSONObject().put("success", "true").put("tips", tried.getString("appname") + " 任务完成"));
				break;
			case "/api/forward.aspx":
				JSONObject article = find(data, "articles", "forwardid", p.get("forwardid"));
				json(ex, !"start".equals(p.get("action")) ? fail("参数错误") : member == null ? fail("登录已失效，请重新登录")
						: article == null ? fail("文章不存在") : new JSONObject(article.toString()).put("success", "true"));
				break;
			case "/member/register.aspx":
				register(ex, data, p);
				break;
			case "/member/index.aspx":
				if (member == null) {
					page(ex, "会员中心", "<p>登录已失效，请重新登录</p>");
					break;
				}
				StringBuilder links = new StringBuilder("<p>" + esc(member.getString("name")) + "，您好（ID " + member.getString("userid") + "）</p>")
						.append(link("zwjz://portal/openwith?type=app&name=" + URLEncoder.encode("试玩任务", "UTF-8"), "试玩任务"))
						.append(link("zwjz://portal/openwith?type=share&url=" + URLEncoder.encode(
								"http://www.taskhub.example/Member/Register.aspx?parentID=" + member.getString("userid"), "UTF-8"), "邀请好友"));
				JSONArray articles = data.getJSONArray("articles");
				for (int i = 0; i < articles.length(); i++) {
					JSONObject a = articles.getJSONObject(i);
					links.append(link("zwjz://portal/openwith?type=forward&forwardid=" + a.getString("forwardid"), a.getString("title")));
				}
				page(ex, "会员中心", links.toString());
				break;
			case "/member/task.aspx":
				if (member == null) {
					page(ex, "任务", "<p>登录已失效，请重新登录</p>");
					break;
				}
				StringBuilder list = new StringBuilder("<h3>" + esc(p.getOrDefault("type", "")) + "</h3>");
				JSONArray apps = data.getJSONArray("apps");
				for (int i = 0; i < apps.length(); i++) {
					JSONObject a = apps.getJSONObject(i);
					list.append("<p><a href=\"" + esc(a.getString("url")) + "\" onclick=\"if(window.DmqbWebView){DmqbWebView.StartTask('{&quot;appid&quot;:&quot;"
							+ esc(a.getString("appID")) + "&quot;}');return false;}\">" + esc(a.getString("appname")) + "</a>（试玩 "
							+ a.getString("time") + " 秒）</p>");
				}
				page(ex, "任务", list.toString());
				break;
			case "/member/forward.aspx":
				JSONObject shown = find(data, "articles", "forwardid", p.get("forwardid"));
				if ("looker".equals(p.get("action")) && shown != null) {
					page(ex, shown.getString("title"), "<img src=\"" + esc(shown.getString("thumb")) + "\"><p>" + esc(shown.getString("intro")) + "</p>");
				} else {
					page(ex, "文章", "<p>文章不存在</p>");
				}
				break;
			default:
				download(ex, data, path);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// action=start: appID + memberid; action=exclus: appKey + token
	private static JSONObject app(JSONObject data, Map<String, String> p) throws Exception {
		JSONObject app;
		if ("start".equals(p.get("action"))) {
			if (find(data, "members", "userid", p.get("memberid")) == null) {
				return fail("用户不存在，请重新登录");
			}
			app = find(data, "apps", "appID", p.get("appid"));
		} else if ("exclus".equals(p.get("action"))) {
			if (find(data, "members", "token", p.get("token")) == null) {
				return fail("登录已失效，请重新登录");
			}
			app = find(data, "apps", "appkey", p.get("appkey"));
		} else {
			return fail("参数错误");
		}
		return app == null ? fail("任务不存在") : new JSONObject(app.toString()).put("success", "true");
	}

	// GET: the sign-in form; POST: a known name and password go on to the member page with userid and token
	private static void register(HttpExchange ex, JSONObject data, Map<String, String> p) throws Exception {
		String tips = "";
		if ("POST".equals(ex.getRequestMethod())) {
			JSONObject m = find(data, "members", "name", p.get("name"));
			if (m != null && m.getString("password").equals(p.get("password"))) {
				ex.getResponseHeaders().set("Location", "http://www.taskhub.example/Member/index.aspx?userid="
						+ m.getString("userid") + "&token=" + m.getString("token"));
				ex.sendResponseHeaders(302, -1);
				return;
			}
			tips = "<p>用户名或密码错误</p>";
		}
		page(ex, "会员登录", tips + "<form method=\"post\" action=\"/Member/Register.aspx\">"
				+ "<p>用户名 <input name=\"name\"></p><p>密码 <input type=\"password\" name=\"password\"></p>"
				+ "<input type=\"hidden\" name=\"parentID\" value=\"" + esc(p.getOrDefault("parentid", "")) + "\">"
				+ "<input type=\"submit\" value=\"登录\"></form>");
	}

	// an app's download url or the version's deposit: a small file made from what it stands for
	private static void download(HttpExchange ex, JSONObject data, String path) throws Exception {
		String body = null;
		JSONArray apps = data.getJSONArray("apps");
		for (int i = 0; i < apps.length() && body == null; i++) {
			JSONObject a = apps.getJSONObject(i);
			if (pathOf(a.getString("url")).equals(path)) {
				body = a.getString("package") + " " + a.getString("appname") + "\n";
			}
		}
		if (body == null && pathOf(data.getJSONObject("version").getString("deposit")).equals(path)) {
			body = "flps.shiwanmao.cn " + data.getJSONObject("version").getString("version") + "\n";
		}
		if (body == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found");
			return;
		}
		StringBuilder file = new StringBuilder();
		while (file.length() < 4000) {
			file.append(body);
		}
		send(ex, 200, "application/vnd.android.package-archive", file.toString());
	}

	private static String pathOf(String url) {
		return URI.create(url).getPath().toLowerCase(Locale.ROOT);
	}

	/** The query's and the form body's fields, names lower-cased (the real server reads them case-insensitively). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8").toLowerCase(Locale.ROOT),
						URLDecoder.decode(part.substring(eq + 1), "UTF-8").trim());
			}
		}
		return p;
	}

	private static JSONObject find(JSONObject data, String list, String key, String value) throws Exception {
		JSONArray items = data.getJSONArray(list);
		for (int i = 0; value != null && i < items.length(); i++) {
			if (value.equals(items.getJSONObject(i).optString(key))) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject fail(String tips) throws Exception {
		return new JSONObject().put("success", "false").put("tips", tips);
	}

	private static String link(String href, String text) {
		return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void json(HttpExchange ex, JSONObject answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", answer.toString());
	}

	private static void page(HttpExchange ex, String title, String body) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
				+ esc(title) + "</h2>" + body + "</body></html>");
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
