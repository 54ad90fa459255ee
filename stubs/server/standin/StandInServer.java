// Stand-in backend of the college news app: its JSON API, its files and the WeChat web API it signs in with.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Keeps everything in memory: the seed data of seed.json ("{base}" there becomes this server's
 * address), users, sessions (cookie JSESSIONID -> user id, 0 = nobody), auth codes, comments,
 * praises, feedback and files. Requests are handled one at a time.
 */
public class StandInServer {
	private static final int PAGE = 10;

	private record Comment(int id, int newsId, int userId, String content, long created) {}

	private final HttpServer http;
	private final String base;
	private final JsonObject seed;
	private final TreeMap<Integer, JsonObject> news = new TreeMap<>();
	private final List<JsonObject> users = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<JsonObject> feedback = new ArrayList<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Long> codeTimes = new HashMap<>();
	/** "news:<id>:<type>" or "comment:<id>" -> ids of the users who marked it. */
	private final Map<String, Set<Integer>> marks = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> wxTokens = new HashMap<>();
	private final Random random = new Random();

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		InputStream in = StandInServer.class.getResourceAsStream("seed.json");
		try (InputStream s = in != null ? in : new FileInputStream("stubs/server/standin/seed.json")) {
			String text = new String(s.readAllBytes(), UTF_8).replace("{base}", base);
			seed = JsonParser.parseString(text).getAsJsonObject();
			Matcher m = Pattern.compile("/files/([\\w-]+\\.png)").matcher(text);
			while (m.find()) files.computeIfAbsent(m.group(1), StandInServer::png);
		}
		Map<Integer, JsonObject> categories = new HashMap<>();
		for (JsonElement c : seed.getAsJsonArray("categories")) categories.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("news")) {
			JsonObject s = e.getAsJsonObject(), n = new JsonObject();
			for (String k : new String[] {"id", "created", "name", "content", "cover", "author", "readCount", "storeCount", "forwardCount"})
				if (s.has(k)) n.add(k, s.get(k));
				else if (!k.equals("cover")) n.addProperty(k, 0);
			n.add("newsCategory", categories.get(s.get("category").getAsInt()));
			news.put(n.get("id").getAsInt(), n);
		}
		for (JsonElement u : seed.getAsJsonArray("users")) addUser(u.getAsJsonObject().deepCopy());
		http.createContext("/api", ex -> handle(ex, this::api));
		http.createContext("/api/upload", ex -> handle(ex, this::upload));
		http.createContext("/files/", ex -> handle(ex, this::file));
		http.createContext("/sns/", ex -> handle(ex, this::wechat));
		http.start();
	}

	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server at " + s.base + "/api");
	}

	// ---- test hooks ----

	/** The last auth code issued for a phone or email (null if none is pending). */
	public synchronized String authCode(String account) {
		return codes.get(account);
	}

	/** The stored user record (with phone/email/password or thirdId/type) found by phone, email or thirdId. */
	public synchronized JsonObject user(String account) {
		for (JsonObject u : users)
			for (String k : new String[] {"phone", "email", "thirdId"})
				if (account.equals(str(u, k))) return u.deepCopy();
		return null;
	}

	/** The comments of a news, newest first, as getCommentsByNews sends them to nobody in particular. */
	public synchronized JsonArray comments(int newsId) {
		return page(commentsJson(newest(c -> c.newsId == newsId), 0), 1, Integer.MAX_VALUE);
	}

	public synchronized int storeCount(int newsId) {
		return news.get(newsId).get("storeCount").getAsInt();
	}

	/** Each feedback as {content,type,userId}; userId 0 when sent without a session. */
	public synchronized List<JsonObject> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Publishes one more news in a category (a copy of its newest, under the next id); returns that id. */
	public synchronized int publish(int categoryId) {
		JsonObject n = news.descendingMap().values().stream()
				.filter(x -> x.getAsJsonObject("newsCategory").get("id").getAsInt() == categoryId).findFirst().get().deepCopy();
		int id = news.lastKey() + 1;
		n.addProperty("id", id);
		n.addProperty("created", System.currentTimeMillis());
		news.put(id, n);
		return id;
	}

	// ---- handlers ----

	private interface Handler {
		void run(HttpExchange ex) throws Exception;
	}

	private synchronized void handle(HttpExchange ex, Handler h) throws IOException {
		try {
			h.run(ex);
		} catch (Exception e) {
			System.out.println("bad request " + ex.getRequestURI() + ": " + e);
			reply(ex, "error", null);
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		JsonObject req = JsonParser.parseString(form(ex.getRequestURI().getRawQuery() + "&" + body).getOrDefault("param", "")).getAsJsonObject();
		String sid = null;
		for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String kv : c.split(";\\s*"))
				if (kv.startsWith("JSESSIONID=")) sid = kv.substring(11);
		int uid = sessions.getOrDefault(sid, 0);
		JsonObject me = uid == 0 ? null : users.get(uid - 1);
		JsonObject u = req.has("user") ? req.getAsJsonObject("user") : new JsonObject();
		String acc = str(u, "phone") != null ? str(u, "phone") : str(u, "email");
		JsonObject n = news.get(req.has("newsId") ? req.get("newsId").getAsInt() : -1);
		String type = str(req, "type");
		String msg = "success";
		JsonElement result = null;
		switch (str(req, "resourceItem", "r") + "/" + str(req, "operate", "o")) {
		case "user/exists":
			result = new JsonPrimitive(find(u) != null);
			break;
		case "user/sendAuthcode": {
			Long last = codeTimes.get(acc);
			boolean ok = acc != null && acc.matches(u.has("phone") ? "1\\d{10}" : "[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
					&& (last == null || System.currentTimeMillis() - last >= 60000);
			if (ok) {
				String code = String.valueOf(100000 + random.nextInt(900000));
				codes.put(acc, code);
				codeTimes.put(acc, System.currentTimeMillis());
				System.out.println("auth code for " + acc + ": " + code);
			}
			session(ex, sid, uid);
			result = new JsonPrimitive(ok);
			break;
		}
		case "user/regist": {
			JsonObject college = college(u.has("college") ? u.getAsJsonObject("college").get("id").getAsInt() : -1);
			if (acc == null || find(u) != null || college == null || empty(str(u, "password")) || !useCode(acc, str(req, "authcode"))) {
				msg = "error";
				break;
			}
			JsonObject x = new JsonObject();
			x.addProperty(u.has("phone") ? "phone" : "email", acc);
			x.add("password", u.get("password"));
			x.addProperty("name", acc);
			x.addProperty("icon", "");
			x.add("college", college.get("id"));
			for (String k : new String[] {"joinTime", "major", "eduBackgroud"})
				if (u.has(k)) x.add(k, u.get(k));
			addUser(x);
			break;
		}
		case "user/login": {
			JsonObject x = find(u);
			if (x == null || !Objects.equals(str(u, "password"), str(x, "password"))) msg = "error";
			else session(ex, sid, x.get("id").getAsInt());
			break;
		}
		case "user/modifyPassword": {
			JsonObject x = find(u);
			if (x == null || empty(str(u, "password")) || !useCode(acc, str(req, "authcode"))) msg = "error";
			else x.add("password", u.get("password"));
			break;
		}
		case "user/thirdpartLogin": {
			String tid = str(u, "thirdId");
			if (empty(tid) || !md5(tid).equals(str(req, "ciphertext"))) {
				msg = "error";
				break;
			}
			JsonObject x = users.stream().filter(y -> tid.equals(str(y, "thirdId")) && Objects.equals(str(u, "type"), str(y, "type")))
					.findFirst().orElse(null);
			if (x == null) {
				x = u.deepCopy();
				x.addProperty("icon", "");
				addUser(x);
			}
			session(ex, sid, x.get("id").getAsInt());
			break;
		}
		case "user/modifyNameAndIcon":
			if (me == null) msg = "need login";
			else for (String k : new String[] {"name", "icon"})
				if (!empty(str(u, k))) me.add(k, u.get(k));
			break;
		case "user/getUserInfo":
			if (me == null) msg = "need login";
			else result = userJson(me);
			break;
		case "news/getAllCategory":
			result = seed.get("categories");
			break;
		case "news/getNewsByCategoryId": {
			int cat = req.get("newsCategoryId").getAsInt();
			result = page(news.descendingMap().values().stream()
					.filter(x -> x.getAsJsonObject("newsCategory").get("id").getAsInt() == cat).toList(), pageNum(req), PAGE);
			break;
		}
		case "recommend/getRecommends":
			result = new JsonArray();
			for (JsonElement id : seed.getAsJsonArray("recommends")) result.getAsJsonArray().add(news.get(id.getAsInt()));
			break;
		case "news/getNewsDetail": {
			if (n == null) {
				msg = "error";
				break;
			}
			n.addProperty("readCount", n.get("readCount").getAsInt() + 1);
			int id = n.get("id").getAsInt();
			List<Comment> hot = newest(c -> c.newsId == id).stream()
					.sorted(Comparator.comparingInt(c -> -marks("comment:" + c.id).size())).toList();
			JsonObject stat = new JsonObject(), detail = new JsonObject();
			stat.addProperty("zan", marks("news:" + id + ":zan").size());
			stat.addProperty("like", marks("news:" + id + ":like").size());
			detail.add("news", n);
			detail.add("commentList", page(commentsJson(hot, uid), 1, 5));
			detail.add("statisticMap", stat);
			result = detail;
			break;
		}
		case "news/increaseStoreCount":
			if (n == null) msg = "error";
			else n.addProperty("storeCount", n.get("storeCount").getAsInt() + 1);
			break;
		case "newsstatistic/exists":
			if (n == null) msg = "error";
			else result = new JsonPrimitive(marks("news:" + n.get("id") + ":" + type).contains(uid));
			break;
		case "newsstatistic/zanOrNozanNews":
			if (me == null) msg = "need login";
			else if (n == null || type == null || !type.matches("(no)?(zan|like)")) msg = "error";
			else mark("news:" + n.get("id") + ":" + type.replaceFirst("^no", ""), type, uid);
			break;
		case "comment/addNewsComment":
			if (me == null) msg = "need login";
			else if (n == null || empty(str(req, "content"))) msg = "error";
			else comments.add(new Comment(comments.size() + 1, n.get("id").getAsInt(), uid, str(req, "content"), System.currentTimeMillis()));
			break;
		case "comment/getCommentsByNews": {
			int id = req.get("newsId").getAsInt();
			result = page(commentsJson(newest(c -> c.newsId == id), uid), pageNum(req), PAGE);
			break;
		}
		case "comment/getMyComments":
			if (me == null) msg = "need login";
			else result = page(commentsJson(newest(c -> c.userId == uid), uid), pageNum(req), PAGE);
			break;
		case "commentstatistic/zanOrNozanComment": {
			int id = req.get("commentId").getAsInt();
			if (me == null) msg = "need login";
			else if (id < 1 || id > comments.size() || type == null || !type.matches("(no)?zan")) msg = "error";
			else mark("comment:" + id, type, uid);
			break;
		}
		case "feedback/addOne": {
			if (empty(str(req, "content"))) {
				msg = "error";
				break;
			}
			JsonObject f = new JsonObject();
			f.add("content", req.get("content"));
			f.addProperty("type", str(req, "type"));
			f.addProperty("userId", uid);
			feedback.add(f);
			break;
		}
		case "version/getLatestVersion":
			result = seed.get("version");
			break;
		case "location/getAllProvince":
			result = new JsonArray();
			for (JsonElement p : seed.getAsJsonArray("provinces")) result.getAsJsonArray().add(p.getAsJsonObject().get("name"));
			break;
		case "location/getCityByProvince":
			result = new JsonArray();
			for (JsonElement p : seed.getAsJsonArray("provinces"))
				if (p.getAsJsonObject().get("name").getAsString().equals(str(req, "provinceName"))) result = p.getAsJsonObject().get("cities");
			break;
		case "college/getByCity":
		case "college/getByProvince":
			result = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("colleges")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("province").getAsString().equals(str(req, "provinceName"))
						&& (!req.has("cityName") || c.get("city").getAsString().equals(str(req, "cityName"))))
					result.getAsJsonArray().add(collegeJson(c));
			}
			break;
		case "file/download":
			send(ex, HttpURLConnection.HTTP_OK, "application/octet-stream", files.getOrDefault(str(req, "filename"), new byte[0]));
			return;
		default:
			msg = "error";
		}
		reply(ex, msg, result);
	}

	/** POST /api/upload?filename=X, body = the file's bytes; result "X". */
	private void upload(HttpExchange ex) throws IOException {
		String name = form(ex.getRequestURI().getRawQuery()).get("filename");
		if (empty(name) || name.contains("/")) {
			reply(ex, "error", null);
			return;
		}
		files.put(name, ex.getRequestBody().readAllBytes());
		reply(ex, "success", new JsonPrimitive(name));
	}

	private void file(HttpExchange ex) throws IOException {
		byte[] b = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
		send(ex, b == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, "image/png", b == null ? new byte[0] : b);
	}

	/** The WeChat web API: any non-empty code is a user of its own, named after the code ("wx-tom" -> "tom"). */
	private void wechat(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		JsonObject o = new JsonObject(), wx = seed.getAsJsonObject("wechat");
		// Any non-empty code is accepted here, and the appid and secret query parameters are never
		// read, unlike the WeChat web API, which rejects a wrong appid or secret and lets each
		// code be used only once. Every token, refresh token and openid below is derived from the
		// code alone through md5, so the same code gets the same answers on every call. A
		// refresh_token request carries no access_token, so it always ends in the error branch
		// here, whereas WeChat answers it with a new access token.
		String code = ex.getRequestURI().getPath().endsWith("/access_token") ? q.get("code") : wxTokens.get(q.get("access_token"));
		if (empty(code) || ex.getRequestURI().getPath().endsWith("/userinfo") && !("o" + md5(code)).equals(q.get("openid"))) {
			o.addProperty("errcode", 40029);
			o.addProperty("errmsg", "invalid code or token");
		} else if (ex.getRequestURI().getPath().endsWith("/access_token")) {
			wxTokens.put("t" + md5(code), code);
			o.addProperty("access_token", "t" + md5(code));
			o.addProperty("expires_in", 7200);
			o.addProperty("refresh_token", "r" + md5(code));
			o.addProperty("openid", "o" + md5(code));
		} else {
			o.addProperty("openid", "o" + md5(code));
			o.addProperty("nickname", code.replaceFirst("^wx-", ""));
			o.add("sex", wx.get("sex"));
			o.add("city", wx.get("city"));
			o.add("headimgurl", wx.get("headimgurl"));
			o.addProperty("unionid", "u" + md5(code));
		}
		send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", o.toString().getBytes(UTF_8));
	}

	// ---- helpers ----

	private void session(HttpExchange ex, String sid, int uid) {
		if (sid == null || !sessions.containsKey(sid)) sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, uid);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
	}

	/** True, and the code is used up, when it is the one issued for the account. */
	private boolean useCode(String account, String code) {
		return code != null && code.equals(codes.get(account)) && codes.remove(account) != null;
	}

	private void addUser(JsonObject u) {
		u.addProperty("id", users.size() + 1);
		users.add(u);
	}

	private JsonObject find(JsonObject u) {
		for (String k : new String[] {"phone", "email"})
			if (str(u, k) != null)
				for (JsonObject x : users)
					if (str(u, k).equals(str(x, k))) return x;
		return null;
	}

	private JsonObject userJson(JsonObject x) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "name", "icon", "joinTime", "major", "eduBackgroud"})
			if (x.has(k)) o.add(k, x.get(k));
		if (x.has("college")) o.add("college", collegeJson(college(x.get("college").getAsInt())));
		return o;
	}

	private JsonObject college(int id) {
		for (JsonElement c : seed.getAsJsonArray("colleges"))
			if (c.getAsJsonObject().get("id").getAsInt() == id) return c.getAsJsonObject();
		return null;
	}

	private static JsonObject collegeJson(JsonObject c) {
		JsonObject o = new JsonObject(), a = new JsonObject();
		o.add("id", c.get("id"));
		o.add("name", c.get("name"));
		a.add("provinceName", c.get("province"));
		o.add("address", a);
		return o;
	}

	private List<Comment> newest(Predicate<Comment> which) {
		return comments.stream().filter(which).sorted(Comparator.comparingInt(c -> -c.id)).toList();
	}

	/** The comments as the app reads them; zaned is relative to user uid. */
	private List<JsonObject> commentsJson(List<Comment> list, int uid) {
		List<JsonObject> out = new ArrayList<>();
		for (Comment c : list) {
			JsonObject o = new JsonObject(), u = new JsonObject(), x = users.get(c.userId - 1);
			Set<Integer> zans = marks("comment:" + c.id);
			o.addProperty("id", c.id);
			o.addProperty("content", c.content);
			o.addProperty("created", c.created);
			u.addProperty("id", c.userId);
			u.add("name", x.get("name"));
			u.addProperty("icon", empty(str(x, "icon")) ? "" : base + "/files/" + str(x, "icon"));
			o.add("user", u);
			o.addProperty("zanCount", zans.size());
			o.addProperty("nozanCount", 0);
			o.addProperty("zaned", zans.contains(uid));
			out.add(o);
		}
		return out;
	}

	private static JsonArray page(List<JsonObject> all, int pageNum, int size) {
		JsonArray a = new JsonArray();
		for (long i = (pageNum - 1L) * size; i >= 0 && i < Math.min(all.size(), (long) pageNum * size); i++) a.add(all.get((int) i));
		return a;
	}

	private static int pageNum(JsonObject req) {
		return req.has("pageNum") ? req.get("pageNum").getAsInt() : 1;
	}

	private Set<Integer> marks(String key) {
		return marks.computeIfAbsent(key, k -> new HashSet<>());
	}

	private void mark(String key, String type, int uid) {
		if (type.startsWith("no")) marks(key).remove(uid);
		else marks(key).add(uid);
	}

	private static String str(JsonObject o, String... keys) {
		for (String k : keys)
			if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k).getAsString();
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : Objects.toString(s, "").split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return m;
	}

	private static void reply(HttpExchange ex, String msg, JsonElement result) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("code", 200);
		o.addProperty("msg", msg);
		o.add("result", result == null ? JsonNull.INSTANCE : result);
		send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", o.toString().getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A plain 240x160 PNG of one colour, the colour taken from the name. */
	private static byte[] png(String name) {
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
