// Stand-in for the app's content server, used by the start command and tests.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's GET/POST calls at base()+"/api/...", serves /files/NAME from the class path
 * folder /contentserver/files/, and small HTML pages at /market and /charge.
 */
public class ContentServer {
	/** Device records posted to api/MobileBank, keyed by IMEI; each carries the Id it was given. */
	public final Map<String, JsonObject> registrations = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
	/** Favourite item ids in the order they were added. */
	public final List<Integer> favorites = new CopyOnWriteArrayList<Integer>();
	/** The record api/AppVersion answers to an older version (others get an error); a leading "~" in AppLink becomes base()+"/". */
	public volatile JsonObject appVersion;

	private static final String MARK = " - \u0634\u0645\u0627\u0631\u0647 ";
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final JsonArray issues;
	private final Map<Integer, JsonObject> items = new LinkedHashMap<Integer, JsonObject>();
	private final HttpServer server;
	private int lastId;

	private ContentServer(JsonObject data) throws IOException {
		issues = data.getAsJsonArray("issues");
		for (JsonElement is : issues)
			for (JsonElement it : is.getAsJsonObject().getAsJsonArray("items"))
				items.put(it.getAsJsonObject().get("Id").getAsInt(), it.getAsJsonObject());
		for (JsonElement id : data.getAsJsonArray("favorites"))
			favorites.add(id.getAsInt());
		appVersion = data.getAsJsonObject("version");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (RuntimeException e) {
					send(ex, 500, "application/json; charset=utf-8", gson.toJson(error("خطای سرور", String.valueOf(e))).getBytes(UTF_8));
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	public static ContentServer start() throws IOException {
		InputStream in = ContentServer.class.getResourceAsStream("/contentserver/data.json");
		if (in == null)
			throw new IOException("/contentserver/data.json is not on the class path");
		try {
			return new ContentServer(JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject());
		} finally {
			in.close();
		}
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		if (path.startsWith("/api/")) {
			String[] seg = path.substring(5).split("/", -1);
			for (int i = 0; i < seg.length; i++)
				seg[i] = decode(seg[i]);
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(api(seg, ex.getRequestBody())).getBytes(UTF_8));
		} else if (path.startsWith("/files/")) {
			String name = decode(path.substring(7));
			InputStream in = name.matches("[\\w.-]+") ? getClass().getResourceAsStream("/contentserver/files/" + name) : null;
			if (in == null) {
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
				return;
			}
			send(ex, 200, type(name), readAll(in));
		} else if (path.equals("/") || path.equals("/market") || path.equals("/charge")) {
			String title = path.equals("/") ? "نود" : path.equals("/market") ? "فروشگاه" : "شارژ";
			String html = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
		} else
			send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
	}

	/** seg: method (2 segments), plain params, then HashKey, IMEI, Top, Offset, SortFieldName, SortOrder. */
	private JsonObject api(String[] seg, InputStream body) throws IOException {
		if (seg.length < 8)
			return error("آدرس ناقص است", "Path too short");
		String method = seg[0] + "/" + seg[1];
		List<String> p = Arrays.asList(seg).subList(2, seg.length - 6);
		String imei = seg[seg.length - 5];
		int top = toInt(seg[seg.length - 4], 10), offset = Math.max(0, toInt(seg[seg.length - 3], 0));
		if (top <= 0)
			top = 10;
		if (method.equals("Contents/GetMainNewsList") && p.size() == 1)
			return ok(issue(issues.get(0).getAsJsonObject()));
		if (method.equals("api/MobileBank") && p.isEmpty()) {
			JsonObject r;
			try {
				r = JsonParser.parseString(new String(readAll(body), UTF_8)).getAsJsonObject().getAsJsonObject("mobileregister");
			} catch (RuntimeException e) {
				r = null;
			}
			if (r == null)
				return error("اطلاعات نامعتبر", "Body must be {\"mobileregister\":{...}}");
			String key = str(r, "IMEI").isEmpty() ? imei : str(r, "IMEI");
			JsonObject old = registrations.get(key);
			int id = old != null ? old.get("Id").getAsInt() : ++lastId;
			r.addProperty("Id", id);
			registrations.put(key, r);
			return ok(new JsonPrimitive(id));
		}
		if (method.equals("api/AppVersion") && p.size() == 2) {
			if (compareVersions(p.get(1), str(appVersion, "Version")) >= 0)
				return error("نسخه جدیدتری نیست", "No version newer than " + p.get(1));
			JsonObject v = appVersion.deepCopy();
			if (v.has("AppLink") && v.get("AppLink").getAsString().startsWith("~"))
				v.addProperty("AppLink", base() + "/" + v.get("AppLink").getAsString().substring(1));
			return ok(v);
		}
		if (method.equals("Products/GetArchiveNames") && p.size() == 1) {
			JsonArray a = new JsonArray();
			for (int i = 1; i < issues.size(); i++) {
				JsonObject is = issues.get(i).getAsJsonObject(), o = new JsonObject();
				o.add("Id", is.get("Id"));
				o.addProperty("Title", "شماره " + is.get("No").getAsString());
				o.add("PicUR", is.get("Pic"));
				o.add("PublishDate", is.get("Date"));
				a.add(o);
			}
			return ok(a);
		}
		if (method.equals("Contents/GetFavoritesList") && p.size() == 1) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (Integer id : favorites)
				if (items.containsKey(id))
					l.add(items.get(id));
			return ok(page(l, top, offset));
		}
		if (method.equals("Products/FindInWholeApp") && p.size() >= 3) {
			String q = String.join("/", p.subList(2, p.size()));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject it : items.values())
				if (str(it, "Title").contains(q) || str(it, "Brief").contains(q))
					l.add(it);
			return ok(page(l, top, offset));
		}
		if (p.size() != 1 || !method.matches("Contents/(GetArchiveNewsList|GetItemDetail|GetArchiveItemDetail|AddToBookMarks|RemoveFromBookMarks)"))
			return error("متد ناشناخته", "Unknown method " + method + " with " + p.size() + " params");
		int id = toInt(p.get(0), Integer.MIN_VALUE);
		if (method.endsWith("GetArchiveNewsList")) {
			for (JsonElement is : issues)
				if (is.getAsJsonObject().get("Id").getAsInt() == id)
					return ok(issue(is.getAsJsonObject()));
			return error("شماره پیدا نشد", "Unknown issue " + p.get(0));
		}
		JsonObject it = items.get(id);
		if (it == null)
			return error("خبر پیدا نشد", "Unknown item " + p.get(0));
		if (method.endsWith("AddToBookMarks"))
			return ok(new JsonPrimitive(String.valueOf(favorites.contains(id) ? false : favorites.add(id))));
		if (method.endsWith("RemoveFromBookMarks"))
			return ok(new JsonPrimitive(String.valueOf(favorites.remove(Integer.valueOf(id)))));
		JsonObject o = new JsonObject();
		o.addProperty("Id", id);
		o.addProperty("Title", str(it, "Title"));
		o.addProperty("Content", str(it, "Content"));
		o.addProperty("Photo", str(it, "Photo"));
		o.addProperty("IsFavorited", favorites.contains(id));
		JsonArray att = new JsonArray();
		if (it.has("Files"))
			for (JsonElement f : it.getAsJsonArray("Files")) {
				JsonObject a = new JsonObject();
				a.addProperty("Id", id * 10 + att.size() + 1);
				a.addProperty("Url", base() + "/files/" + f.getAsString());
				att.add(a);
			}
		o.add("AttachmentList", att);
		return ok(o);
	}

	private JsonObject issue(JsonObject is) {
		JsonObject o = new JsonObject();
		o.add("PId", is.get("Id"));
		o.addProperty("PTitle", is.get("Date").getAsString() + MARK + is.get("No").getAsString());
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement it : is.getAsJsonArray("items"))
			l.add(it.getAsJsonObject());
		o.add("lst", page(l, Integer.MAX_VALUE, 0));
		return o;
	}

	private static JsonArray page(List<JsonObject> l, int top, int offset) {
		JsonArray a = new JsonArray();
		for (int i = offset; i < l.size() && i - offset < top; i++) {
			JsonObject it = l.get(i), o = new JsonObject();
			o.add("Id", it.get("Id"));
			o.addProperty("Title", str(it, "Title"));
			o.addProperty("Brefidescription", str(it, "Brief"));
			o.addProperty("Icon", str(it, "Photo"));
			o.addProperty("IsFree", !it.has("Free") || it.get("Free").getAsBoolean());
			a.add(o);
		}
		return a;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject ok(JsonElement data) {
		return result(0, "", "", data);
	}

	private static JsonObject error(String msg, String desc) {
		return result(-1, msg, desc, null);
	}

	private static JsonObject result(int state, String msg, String desc, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("ErrDesc", desc);
		o.addProperty("ErrMsg", msg);
		o.addProperty("StateCode", state);
		o.addProperty("ExpireDate", "");
		o.add("Data", data);
		return o;
	}

	/** Compares dotted version numbers part by part; a missing part counts as 0. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? toInt(x[i], 0) : 0, i < y.length ? toInt(y[i], 0) : 0);
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Percent escapes and raw bytes (HttpServer hands them over as ISO-8859-1 chars) both become UTF-8 text. */
	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else
				b.write(c);
		}
		return new String(b.toByteArray(), UTF_8);
	}

	private static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String[] t = {"png", "image/png", "jpg", "image/jpeg", "mp4", "video/mp4", "mp3", "audio/mpeg", "pdf", "application/pdf", "zip", "application/zip", "apk", "application/vnd.android.package-archive"};
		for (int i = 0; i < t.length; i += 2)
			if (t[i].equals(ext))
				return t[i + 1];
		return "application/octet-stream";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				b.write(buf, 0, n);
			return b.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (head)
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
