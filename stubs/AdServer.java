// Stand-in ad server for tests and the example (ad services are not rebuilt): HTTPS on 127.0.0.1, answers from an inventory file, records what it receives.
package com.prirofen.tuzimsg.stubs;

import com.prirofen.tuzimsg.ad2.Util_Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The inventory (JSON) has three parts, one for each generation of the library:
 * <ul>
 * <li>"plates": plate → adverts {id, hit_type, content_type, image, click_url, show_time} (v1's
 * banner);</li>
 * <li>"spaces": space_id → ads in order {id, type, media, action, content} where media is an image
 * file (type 2), a list of video files (type 3) or the text (type 1) (ad2's slots);</li>
 * <li>"templates": tid → ads {space, id, type, image or text, show_max, show_min, end (ms)} (ad3; the
 * tid "" is the app's list, which Ad3Service fetches without a tid).</li>
 * </ul>
 * File names are served under /media/ from the media folder, 404 for a file it lacks; "${base}" in
 * a click content stands for the server's address. An ad3 image is served zipped under /ad3/ with
 * the zip's md5.
 */
public class AdServer {

	/** One request the server received: its method and its parameters. */
	public static class Record {
		public final String method;
		public final Map<String, String> params;

		Record(String method, Map<String, String> params) {
			this.method = method;
			this.params = params;
		}

		public String get(String key) {
			return params.get(key);
		}
	}

	private final JSONObject inventory;
	private final File media;
	private final HttpsServer server;
	private final Map<String, byte[]> zips = new HashMap<String, byte[]>();
	private final Map<String, JSONObject> ad3Ads = new HashMap<String, JSONObject>();
	private final Map<String, String> ad3Templates = new HashMap<String, String>();
	private final List<Record> records = new CopyOnWriteArrayList<Record>();
	private final AtomicInteger gets = new AtomicInteger();

	public AdServer(File inventoryFile, File mediaDir) throws Exception {
		inventory = new JSONObject(new String(Files.readAllBytes(inventoryFile.toPath()), StandardCharsets.UTF_8));
		media = mediaDir;
		JSONObject templates = inventory.optJSONObject("templates");
		for (Iterator<String> it = templates == null ? Collections.<String>emptyIterator() : templates.keys(); it.hasNext();) {
			String tid = it.next();
			JSONArray ads = templates.getJSONArray(tid);
			for (int i = 0; i < ads.length(); i++) {
				ad3Ads.put(ads.getJSONObject(i).getString("id"), ads.getJSONObject(i));
				ad3Templates.put(ads.getJSONObject(i).getString("id"), tid);
			}
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/api", this::api);
		server.createContext("/media/", ex -> {
			File file = new File(media, name(ex));
			if (file.isFile()) {
				serve(ex, Files.readAllBytes(file.toPath()));
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
			}
		});
		server.createContext("/ad3/", ex -> serve(ex, ad3File(name(ex))));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-ad-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public String base() {
		return "https://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The address for Util_Constant.NET_URL. */
	public String url() {
		return base() + "/api";
	}

	public void stop() {
		server.stop(0);
	}

	/** What the server received for one method, in order. */
	public List<Record> records(String method) {
		List<Record> list = new ArrayList<Record>();
		for (Record r : records) {
			if (r.method.equals(method)) {
				list.add(r);
			}
		}
		return list;
	}

	public List<Record> records() {
		return Collections.unmodifiableList(records);
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static String name(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static void serve(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ------------------------------------------------------------------ requests

	private void api(HttpExchange ex) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		Map<String, String> params = parse(new String(body, StandardCharsets.UTF_8));
		String method = params.remove("method");
		String token = params.remove("oauth_token");
		Record record = new Record(method, params);
		records.add(record);
		System.out.println("stub: " + line(record));
		String answer;
		try {
			if (!Util_Constant.NET_TOKEN.equals(token)) {
				answer = error(1).toString();
			} else {
				answer = answer(method, params).toString();
			}
		} catch (Exception e) {
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		serve(ex, answer.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * key=value items joined by '&', as the library sends them (not URL-encoded): a piece that is
	 * not a key=value item belongs to the value before it.
	 */
	static Map<String, String> parse(String body) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String last = null;
		for (String item : body.split("&")) {
			int eq = item.indexOf('=');
			if (eq > 0 && item.substring(0, eq).matches("\\w+")) {
				last = item.substring(0, eq);
				params.put(last, item.substring(eq + 1));
			} else if (last != null) {
				params.put(last, params.get(last) + "&" + item);
			}
		}
		return params;
	}

	private static String line(Record r) {
		StringBuilder sb = new StringBuilder(String.valueOf(r.method));
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			String v = e.getValue();
			int nl = v.indexOf('\n');
			sb.append(' ').append(e.getKey()).append('=').append(nl < 0 ? v : v.substring(0, nl) + " ...");
		}
		return sb.toString();
	}

	private Object answer(String method, Map<String, String> p) throws Exception {
		if ("ad1.list".equals(method)) {
			return plateList(p.get("plate"));
		} else if ("ad1.count".equals(method)) {
			return countUpload(new JSONObject(p.get("data")).getJSONArray("ad_info"));
		} else if (Util_Constant.NET_API_AD_ADGET.equals(method)) {
			return nextAd2(p.get("space_id"), p.get("rid"));
		} else if (com.prirofen.tuzimsg.ad3.Util_Constant.NET_API_AD_ADGET.equals(method)) {
			return ad3List(p.get("tid"));
		} else if (com.prirofen.tuzimsg.ad3.Util_Constant.NET_API_AD_ADPUT.equals(method)) {
			return ad3Put(p.get("publish_id"));
		}
		// stats and crash reports are only recorded
		return new JSONObject().put("status", "1");
	}

	private static JSONObject error(int code) throws Exception {
		return new JSONObject().put("status", "0").put("error_no", Util_Constant.ERROR_CODE[code])
				.put("error_msg", Util_Constant.ERROR_MSG[code]);
	}

	private JSONArray part(String part, String key) {
		JSONObject o = inventory.optJSONObject(part);
		return o == null ? null : o.optJSONArray(key);
	}

	// v1: a plate's adverts; the upload is accepted when every id is one the server lists
	private JSONObject plateList(String plate) throws Exception {
		JSONArray ads = part("plates", plate);
		JSONArray data = new JSONArray();
		for (int i = 0; ads != null && i < ads.length(); i++) {
			JSONObject a = ads.getJSONObject(i);
			data.put(new JSONObject().put("plate", plate).put("hit_type", a.getString("hit_type"))
					.put("id", a.getString("id")).put("content_type", a.getString("content_type"))
					.put("content_url", base() + "/media/" + a.getString("image"))
					.put("click_url", a.getString("click_url")).put("show_time", a.get("show_time").toString()));
		}
		return new JSONObject().put("code", ads == null ? "AD101" : "AD100").put("data", data);
	}

	private JSONObject countUpload(JSONArray info) throws Exception {
		boolean known = true;
		for (int i = 0; i < info.length(); i++) {
			known &= findAdvert(info.getJSONObject(i).getString("id"));
		}
		return new JSONObject().put("code", known ? "AD100" : "AD102");
	}

	private boolean findAdvert(String id) throws Exception {
		JSONObject plates = inventory.optJSONObject("plates");
		for (Iterator<String> it = plates == null ? Collections.<String>emptyIterator() : plates.keys(); it.hasNext();) {
			JSONArray ads = plates.getJSONArray(it.next());
			for (int i = 0; i < ads.length(); i++) {
				if (ads.getJSONObject(i).getString("id").equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	// ad2: the ad after rid in the space's list, the first when rid is empty or unknown
	private JSONObject nextAd2(String space, String rid) throws Exception {
		JSONArray ads = part("spaces", space);
		if (ads == null || ads.length() == 0) {
			return error(ads == null ? 0 : 2);
		}
		int next = 0;
		for (int i = 0; i < ads.length(); i++) {
			if (ads.getJSONObject(i).getString("id").equals(rid)) {
				next = (i + 1) % ads.length();
			}
		}
		JSONObject a = ads.getJSONObject(next);
		String type = a.getString("type");
		Object shown;
		if (Util_Constant.PARSER_VIDEO.equals(type)) {
			JSONArray urls = new JSONArray();
			JSONArray files = a.getJSONArray("media");
			for (int i = 0; i < files.length(); i++) {
				urls.put(base() + "/media/" + files.getString(i));
			}
			shown = urls;
		} else {
			shown = "1".equals(type) ? a.getString("media") : base() + "/media/" + a.getString("media");
		}
		JSONArray content = new JSONArray();
		JSONArray given = a.optJSONArray("content");
		for (int i = 0; given != null && i < given.length(); i++) {
			content.put(given.getString(i).replace("${base}", base()));
		}
		return new JSONObject().put("status", "1").put("data", new JSONObject().put("rid", a.getString("id"))
				.put("a_t", type).put("a_d", shown).put("c_t", a.getString("action")).put("c_d", content));
	}

	// ad3: a template's ads grouped by space; a template with no ads clears the device's store
	private JSONObject ad3List(String tid) throws Exception {
		JSONArray ads = part("templates", tid);
		JSONObject answer = new JSONObject().put("rid", "r" + gets.incrementAndGet());
		if (ads == null) {
			return answer.put("status", "0").put("error_no", Util_Constant.ERROR_CODE[0]);
		}
		if (ads.length() == 0) {
			return answer.put("status", "-1");
		}
		Map<String, JSONArray> bySpace = new LinkedHashMap<String, JSONArray>();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject a = ads.getJSONObject(i);
			if (!bySpace.containsKey(a.getString("space"))) {
				bySpace.put(a.getString("space"), new JSONArray());
			}
			bySpace.get(a.getString("space")).put(ad3Item(a));
		}
		JSONArray data = new JSONArray();
		for (JSONArray space : bySpace.values()) {
			data.put(space);
		}
		return answer.put("status", "1").put("data", data);
	}

	// ad3's display report: answered with the list of the reported ad's template
	private JSONObject ad3Put(String id) throws Exception {
		JSONArray ads = part("templates", String.valueOf(ad3Templates.get(id)));
		if (ads == null) {
			return error(2);
		}
		JSONArray data = new JSONArray();
		for (int i = 0; i < ads.length(); i++) {
			data.put(ad3Item(ads.getJSONObject(i)));
		}
		return new JSONObject().put("status", "1").put("data", data);
	}

	private JSONObject ad3Item(JSONObject a) throws Exception {
		String id = a.getString("id");
		boolean text = "1".equals(a.getString("type"));
		String file = text ? id + ".txt" : id + ".zip";
		return new JSONObject().put("space_id", a.getString("space")).put("id", id).put("a_t", a.getString("type"))
				.put("a_d", base() + "/ad3/" + file).put("a_c", text ? a.getString("text") : "")
				.put("show_time_max", a.get("show_max").toString()).put("show_time_min", a.get("show_min").toString())
				.put("ad_endtime", a.get("end").toString()).put("md5", md5(ad3File(file)));
	}

	/** An ad3 text as bytes, or an ad3 image zipped (the same bytes each time). */
	private synchronized byte[] ad3File(String file) throws IOException {
		JSONObject a = ad3Ads.get(file.substring(0, file.lastIndexOf('.')));
		if (!zips.containsKey(file)) {
			if (a == null) {
				throw new IOException("no ad3 ad " + file);
			}
			if (file.endsWith(".txt")) {
				zips.put(file, a.optString("text").getBytes(StandardCharsets.UTF_8));
			} else {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
					ZipEntry entry = new ZipEntry(a.optString("image"));
					entry.setTime(0);
					zip.putNextEntry(entry);
					zip.write(Files.readAllBytes(new File(media, a.optString("image")).toPath()));
					zip.closeEntry();
				}
				zips.put(file, bytes.toByteArray());
			}
		}
		return zips.get(file);
	}

	private static String md5(byte[] bytes) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
