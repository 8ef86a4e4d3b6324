/*
 * Stand-in backend for the app, for running and testing it on this machine: a small HTTP server
 * (JDK HttpServer on 127.0.0.1, context /pengxx/) answering every URL in GlobalContants from an
 * in-memory store, plus the pages, images and APK the app loads. Not the real server.
 *
 * Start: java -Dpengxx.port=8080 backend.BackendServer, or BackendServer.start(0) from a test, then
 * point the app at it with -Dpengxx.server=<getBaseUrl()>.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

	private static final String CONTEXT = "/pengxx/";
	private static final String JSON_TYPE = "application/json;charset=UTF-8";
	private static final String HTML_TYPE = "text/html;charset=UTF-8";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store = new Store();
	private final Api api;
	private final byte[] placeholder = placeholderPng();
	private final byte[] apk = apkBytes();

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "pengxx-backend");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext(CONTEXT, this::handle);
		api = new Api(store, getBaseUrl());
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) and returns it, already listening. */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** e.g. "http://127.0.0.1:8080/pengxx/", the value for the app's pengxx.server property. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + CONTEXT;
	}

	/** The in-memory data; lock it (synchronized) around direct changes made while requests run. */
	public Store getStore() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		BackendServer s = start(Integer.getInteger("pengxx.port", 8080));
		System.out.println("Stand-in backend listening on " + s.getBaseUrl());
	}

	// ---- request handling ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
			Map<String, String> params = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] file = null;
			if (type.toLowerCase().startsWith("multipart/form-data"))
				file = parseMultipart(body, type, params);
			else if (body.length > 0 && !type.toLowerCase().contains("json"))
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			byte[] upload;
			boolean down;
			synchronized (store) {
				upload = store.uploads.get(path);
				down = store.failing.contains(path);
				String query = ex.getRequestURI().getRawQuery();
				store.lastQueries.put(path, query == null ? "" : query);
			}
			if (down)
				send(ex, 503, JSON_TYPE, new byte[0]);
			else if (path.equals("download/pengxx.apk"))
				send(ex, 200, "application/vnd.android.package-archive", apk);
			else if (upload != null)
				send(ex, 200, "image/png", upload);
			else if (path.matches("(?i).+\\.(png|jpe?g|gif|webp|bmp)"))
				send(ex, 200, "image/png", placeholder);
			else {
				String html;
				JSONObject json = null;
				synchronized (store) {
					html = page(path, params);
					if (html == null)
						json = api.call(path, params, file);
				}
				if (html != null)
					send(ex, 200, HTML_TYPE, html.getBytes(StandardCharsets.UTF_8));
				else if (json != null)
					send(ex, 200, JSON_TYPE, JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 404, JSON_TYPE, "{\"success\":false,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, JSON_TYPE, JSON.toJSONString(new JSONObject().fluentPut("success", false)
					.fluentPut("msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null)
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Puts the text fields of a multipart body into params and returns the bytes of the part named "file". */
	private static byte[] parseMultipart(byte[] body, String type, Map<String, String> params) {
		int b = type.indexOf("boundary=");
		if (b < 0)
			return null;
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = Math.max(headEnd + 4, next - 2); // the CRLF before the next delimiter
			byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			String name = attr(head, "name");
			if (head.contains("filename=")) {
				if ("file".equals(name) || file == null)
					file = value;
			} else if (name != null)
				params.put(name, new String(value, StandardCharsets.UTF_8));
			pos = next;
		}
		return file;
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- pages, images, APK ----

	private static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	private String img(String path) {
		return "<p><img src=\"" + esc(getBaseUrl() + path) + "\" alt=\"\" width=\"100%\"></p>";
	}

	/** The HTML page at path, or null when path is not a page. Caller holds the store lock. */
	private String page(String path, Map<String, String> params) {
		if (path.equals("article/webview")) {
			String id = params.getOrDefault("article.id", "");
			JSONObject a = id.matches("\\d+") ? Store.byId(store.articles, Integer.parseInt(id)) : null;
			if (a == null)
				return null; // unknown article: 404
			StringBuilder b = new StringBuilder("<p class=\"meta\">" + esc(a.getString("wechatName")) + " · "
					+ esc(a.getString("pubTime")) + " · " + esc(a.getString("labelsNames")) + "</p>" + img(a.getString("imgUrl")));
			for (String para : a.getString("content").split("\n"))
				b.append("<p>").append(esc(para)).append("</p>");
			return html(a.getString("title"), b.toString());
		}
		if (path.equals("h5/xbgl.html"))
			return html("仙贝攻略", "<p>仙贝是本应用的积分，可以在福利页兑换礼品。</p><ul><li>每日登录：+10 仙贝</li>"
					+ "<li>阅读并评论文章：+5 仙贝</li><li>分享文章给好友：+20 仙贝</li></ul>"
					+ "<p>兑换礼品会扣除相应仙贝，记录可在“我的仙贝”中查看。</p>");
		for (JSONObject g : store.goods)
			if (path.equals(g.getString("url")))
				return html(g.getString("activityName"), img(g.getString("imgUrl")) + "<p>礼品：" + esc(g.getString("name"))
						+ "</p><p>所需仙贝：" + g.getIntValue("exchangeintegralScore") + "</p><p>剩余数量："
						+ g.getIntValue("balanceNum") + "</p><p>" + (g.getIntValue("type") == 1 ? "虚拟礼品，兑换后发送到手机" : "实物礼品，兑换后邮寄") + "</p>");
		for (JSONObject w : store.wechats)
			if (path.equals(w.getString("url")))
				return html(w.getString("name"), img(w.getString("headImg")) + "<p>" + esc(w.getString("introduce")) + "</p>");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("zhuankan/issue/(\\d+)\\.html").matcher(path);
		if (m.matches()) {
			JSONObject z = Store.byId(store.zhuankan, Integer.parseInt(m.group(1)));
			if (z != null)
				return html(z.getString("title"), "<p>" + esc(z.getString("createDate").substring(0, 10)) + "</p>"
						+ img(z.getString("imgUrl")) + "<p>" + esc(z.getString("summary")) + "</p>");
		}
		return null;
	}

	/** A 64x64 solid-coloured square, served for every image path that is not an uploaded avatar. */
	private static byte[] placeholderPng() {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x4A90D9));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A tiny zip standing in for the app's APK at DOWLOAD_URL. */
	private static byte[] apkBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("Stand-in APK served by the stand-in backend; not an installable app.\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
