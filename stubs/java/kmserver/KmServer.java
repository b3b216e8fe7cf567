// kmserver: replacement of the app's server, for local runs and tests. Plain Java (JDK only), on
// 127.0.0.1, in memory, seeded from stubs/data/kmserver.properties (relative to the working
// directory, the project root). It answers every ApiClient call (POST form /api/<method> ->
// {"status":1,"msg":"","data":{...}} or {"status":0,"msg":"..."}), serves the image code
// (GET /verifyCode?id=), the shop logos (GET /logo/<shop id>.png) and the update package
// (GET /download/km.apk), and plays the shop's till (POST /till/hear) that hears the phone's sound.
// Run: java -cp <classes> kmserver.KmServer [port]   (port 8765 by default)
package kmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KmServer {

	public static final int DEFAULT_PORT = 8765;
	/** The seed data file, relative to the working directory. */
	public static String dataFile = "stubs/data/kmserver.properties";
	/** What checkVersion offers: the version code, whether it is mandatory, the package bytes. */
	public static volatile int latestVersion = 1;
	public static volatile int mustUpdate = 0;
	public static volatile byte[] apkBytes = "kmserver update package (placeholder bytes)"
			.getBytes(StandardCharsets.UTF_8);
	/** While set, every call answers 503, as a server that is down. */
	public volatile boolean down;
	/** The message of every call made with an unknown or expired token. */
	public static final String TOKEN_EXPIRED = "登录已失效，请重新登录";

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static final class Shop {
		String id, name, road = "", sub = "", tel = "", logo = "";
		double lat, lng;
		int chain, refund, reward, pointRate = 1, giftRate;
		final List<String[]> promotions = new ArrayList<>(); // {Name, ExpiresTime}
		final List<String[]> branches = new ArrayList<>(); // {id, name, address, tel, lat, lng}
	}

	static final class User {
		String id, mobile, name = "", email = "", birthday = "";
		final Set<String> keys = new LinkedHashSet<>();
		final Map<String, Card> cards = new LinkedHashMap<>(); // by shop id
	}

	static final class Card {
		Shop shop;
		long cz, zs, point; // cz, zs in cents
		int frozen, rewarded;
		String referrer = "";
	}

	/** One line of the records: types 1 purchase, 2 top-up, 3 transfer out, 5 received, 7 card
	 * returned, 8 shop's gift. */
	static final class Rec {
		User user;
		Shop shop;
		int type;
		long amount, left, point, leftPoint;
		String mobile = "", time;
	}

	static final class PointRec {
		User user;
		Shop shop;
		long point, leftPoint;
		String time;
	}

	static final class Msg {
		int id, read;
		User user;
		String shopId, shopName, body, time;
	}

	/** What the till made with one key: the answer of queryResult. */
	static final class Op {
		Shop shop;
		int type;
		long amount, gift, point;
		String time;
	}

	/** A points exchange or card return waiting for the till to hear its serial number. */
	static final class Pending {
		String sn, kind; // "exchange" or "return"
		User user;
		Shop shop;
		long points;
		boolean done;
	}

	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg, null, false, false);
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Shop> shops = new LinkedHashMap<>();
	private final Map<String, User> usersById = new LinkedHashMap<>();
	private final Map<String, User> usersByMobile = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>(); // token -> user id
	private final Map<String, String> imageCodes = new HashMap<>(); // device id -> code
	private final Map<String, String> smsCodes = new HashMap<>(); // mobile -> code, until used
	private final Map<String, String> smsSent = new HashMap<>(); // mobile -> last code sent
	private final Map<String, Op> ops = new HashMap<>(); // user id + "|" + key
	private final Map<String, Pending> pending = new HashMap<>(); // by serial number
	private final List<Rec> records = new ArrayList<>();
	private final List<PointRec> pointRecords = new ArrayList<>();
	private final List<Msg> messages = new ArrayList<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private int nextUserId = 10001, nextMsgId = 1;

	private KmServer(int port) throws IOException {
		load();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "kmserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/api/", this::handleApi);
		http.createContext("/till/hear", this::handleTill);
		http.createContext("/verifyCode", this::handleVerifyCode);
		http.createContext("/logo/", this::handleLogo);
		http.createContext("/download/", this::handleDownload);
		http.start();
		log("listening on " + base);
	}

	// ---------------------------------------------------------------- public API for tests

	/** Starts a server on 127.0.0.1:port (0: any free port), seeded from dataFile. */
	public static KmServer start(int port) {
		try {
			return new KmServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		log("stopped");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last SMS code sent to this phone (null if none). */
	public synchronized String lastSmsCode(String mobile) {
		return smsSent.get(mobile);
	}

	/** The image code last drawn for this device id and not yet checked (null if none). */
	public synchronized String imageCode(String id) {
		return imageCodes.get(id);
	}

	/** Makes every token given so far unknown: the next calls answer TOKEN_EXPIRED. */
	public synchronized void expireTokens() {
		tokens.clear();
	}

	/** The feedback received: maps of Content, email, SystemInfo, Version, user_id. */
	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<>(feedback);
	}

	/** The till call without HTTP: same params and reply text as POST /till/hear. */
	public String tillHear(Map<String, String> params) {
		return reply(() -> till(params));
	}

	// ---------------------------------------------------------------- HTTP

	private interface Call {
		Object run();
	}

	private synchronized String reply(Call call) {
		Map<String, Object> out = new LinkedHashMap<>();
		try {
			Object data = call.run();
			out.put("status", 1);
			out.put("msg", "");
			out.put("data", data);
		} catch (Fail f) {
			out.put("status", 0);
			out.put("msg", f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			out.put("status", 0);
			out.put("msg", "服务器错误: " + e);
		}
		return Json.write(out);
	}

	private void handleApi(HttpExchange ex) throws IOException {
		String method = ex.getRequestURI().getPath().substring("/api/".length());
		Map<String, String> p = params(ex);
		if (down) {
			send(ex, 503, "text/plain; charset=utf-8", "down".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!isCall(method) && !List.of("login", "requestCaptcha", "checkVersion").contains(method)) {
			send(ex, 404, "text/plain; charset=utf-8", ("no such call: " + method).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String body = reply(() -> api(method, p));
		log(method + " " + p + " -> " + body);
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private void handleTill(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String body = tillHear(p);
		log("till " + p + " -> " + body);
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private void handleVerifyCode(HttpExchange ex) throws IOException {
		String id = params(ex).getOrDefault("id", "");
		byte[] png;
		synchronized (this) {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				code.append(Png.CODE_CHARS.charAt(random.nextInt(Png.CODE_CHARS.length())));
			}
			imageCodes.put(id, code.toString());
			png = Png.code(code.toString(), random);
			log("image code for id " + id + ": " + code);
		}
		send(ex, 200, "image/png", png);
	}

	private void handleLogo(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/logo/".length());
		send(ex, 200, "image/png", Png.logo(name.replace(".png", "")));
	}

	private void handleDownload(HttpExchange ex) throws IOException {
		send(ex, 200, "application/vnd.android.package-archive", apkBytes);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The query string's and the form-encoded body's fields. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		decode(ex.getRequestURI().getRawQuery(), p);
		try (InputStream in = ex.getRequestBody()) {
			decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void decode(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void log(String line) {
		System.out.println("[kmserver] " + line);
	}

	// ---------------------------------------------------------------- the calls

	private Object api(String method, Map<String, String> p) {
		switch (method) {
		case "login":
			return login(p);
		case "requestCaptcha":
			return requestCaptcha(p);
		case "checkVersion":
			return obj("Version", latestVersion, "Url", base + "download/km.apk", "IsMust", mustUpdate);
		default:
		}
		String userId = tokens.get(param(p, "token"));
		User u = userId == null ? null : usersById.get(userId);
		if (method.equals("submitFeedback")) {
			// FeedBackActivity sends no token: feedback is taken from anyone.
			return submitFeedback(u, p);
		}
		if (u == null) {
			throw new Fail(TOKEN_EXPIRED);
		}
		switch (method) {
		case "fetchKeys":
			return fetchKeys(u, p);
		case "uploadKeyCode":
			// A key played once is spent: the till no longer knows it, heard or not.
			u.keys.remove(param(p, "keycode"));
			return obj();
		case "queryResult":
			return queryResult(u, p);
		case "getMyCards":
			return obj("list", page(new ArrayList<>(u.cards.values()), p, 20, c -> cardJson(u, c.shop, p)));
		case "deleteCard":
			return deleteCard(u, p);
		case "findShops":
			return findShops(u, p);
		case "addCard":
			return addCard(u, p);
		case "getShopInfo":
			return shopInfo(p);
		case "getOtherShops":
			return obj("rows", page(shop(p).branches, p, 20, b -> obj("shop_id", b[0], "user_id", b[0],
					"shop_name", b[1], "address", b[2], "mobile", b[3], "latitude", Double.parseDouble(b[4]),
					"longitude", Double.parseDouble(b[5]))));
		case "getPromotions":
			return obj("rows", page(shop(p).promotions, p, 1000, a -> obj("Name", a[0], "ExpiresTime", a[1])));
		case "getRecords":
			return getRecords(u, p);
		case "getPointRecords":
			return getPointRecords(u, p);
		case "exchangePoints":
			return exchangePoints(u, p);
		case "queryTransferResult":
			return finished(u, p, "exchange", "交易未完成");
		case "getCardBalance": {
			Card c = card(u, p);
			return obj("cz", money(c.cz), "zs", money(c.zs), "Point", c.point);
		}
		case "returnCard":
			return returnCard(u, p);
		case "confirmReturnCard":
			return finished(u, p, "return", "退卡未完成");
		case "donate":
			return donate(u, p);
		case "getUserInfo":
			return obj("RealName", u.name, "Mobile", u.mobile, "Email", u.email, "Birthday", u.birthday);
		case "updateUserInfo":
			u.name = p.getOrDefault("RealName", u.name);
			u.email = p.getOrDefault("Email", u.email);
			u.birthday = p.getOrDefault("Birthday", u.birthday);
			return obj();
		case "request":
			return messages(u, p);
		case "submit":
			return submitReferrer(u, p);
		default:
			throw new Fail("no such call: " + method);
		}
	}

	private static boolean isCall(String method) {
		return List.of("fetchKeys", "uploadKeyCode", "queryResult", "getMyCards", "deleteCard", "findShops",
				"addCard", "getShopInfo", "getOtherShops", "getPromotions", "getRecords", "getPointRecords",
				"exchangePoints", "queryTransferResult", "getCardBalance", "returnCard", "confirmReturnCard",
				"donate", "getUserInfo", "updateUserInfo", "request", "submit", "submitFeedback").contains(method);
	}

	private Object login(Map<String, String> p) {
		String mobile = param(p, "mobile");
		if (!isPhone(mobile)) {
			throw new Fail("手机号码不正确");
		}
		String code = smsCodes.get(mobile);
		if (code == null || !code.equals(param(p, "captcha"))) {
			throw new Fail("验证码错误");
		}
		smsCodes.remove(mobile);
		User u = usersByMobile.get(mobile);
		if (u == null) {
			u = addUser(mobile, String.valueOf(nextUserId));
			message(u, "0", "系统消息", "欢迎使用会员卡，祝您购物愉快！");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		return obj("token", token, "user_id", u.id, "im_user_name", "km" + u.id);
	}

	private Object requestCaptcha(Map<String, String> p) {
		String mobile = param(p, "mobile");
		if (!isPhone(mobile)) {
			throw new Fail("手机号码不正确");
		}
		String expected = imageCodes.remove(param(p, "id"));
		if (expected == null || !expected.equalsIgnoreCase(param(p, "VerifyCode"))) {
			throw new Fail("图形验证码错误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		smsSent.put(mobile, code);
		log("SMS code for " + mobile + ": " + code);
		return obj();
	}

	private Object fetchKeys(User u, Map<String, String> p) {
		int n = Math.max(1, Math.min(200, intParam(p, "key_num", 100)));
		List<String> fresh = new ArrayList<>();
		while (fresh.size() < n) {
			String key = String.format("%06d", random.nextInt(1000000));
			if (u.keys.add(key)) {
				fresh.add(key);
			}
		}
		return obj("user_id", u.id, "rows", fresh);
	}

	private Object queryResult(User u, Map<String, String> p) {
		Op op = ops.get(u.id + "|" + param(p, "key"));
		if (op == null) {
			throw new Fail("暂无交易结果");
		}
		return obj("type", op.type, "amount", text(op.amount), "amount_zs", text(op.gift), "Point", op.point,
				"shop_name", op.shop.name, "shop_id", op.shop.id, "logo", logo(op.shop), "is_chain", op.shop.chain,
				"create_time", op.time);
	}

	private Object deleteCard(User u, Map<String, String> p) {
		Card c = card(u, p);
		if (c.cz + c.zs > 0) {
			throw new Fail("会员卡中还有余额，不能删除");
		}
		u.cards.remove(c.shop.id);
		return obj();
	}

	private Object findShops(User u, Map<String, String> p) {
		String name = param(p, "name").trim().toLowerCase();
		double[] at = location(p);
		List<Shop> found = new ArrayList<>();
		for (Shop shop : shops.values()) {
			if (shop.name.toLowerCase().contains(name)) {
				found.add(shop);
			}
		}
		if (at != null) {
			found.sort(Comparator.comparingDouble(shop -> distance(shop, at)));
		}
		return obj("rows", page(found, p, 20, shop -> {
			Map<String, Object> row = cardJson(u, shop, p);
			Map<String, Object> out = obj("shop_id", shop.id, "branch_name", shop.name, "user_id", shop.id,
					"logo", logo(shop), "branch_road_addr", shop.road, "branch_sub_addr", shop.sub, "mobile", shop.tel);
			for (String k : List.of("cz", "zs", "is_chain", "distance", "actList", "SupportRefund", "IsChat",
					"IsFreeze", "Referrer", "IsReward", "IsRecommendReward", "Point")) {
				out.put(k, row.get(k));
			}
			return out;
		}));
	}

	private Object addCard(User u, Map<String, String> p) {
		Shop shop = shop(p);
		if (u.cards.containsKey(shop.id)) {
			throw new Fail("您已拥有该商户的会员卡");
		}
		Card c = new Card();
		c.shop = shop;
		u.cards.put(shop.id, c);
		return obj();
	}

	private Object shopInfo(Map<String, String> p) {
		Shop shop = shop(p);
		double[] at = location(p);
		return obj("shop_name", shop.name, "shop_road_addr", shop.road + shop.sub, "distance",
				at == null ? -1.0 : distance(shop, at), "mobile", shop.tel);
	}

	private Object getRecords(User u, Map<String, String> p) {
		String shopId = param(p, "shop_id");
		boolean all = shopId.isEmpty() || shopId.equals("0");
		List<Rec> mine = new ArrayList<>();
		for (Rec r : records) {
			if (r.user == u && (all || r.shop.id.equals(shopId))) {
				mine.add(0, r);
			}
		}
		long left = 0;
		for (Card c : u.cards.values()) {
			if (all || c.shop.id.equals(shopId)) {
				left += c.cz + c.zs;
			}
		}
		return obj("LeftAmount", money(left), "rows", page(mine, p, 30, r -> obj("shop_name", r.shop.name,
				"time", r.time, "amount", money(r.amount), "mobile", r.mobile, "type", r.type, "LeftAmount",
				money(r.left), "Point", r.point, "LeftPoint", r.leftPoint)));
	}

	private Object getPointRecords(User u, Map<String, String> p) {
		String shopId = param(p, "shop_id");
		List<PointRec> mine = new ArrayList<>();
		for (PointRec r : pointRecords) {
			if (r.user == u && (shopId.isEmpty() || shopId.equals("0") || r.shop.id.equals(shopId))) {
				mine.add(0, r);
			}
		}
		return obj("rows", page(mine, p, 30, r -> obj("ShopName", r.shop.name, "CreateTime", r.time, "Point",
				r.point, "LeftPoint", r.leftPoint, "GoodsName", "积分兑换")));
	}

	private Object exchangePoints(User u, Map<String, String> p) {
		Card c = usable(card(u, p));
		long points;
		try {
			points = Long.parseLong(param(p, "point").trim());
		} catch (NumberFormatException e) {
			points = 0;
		}
		if (points <= 0) {
			throw new Fail("积分数不正确");
		}
		if (points > c.point) {
			throw new Fail("积分不足");
		}
		return obj("serialnum", newPending("exchange", u, c.shop, points).sn);
	}

	private Object returnCard(User u, Map<String, String> p) {
		Card c = usable(card(u, p));
		if (c.shop.refund != 1) {
			throw new Fail("该商户不支持退卡");
		}
		return obj("serialnum", newPending("return", u, c.shop, 0).sn);
	}

	/** queryTransferResult / confirmReturnCard: has the till completed this serial number? */
	private Object finished(User u, Map<String, String> p, String kind, String notYet) {
		Pending pd = pending.get(param(p, "sn"));
		if (pd == null || pd.user != u || !pd.kind.equals(kind)) {
			throw new Fail("流水号不存在");
		}
		if (!pd.done) {
			throw new Fail(notYet);
		}
		return obj("serialnum", pd.sn);
	}

	private Object donate(User u, Map<String, String> p) {
		Card c = usable(card(u, p));
		long amount = cents(param(p, "amount"));
		if (amount <= 0) {
			throw new Fail("金额必须大于0");
		}
		String mobile = param(p, "mobile");
		if (!isPhone(mobile)) {
			throw new Fail("手机号码不正确");
		}
		if (mobile.equals(u.mobile)) {
			throw new Fail("不能转赠给自己");
		}
		User to = usersByMobile.get(mobile);
		if (to == null) {
			throw new Fail("该手机号未注册");
		}
		Card toCard = to.cards.get(c.shop.id);
		if (toCard == null) {
			throw new Fail("对方未办理该商户会员卡");
		}
		usable(toCard);
		if (amount > c.cz) {
			throw new Fail("余额不足");
		}
		c.cz -= amount;
		toCard.cz += amount;
		record(u, c, 3, amount, to.mobile, 0);
		record(to, toCard, 5, amount, u.mobile, 0);
		message(to, c.shop.id, c.shop.name, u.mobile + "向您转赠" + text(amount) + "元");
		return obj("amount", money(amount));
	}

	private Object messages(User u, Map<String, String> p) {
		List<Msg> mine = new ArrayList<>();
		for (Msg m : messages) {
			if (m.user == u) {
				mine.add(0, m);
			}
		}
		List<Object> rows = page(mine, p, 10, m -> obj("id", m.id, "body", m.body, "is_read", m.read,
				"shop_name", m.shopName, "shop_id", m.shopId, "send_time", m.time));
		page(mine, p, 10, m -> m.read = 1);
		return obj("rows", rows);
	}

	private Object submitReferrer(User u, Map<String, String> p) {
		Card c = card(u, p);
		String mobile = param(p, "mobile");
		if (!isPhone(mobile)) {
			throw new Fail("手机号码不正确");
		}
		if (mobile.equals(u.mobile)) {
			throw new Fail("不能推荐自己");
		}
		if (c.shop.reward != 1) {
			throw new Fail("该商户未开通推荐奖励");
		}
		if (!c.referrer.isEmpty()) {
			throw new Fail("已设置推荐人");
		}
		c.referrer = mobile;
		return obj();
	}

	private Object submitFeedback(User u, Map<String, String> p) {
		if (param(p, "Content").trim().isEmpty()) {
			throw new Fail("请填写意见内容");
		}
		Map<String, String> f = new LinkedHashMap<>();
		for (String k : List.of("Content", "email", "SystemInfo", "Version")) {
			f.put(k, param(p, k));
		}
		f.put("user_id", u == null ? "" : u.id);
		feedback.add(f);
		return obj();
	}

	// ---------------------------------------------------------------- the till

	/**
	 * What the till heard. Either data = user id + key code (as the phone plays it) with shop_id,
	 * amount and type (1 purchase: spends cz, then zs, earns amount x the shop's point rate in
	 * points, whole yuan; 2 top-up: adds amount to cz and amount x the shop's gift rate % to zs,
	 * making the card if the user has none), or sn = a serial number (completes the points exchange:
	 * deducts the points; or the card return: removes the card, cz refunded, zs and points lost).
	 */
	private Object till(Map<String, String> p) {
		String sn = param(p, "sn");
		if (!sn.isEmpty()) {
			return tillSerial(sn);
		}
		String data = param(p, "data");
		User u = null;
		String key = null;
		for (User candidate : usersById.values()) {
			if (data.startsWith(candidate.id) && candidate.keys.contains(data.substring(candidate.id.length()))) {
				u = candidate;
				key = data.substring(candidate.id.length());
			}
		}
		if (u == null) {
			throw new Fail("无法识别的数据");
		}
		Shop shop = shop(p);
		int type = intParam(p, "type", 0);
		long amount = cents(param(p, "amount"));
		if (type != 1 && type != 2) {
			throw new Fail("type须为1(消费)或2(充值)");
		}
		if (amount <= 0) {
			throw new Fail("金额必须大于0");
		}
		Card c = u.cards.get(shop.id);
		Op op = new Op();
		op.shop = shop;
		op.type = type;
		op.amount = amount;
		if (type == 1) {
			if (c == null) {
				throw new Fail("该用户没有本店会员卡");
			}
			usable(c);
			if (c.cz + c.zs < amount) {
				throw new Fail("余额不足");
			}
			long fromCz = Math.min(c.cz, amount);
			c.cz -= fromCz;
			c.zs -= amount - fromCz;
			op.point = amount / 100 * shop.pointRate;
			c.point += op.point;
			record(u, c, 1, amount, u.mobile, op.point);
			message(u, shop.id, shop.name, "您在" + shop.name + "消费" + text(amount) + "元，获赠" + op.point + "积分");
		} else {
			if (c == null) {
				c = new Card();
				c.shop = shop;
				u.cards.put(shop.id, c);
			}
			usable(c);
			op.gift = amount * shop.giftRate / 100;
			c.cz += amount;
			record(u, c, 2, amount, u.mobile, 0);
			if (op.gift > 0) {
				c.zs += op.gift;
				record(u, c, 8, op.gift, u.mobile, 0);
			}
			message(u, shop.id, shop.name, "您在" + shop.name + "充值" + text(amount) + "元"
					+ (op.gift > 0 ? "，获赠" + text(op.gift) + "元" : ""));
		}
		op.time = now();
		u.keys.remove(key);
		ops.put(u.id + "|" + key, op);
		return obj("user_id", u.id, "key", key, "type", type, "amount", money(amount), "amount_zs", money(op.gift),
				"Point", op.point, "cz", money(c.cz), "zs", money(c.zs), "LeftPoint", c.point);
	}

	private Object tillSerial(String sn) {
		Pending pd = pending.get(sn);
		if (pd == null) {
			throw new Fail("流水号不存在");
		}
		if (pd.done) {
			throw new Fail("该流水号已处理");
		}
		Card c = pd.user.cards.get(pd.shop.id);
		if (c == null) {
			throw new Fail("会员卡不存在");
		}
		if (pd.kind.equals("exchange")) {
			if (c.point < pd.points) {
				throw new Fail("积分不足");
			}
			c.point -= pd.points;
			PointRec r = new PointRec();
			r.user = pd.user;
			r.shop = pd.shop;
			r.point = pd.points;
			r.leftPoint = c.point;
			r.time = now();
			pointRecords.add(r);
			message(pd.user, pd.shop.id, pd.shop.name, "您在" + pd.shop.name + "兑换" + pd.points + "积分");
			pd.done = true;
			return obj("kind", pd.kind, "user_id", pd.user.id, "shop_id", pd.shop.id, "Point", pd.points,
					"LeftPoint", c.point);
		}
		long refund = c.cz, lostGift = c.zs, lostPoints = c.point;
		c.cz = 0;
		c.zs = 0;
		c.point = 0;
		Rec r = record(pd.user, c, 7, refund, pd.user.mobile, 0);
		r.point = lostPoints;
		pd.user.cards.remove(pd.shop.id);
		message(pd.user, pd.shop.id, pd.shop.name, "您已退还" + pd.shop.name + "的会员卡，退款" + text(refund) + "元");
		pd.done = true;
		return obj("kind", pd.kind, "user_id", pd.user.id, "shop_id", pd.shop.id, "refund", money(refund),
				"lost_zs", money(lostGift), "lost_point", lostPoints);
	}

	// ---------------------------------------------------------------- helpers

	private Map<String, Object> cardJson(User u, Shop shop, Map<String, String> p) {
		Card c = u.cards.get(shop.id);
		double[] at = location(p);
		List<String> acts = new ArrayList<>();
		for (String[] promotion : shop.promotions) {
			acts.add(promotion[0]);
		}
		return obj("shop_id", shop.id, "shop_name", shop.name, "name", shop.road, "work", shop.sub,
				"cz", money(c == null ? 0 : c.cz), "zs", money(c == null ? 0 : c.zs), "logo", logo(shop),
				"is_chain", shop.chain, "user_id", shop.id, "branch_tel", shop.tel, "actList", acts,
				"SupportRefund", shop.refund, "IsChat", 0, "IsFreeze", c == null ? 0 : c.frozen,
				"distance", at == null ? -1.0 : distance(shop, at), "Referrer", c == null ? "" : c.referrer,
				"IsReward", shop.reward, "IsRecommendReward", c == null ? 0 : c.rewarded,
				"Point", c == null ? 0 : c.point);
	}

	private Shop shop(Map<String, String> p) {
		Shop shop = shops.get(param(p, "shop_id"));
		if (shop == null) {
			throw new Fail("商户不存在");
		}
		return shop;
	}

	private Card card(User u, Map<String, String> p) {
		Card c = u.cards.get(shop(p).id);
		if (c == null) {
			throw new Fail("您还没有该商户的会员卡");
		}
		return c;
	}

	private static Card usable(Card c) {
		if (c.frozen == 1) {
			throw new Fail("会员卡已冻结");
		}
		return c;
	}

	private Rec record(User u, Card c, int type, long amount, String mobile, long point) {
		Rec r = new Rec();
		r.user = u;
		r.shop = c.shop;
		r.type = type;
		r.amount = amount;
		r.mobile = mobile;
		r.left = c.cz + c.zs;
		r.point = point;
		r.leftPoint = c.point;
		r.time = now();
		records.add(r);
		return r;
	}

	private void message(User u, String shopId, String shopName, String body) {
		Msg m = new Msg();
		m.id = nextMsgId++;
		m.user = u;
		m.shopId = shopId;
		m.shopName = shopName;
		m.body = body;
		m.time = now();
		messages.add(m);
	}

	private Pending newPending(String kind, User u, Shop shop, long points) {
		Pending pd = new Pending();
		do {
			pd.sn = String.format("%012d", (random.nextLong() & Long.MAX_VALUE) % 1000000000000L);
		} while (pending.containsKey(pd.sn));
		pd.kind = kind;
		pd.user = u;
		pd.shop = shop;
		pd.points = points;
		pending.put(pd.sn, pd);
		log(kind + " serial for user " + u.id + " at shop " + shop.id + ": " + pd.sn);
		return pd;
	}

	private String logo(Shop shop) {
		if (shop.logo.isEmpty() || shop.logo.startsWith("http")) {
			return shop.logo;
		}
		return base + "logo/" + shop.id + ".png";
	}

	/** One page (page from 1, page_size) of the list, each item mapped. */
	private static <T> List<Object> page(List<T> all, Map<String, String> p, int defaultSize,
			java.util.function.Function<T, Object> map) {
		int size = Math.max(1, intParam(p, "page_size", defaultSize)), page = Math.max(1, intParam(p, "page", 1));
		List<Object> out = new ArrayList<>();
		for (int k = (page - 1) * size; k < all.size() && k < page * size; k++) {
			out.add(map.apply(all.get(k)));
		}
		return out;
	}

	/** The caller's latitude and longitude, or null when absent or -1 (unknown). */
	private static double[] location(Map<String, String> p) {
		try {
			double lat = Double.parseDouble(param(p, "latitude")), lng = Double.parseDouble(param(p, "longitude"));
			return lat == -1 && lng == -1 ? null : new double[] { lat, lng };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Metres from the point to the shop, two decimals. */
	private static double distance(Shop shop, double[] at) {
		double dLat = Math.toRadians(shop.lat - at[0]), dLng = Math.toRadians(shop.lng - at[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(shop.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
	}

	private User addUser(String mobile, String id) {
		User u = new User();
		u.mobile = mobile;
		u.id = id;
		usersById.put(id, u);
		usersByMobile.put(mobile, u);
		nextUserId = Math.max(nextUserId, Integer.parseInt(id) + 1);
		return u;
	}

	private static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	private static String param(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static int intParam(Map<String, String> p, String k, int def) {
		try {
			return (int) Double.parseDouble(param(p, k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Yuan text to cents; 0 when not a number. */
	private static long cents(String yuan) {
		try {
			return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
		} catch (NumberFormatException | ArithmeticException e) {
			return 0;
		}
	}

	private static double money(long cents) {
		return cents / 100.0;
	}

	private static String text(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	// ---------------------------------------------------------------- seed data

	private void load() throws IOException {
		Properties d = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			d.load(in);
		}
		for (String id : list(d.getProperty("shops"), ",")) {
			Shop shop = new Shop();
			String k = "shop." + id + ".";
			shop.id = id;
			shop.name = d.getProperty(k + "name", id);
			shop.road = d.getProperty(k + "road", "");
			shop.sub = d.getProperty(k + "sub", "");
			shop.tel = d.getProperty(k + "tel", "");
			shop.logo = d.getProperty(k + "logo", "");
			shop.lat = Double.parseDouble(d.getProperty(k + "lat", "0"));
			shop.lng = Double.parseDouble(d.getProperty(k + "lng", "0"));
			shop.chain = Integer.parseInt(d.getProperty(k + "chain", "0"));
			shop.refund = Integer.parseInt(d.getProperty(k + "refund", "0"));
			shop.reward = Integer.parseInt(d.getProperty(k + "reward", "0"));
			shop.pointRate = Integer.parseInt(d.getProperty(k + "pointRate", "1"));
			shop.giftRate = Integer.parseInt(d.getProperty(k + "giftRate", "0"));
			for (String promotion : list(d.getProperty(k + "promotions"), ";")) {
				shop.promotions.add(promotion.split("\\|", 2));
			}
			for (String branch : list(d.getProperty(k + "branches"), ";")) {
				shop.branches.add(branch.split("\\|", 6));
			}
			shops.put(id, shop);
		}
		for (String mobile : list(d.getProperty("users"), ",")) {
			String k = "user." + mobile + ".";
			User u = addUser(mobile, d.getProperty(k + "id"));
			u.name = d.getProperty(k + "name", "");
			u.email = d.getProperty(k + "email", "");
			u.birthday = d.getProperty(k + "birthday", "");
			for (String card : list(d.getProperty(k + "cards"), ";")) {
				String[] f = card.split(":");
				Card c = new Card();
				c.shop = shops.get(f[0]);
				c.cz = cents(f[1]);
				c.zs = cents(f[2]);
				c.point = Long.parseLong(f[3]);
				c.frozen = f.length > 4 ? Integer.parseInt(f[4]) : 0;
				u.cards.put(c.shop.id, c);
			}
			for (String body : list(d.getProperty(k + "messages"), ";")) {
				message(u, "0", "系统消息", body);
			}
		}
	}

	private static List<String> list(String value, String separator) {
		List<String> out = new ArrayList<>();
		if (value != null) {
			for (String item : value.split(separator)) {
				if (!item.trim().isEmpty()) {
					out.add(item.trim());
				}
			}
		}
		return out;
	}
}
