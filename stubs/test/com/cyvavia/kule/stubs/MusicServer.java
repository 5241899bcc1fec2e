// Stands in for the music servers the app names (hosts under .example and one fixed address):
// one HTTP server on 127.0.0.1 answering from the "server" section of stubs/catalog.json. start()
// sets the JVM proxy setting http.proxyHost/http.proxyPort, so every such request arrives here
// with an absolute URI and is routed by the end of its path.
package com.cyvavia.kule.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicServer {
	/** Length of every .mp3 file the server sends. */
	public static final int MP3_LENGTH = 256 * 1024;
	/** fcontent, fcontact of each feedback/insert, in arrival order. */
	public static final List<String[]> feedback = Collections.synchronizedList(new ArrayList<String[]>());
	/** Every request URI received (followed by its Range header, if any), in arrival order; tests may stream it while requests arrive. */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Milliseconds the server waits after each 16 KB of an .mp3 body (a slow line); 0 until a test sets it, reset() clears it. */
	public static volatile int mp3PauseMs;
	private static final Map<String, String> answers = Collections.synchronizedMap(new HashMap<String, String>());
	private static HttpServer server;
	private static JSONObject catalog;
	private static byte[] png;

	/** Starts the server once (later calls only point the proxy setting at it again). */
	public static synchronized void start() throws Exception {
		if (server == null) {
			catalog = catalog();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "music-server");
				t.setDaemon(true);
				return t;
			}));
			server.createContext("/", MusicServer::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** The "server" section of /catalog.json. */
	public static JSONObject catalog() throws Exception {
		try (InputStream in = MusicServer.class.getResourceAsStream("/catalog.json")) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("server");
		}
	}

	/** Answers requests whose path ends with pathSuffix with this JSON body (null: status 500 with a text body) until reset(). */
	public static void answer(String pathSuffix, String body) {
		answers.put(pathSuffix, body);
	}

	/** Drops the answers set by answer() and the recorded feedback and requests. */
	public static void reset() {
		answers.clear();
		feedback.clear();
		requests.clear();
		mp3PauseMs = 0;
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String range = ex.getRequestHeaders().getFirst("Range");
			requests.add(ex.getRequestURI() + (range == null ? "" : " " + range));
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			synchronized (answers) {
				for (Map.Entry<String, String> a : answers.entrySet()) {
					if (path.endsWith(a.getKey())) {
						if (a.getValue() == null) send(ex, 500, "text/plain", "error".getBytes("UTF-8"));
						else send(ex, 200, "application/json", a.getValue().getBytes("UTF-8"));
						return;
					}
				}
			}
			JSONObject json = null;
			if (path.endsWith("t1/getChartByType")) {
				JSONArray charts = catalog.getJSONObject("charts").optJSONArray(q.get("querytype"));
				json = new JSONObject().put("ooo", new JSONObject().put("items", charts == null ? new JSONArray() : charts));
			} else if (path.endsWith("t2/getSongsByChartId")) {
				JSONArray songs = catalog.getJSONObject("songs").optJSONArray(q.get("chartid"));
				json = new JSONObject().put("ooo", new JSONObject().put("items", page(songs, q.get("pageno"), q.get("rows"))));
			} else if (path.endsWith("t1/getAblums")) {
				json = new JSONObject().put("ooo", new JSONObject().put("items", page(catalog.getJSONArray("albums"), q.get("pageno"), q.get("rows"))));
			} else if (path.endsWith("t1/getSlides")) {
				json = new JSONObject().put("msgd", "SUCCESS").put("ooo", catalog.getJSONArray("slides"));
			} else if (path.endsWith("news/getData")) {
				List<JSONObject> news = new ArrayList<JSONObject>();
				JSONArray all = catalog.getJSONArray("news");
				for (int i = 0; i < all.length(); i++) news.add(all.getJSONObject(i));
				news.sort((a, b) -> b.optString("fcreatetime").compareTo(a.optString("fcreatetime")));
				json = new JSONObject().put("total", news.size()).put("rows", page(new JSONArray(news), q.get("page"), q.get("rows")));
			} else if (path.endsWith("feedback/insert")) {
				String content = q.get("fcontent");
				if (content == null || content.trim().isEmpty()) {
					json = new JSONObject().put("msg", "MSG_CONTENT_EMPTY");
				} else {
					feedback.add(new String[] { content, q.get("fcontact") });
					json = new JSONObject().put("msg", "MSG_DEFAULT_SUCCESS");
				}
			} else if (path.matches(".*\\.(jpg|png|gif)")) {
				send(ex, 200, "image/png", png());
			} else if (path.endsWith(".mp3")) {
				mp3(ex, path);
			} else if (path.endsWith(".lrc")) {
				String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
				String lrc = catalog.getJSONObject("lyrics").optString(name, null);
				if (lrc == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, "text/plain; charset=utf-8", lrc.getBytes("UTF-8"));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
			if (json != null) send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			// the client went away (a size probe that reads no body), nothing to answer
		} finally {
			ex.close();
		}
	}

	private static JSONArray page(JSONArray all, String pageNo, String rows) throws JSONException {
		JSONArray out = new JSONArray();
		if (all == null) return out;
		int size = rows == null ? 20 : Integer.parseInt(rows);
		int from = (pageNo == null ? 0 : Integer.parseInt(pageNo) - 1) * size;
		for (int i = Math.max(from, 0); i < Math.min(from + size, all.length()); i++) out.put(all.get(i));
		return out;
	}

	private static void mp3(HttpExchange ex, String path) throws Exception {
		byte[] data = new byte[MP3_LENGTH];
		int seed = path.hashCode();
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 + seed + (i >> 8));
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.matches("bytes=\\d+-")) from = Integer.parseInt(range.substring(6, range.length() - 1));
		if (from > 0 && from < data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			byte[] part = new byte[data.length - from];
			System.arraycopy(data, from, part, 0, part.length);
			send(ex, 206, "audio/mpeg", part);
		} else {
			send(ex, 200, "audio/mpeg", data);
		}
	}

	private static synchronized byte[] png() throws Exception {
		if (png == null) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++)
				for (int y = 0; y < 48; y++) img.setRGB(x, y, 0x3C8DBC);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png;
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			for (int i = 0; i < body.length; i += 16384) {
				out.write(body, i, Math.min(16384, body.length - i));
				if (mp3PauseMs > 0 && type.startsWith("audio/")) {
					out.flush();
					Thread.sleep(mp3PauseMs);
				}
			}
		}
	}
}
