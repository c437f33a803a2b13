// Stand-in for the app's servers (content services and backend), for tests and local runs.
// One loopback HTTP server answers for every host SealHttpAction calls (picasso / videowp content,
// the horizontal image service, the app backend) and serves the image, video and apk bytes its
// replies point at. Users, SMS codes, tokens and orders live in memory; nothing is sent anywhere:
// SMS codes are printed and kept for lastSmsCode. Every order stays unpaid: nothing here marks one
// paid (only test code, under src/test, reaches the orders to do so).
package com.ls.sjdtbz.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {
	/** The key SealHttpAction.sendSms encrypts with. */
	private static final String AES_KEY = "YOUR_AES_KEY_16B";
	static final long DAY = 86400000L;

	static final class User {
		String code, phone, name = "", url = "", gender = "0", birthDay = "";
		long vipUntil;
	}

	static final class Order {
		String no, payType;
		User user;
		String[] spec;
		boolean paid;
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final Catalogue cat;
	private final byte[] videoBytes, apkBytes;
	private final Random random = new Random();

	private String switchStatus = "0", switchJiami = "0";
	private int updateVersionCode = 1;
	private Object[] banner;
	private final Map<String, User> usersByPhone = new HashMap<>(), usersByToken = new HashMap<>();
	private final Map<String, String> phoneByOpenId = new HashMap<>(), openIdByCode = new HashMap<>();
	private final Map<String, String[]> smsByPhone = new HashMap<>();
	private final Map<String, String> lastCodeByPhone = new HashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	private String lastOrderNo;
	private int nextUserCode = 100001, seq;

	private StandInServer(int port) throws IOException {
		cat = new Catalogue();
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin/sample.mp4")) {
			if (in == null) throw new IOException("standin/sample.mp4 not on the classpath (stubs/data)");
			videoBytes = in.readAllBytes();
		}
		apkBytes = apk();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		String host = loopback.getHostAddress();
		base = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
		banner = new Object[] {Catalogue.img(base, "banner"), "活动", base + "/files/banner.html", 1};
		http.start();
	}

	/** Starts a server on a free loopback port. */
	public static StandInServer start() throws IOException {
		return new StandInServer(0);
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code made for this phone (null if none). */
	public synchronized String lastSmsCode(String phone) {
		return lastCodeByPhone.get(phone);
	}

	/** /task/appSwitch: switchStatus "1" shows ads (isRealShowAd); switchJiami other than "0" turns isContentJiaMi on. */
	public synchronized void setSwitch(String switchStatus, String switchJiami) {
		this.switchStatus = switchStatus;
		this.switchJiami = switchJiami;
	}

	/** /task/appUpdate answers this versionCode (1 at start, the app's own). */
	public synchronized void setUpdateVersionCode(int versionCode) {
		this.updateVersionCode = versionCode;
	}

	/** The one banner /config/getBannerList answers (at start: the server's own page, goType 1). */
	public synchronized void setBanner(String imgUrl, String remarks, String goContent, int goType) {
		banner = new Object[] {imgUrl, remarks, goContent, goType};
	}

	/** What WeChat would answer for an auth code: the account's openId. */
	public synchronized void registerWeChatCode(String code, String openId) {
		openIdByCode.put(code, openId);
	}

	/** The number of the last order made through /pay/unifiedOrder (null if none). */
	public synchronized String lastOrderNo() {
		return lastOrderNo;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.startsWith("/files/") || path.startsWith("/pay/page")) {
				files(ex, path, q);
				return;
			}
			Object out = path.startsWith("/v1/") || path.startsWith("/live4wallpaper/") ? content(path, q)
					: backend(path, q, Json.parseFlat(body), ex.getRequestHeaders().getFirst("token"));
			if (out == null) {
				send(ex, 404, "application/json;charset=utf-8", fail("404", "no such interface: " + path).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=utf-8", fail("500", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static int num(Map<String, String> q, String key, int dflt) {
		try {
			return Integer.parseInt(q.get(key).trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	// ---- content services ----

	private Object content(String path, Map<String, String> q) {
		int skip = num(q, "skip", 0), limit = num(q, "limit", 20);
		String[] p = path.substring(1).split("/");
		List<Object> list = new ArrayList<>();
		if (path.equals("/v1/vertical/category")) {
			for (String[] c : Catalogue.page(cat.imgCats, skip, limit)) list.add(cat.imageCategoryJson(c, base));
			return Json.obj("msg", "success", "code", 0, "res", Json.obj("category", list));
		}
		if (path.equals("/v1/vertical/vertical") || p.length == 5 && path.startsWith("/v1/vertical/category/") && p[4].equals("vertical")) {
			String cid = p.length == 5 ? p[3] : null;
			for (Catalogue.Item it : Catalogue.page(cat.filter(cat.images, cid, q.get("order")), skip, limit)) list.add(cat.imageJson(it, base));
			return Json.obj("msg", "success", "code", 0, "res", Json.obj("vertical", list));
		}
		if (path.equals("/v1/videowp/category")) {
			List<String[]> all = new ArrayList<>(cat.vidCats);
			if (cat.vipCat != null) all.add(cat.vipCat);
			for (String[] c : Catalogue.page(all, skip, num(q, "limit", all.size()))) list.add(cat.videoCategoryJson(c, base));
			return Json.obj("code", 0, "msg", "ok", "res", Json.obj("category", list));
		}
		List<Catalogue.Item> videos = null;
		if (path.equals("/v1/videowp/featured")) videos = cat.videosFeatured;
		else if (path.equals("/v1/videowp/videowp")) videos = "hot".equals(q.get("order")) ? cat.videosHot : cat.videos;
		else if (p.length == 4 && path.startsWith("/v1/videowp/category/")) videos = cat.filter(cat.videos, p[3], q.get("order"));
		else if (path.equals("/v1/search")) videos = cat.search(q.getOrDefault("key", ""));
		if (videos != null) {
			for (Catalogue.Item v : Catalogue.page(videos, skip, limit)) list.add(cat.videoJson(v, base));
			return path.equals("/v1/search") ? Json.obj("code", 0, "msg", "ok", "res", list)
					: Json.obj("code", 0, "msg", "ok", "res", Json.obj("videowp", list));
		}
		if (path.equals("/live4wallpaper/categoryImage/detailNew.do")) {
			// page counts from 1; with the app's pageSize 100, pages 1-4 hold data and 5 on are empty
			int size = num(q, "pageSize", 20), page = Math.max(num(q, "page", 1), 1);
			for (int i = (page - 1) * size; i < Math.min(page * size, Catalogue.HORIZONTAL); i++) {
				String id = Catalogue.id("hor", i);
				list.add(Json.obj("id", id, "sourceUrl", Catalogue.img(base, id)));
			}
			return Json.obj("code", "0", "message", "success", "data", Json.obj("list", list, "page", page, "pageSize", size));
		}
		return null;
	}

	// ---- app backend ----

	private static Json fail(String code, String message) {
		return Json.obj("code", code, "message", message);
	}

	private static Json ok(Object data) {
		return Json.obj("code", "200", "message", "success", "data", data);
	}

	private synchronized Object backend(String path, Map<String, String> q, Map<String, String> b, String token) throws Exception {
		User user = token == null ? null : usersByToken.get(token);
		switch (path) {
			case "/task/appSwitch":
				return Json.obj("code", 200, "data", List.of(Json.obj("switchStatus", switchStatus, "switchRemark", "100",
						"switchJiami", switchJiami, "switchUrl", "")));
			case "/task/appUpdate":
				return Json.obj("code", 200, "data", List.of(Json.obj("versionCode", String.valueOf(updateVersionCode),
						"downloadUrl", base + "/files/update.apk", "updateContent", "发现新版本，修复已知问题")));
			case "/user/sendSms":
				return sendSms(q.get("data"));
			case "/user/smsLogin":
			case "/user/register": {
				String bad = checkSms(b);
				if (bad != null) return fail("400", bad);
				User u = usersByPhone.get(b.get("userPhone"));
				if (u != null && path.equals("/user/register")) return fail("400", "该手机号已注册");
				if (u == null) u = newUser(b.get("userPhone"), b.get("userName"), b.get("gender"));
				return login(u, newToken(u));
			}
			case "/user/wxLogin2Register": {
				String bad = checkSms(b);
				if (bad != null) return fail("400", bad);
				if (b.get("openid") == null || b.get("openid").isEmpty()) return fail("400", "缺少openid");
				User u = usersByPhone.get(b.get("userPhone"));
				if (u == null) u = newUser(b.get("userPhone"), null, null);
				phoneByOpenId.put(b.get("openid"), u.phone);
				return login(u, newToken(u));
			}
			case "/user/weChatCodeLogin": {
				String openId = openIdByCode.remove(String.valueOf(b.get("code")));
				if (openId == null) return fail("400", "微信授权码无效");
				String phone = phoneByOpenId.get(openId);
				if (phone != null) return login(usersByPhone.get(phone), newToken(usersByPhone.get(phone)));
				return ok(Json.obj("isLogin", false, "userInfo", Json.obj("openId", openId),
						"getAccessTime", String.valueOf(System.currentTimeMillis() / 1000), "accessToken", UUID.randomUUID().toString(),
						"refreshToken", UUID.randomUUID().toString(), "expiresInTime", "7200"));
			}
			case "/user/getUserData":
				return user == null ? fail("401", "登录已失效，请重新登录") : login(user, token);
			case "/user/updateUserData":
				if (user == null) return fail("401", "登录已失效，请重新登录");
				if (b.get("userName") != null) user.name = b.get("userName");
				if (b.get("gender") != null) user.gender = b.get("gender");
				if (b.get("birthDay") != null) user.birthDay = b.get("birthDay");
				if (b.get("userUrl") != null) user.url = b.get("userUrl");
				return Json.obj("code", "200", "message", "修改成功");
			case "/pay/getPaySpecs": {
				List<Object> list = new ArrayList<>();
				for (String[] s : cat.specs) list.add(Json.obj("id", s[0], "specsName", s[1], "specsMoney", s[2], "specsDay", s[3]));
				return ok(list);
			}
			case "/pay/getPayTypeList": {
				List<Object> list = new ArrayList<>();
				for (String[] p : cat.pays) {
					List<Object> bodies = new ArrayList<>();
					for (String[] s : cat.specs) bodies.add("手机动态壁纸-" + s[1]);
					list.add(Json.obj("configId", Integer.parseInt(p[0]), "payType", p[1], "payName", p[2],
							"returnUrl", base + "/pay/page/return", "body", bodies));
				}
				return ok(list);
			}
			case "/pay/unifiedOrder":
				return unifiedOrder(user, b);
			case "/pay/queryOrder": {
				Order o = orders.get(String.valueOf(b.get("outTradeNo")));
				if (o == null) return fail("400", "订单不存在");
				return ok(Json.obj("orderLsh", o.no, "payState", o.paid ? "2" : "1"));
			}
			case "/config/getBannerList":
				return ok(List.of(Json.obj("imgUrl", banner[0], "remarks", banner[1], "goContent", banner[2], "goType", banner[3])));
			case "/config/getDictList":
				return ok(Json.obj("dictKey", q.getOrDefault("dictKey", ""), "dictContent", base + "/files/vip.json"));
			default:
				return null;
		}
	}

	private Json sendSms(String data) {
		Map<String, String> b;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			String b64 = data.replace(' ', '+').replace('-', '+').replace('_', '/');
			b = Json.parseFlat(new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return fail("400", "参数错误");
		}
		String phone = b.get("userPhone");
		if (phone == null || !phone.matches("1\\d{10}")) return fail("400", "手机号格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		String lsh = "SMS" + System.currentTimeMillis() + (++seq);
		smsByPhone.put(phone, new String[] {lsh, code});
		lastCodeByPhone.put(phone, code);
		System.out.println("[stand-in server] SMS code for " + phone + " (msgNo " + b.get("msgNo") + "): " + code);
		return ok(lsh);
	}

	/** Null when phone, smsLsh and code match the last code sent (then used up), else the message. */
	private String checkSms(Map<String, String> b) {
		String[] sent = smsByPhone.get(b.get("userPhone"));
		if (sent == null || !sent[0].equals(b.get("smsLsh"))) return "请先获取验证码";
		if (!sent[1].equals(b.get("code"))) return "验证码错误";
		smsByPhone.remove(b.get("userPhone"));
		return null;
	}

	private User newUser(String phone, String name, String gender) {
		User u = new User();
		u.code = String.valueOf(nextUserCode++);
		u.phone = phone;
		if (name != null) u.name = name;
		if (gender != null && !gender.isEmpty()) u.gender = gender;
		usersByPhone.put(phone, u);
		return u;
	}

	private String newToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		usersByToken.put(t, u);
		return t;
	}

	private Json login(User u, String token) {
		long now = System.currentTimeMillis();
		boolean vip = u.vipUntil > now;
		Json info = Json.obj("userCode", u.code, "userPhone", u.phone, "userName", u.name, "userUrl", u.url,
				"vipState", vip ? "1" : "0", "vipTime", u.vipUntil == 0 ? "" : String.valueOf(u.vipUntil),
				"vipDay", String.valueOf(vip ? (u.vipUntil - now + DAY - 1) / DAY : 0), "gender", u.gender, "birthDay", u.birthDay);
		return ok(Json.obj("isLogin", true, "token", token, "userInfo", info));
	}

	private Json unifiedOrder(User user, Map<String, String> b) {
		if (user == null) return fail("401", "登录已失效，请重新登录");
		String[] spec = null, pay = null;
		for (String[] s : cat.specs) if (s[0].equals(b.get("specsId"))) spec = s;
		for (String[] p : cat.pays) if (p[0].equals(b.get("configId"))) pay = p;
		if (spec == null) return fail("400", "套餐不存在");
		if (pay == null) return fail("400", "支付方式不存在");
		Order o = new Order();
		o.no = String.format("SJ%d%04d", System.currentTimeMillis(), ++seq);
		o.user = user;
		o.spec = spec;
		o.payType = pay[1];
		orders.put(o.no, o);
		lastOrderNo = o.no;
		String page = base + "/pay/page?type=" + pay[1] + "&orderNo=" + o.no;
		String sign = "WeiXin".equals(pay[1]) ? page
				: "<form id=\"pay\" action=\"" + base + "/pay/page\" method=\"get\"><input type=\"hidden\" name=\"type\" value=\"AliPay\"/>"
				+ "<input type=\"hidden\" name=\"orderNo\" value=\"" + o.no + "\"/></form><script>document.getElementById('pay').submit();</script>";
		return ok(Json.obj("orderLsh", o.no, "ordersign", sign));
	}

	// ---- files and pages ----

	private void files(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (path.startsWith("/files/img/") && path.endsWith(".png")) {
			send(ex, 200, "image/png", png(36, 64, (int) Catalogue.crc(path)));
		} else if (path.startsWith("/files/video/") && path.endsWith(".mp4")) {
			send(ex, 200, "video/mp4", videoBytes);
		} else if (path.equals("/files/update.apk")) {
			send(ex, 200, "application/vnd.android.package-archive", apkBytes);
		} else if (path.equals("/files/vip.json")) {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < Catalogue.VIP_VIDEOS; i++) {
				String id = Catalogue.id("vip", i);
				list.add(Json.obj("id", id, "cover", Catalogue.img(base, id), "url", Catalogue.video(base, id)));
			}
			send(ex, 200, "application/json;charset=utf-8", Json.arr(list).toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/files/banner.html") || path.startsWith("/pay/page")) {
			String order = q.getOrDefault("orderNo", "");
			String link = "WeiXin".equals(q.get("type")) ? "weixin://wap/pay?orderNo=" + order
					: "AliPay".equals(q.get("type")) ? "alipays://platformapi/startapp?saId=10000007&orderNo=" + order : "";
			String html = "<html><head><meta charset=\"utf-8\"><title>stand-in</title></head><body><p>"
					+ (link.isEmpty() ? "本地替身服务页面" : "订单 " + order + " 待支付 <a href=\"" + link + "\">打开支付</a>")
					+ "</p>" + (link.isEmpty() ? "" : "<script>location.href='" + link + "';</script>") + "</body></html>";
			send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (1 + 3 * w) + 1 + 3 * x;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream hdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(hdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", hdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(data);
		CRC32 c = new CRC32();
		c.update(t);
		c.update(data);
		d.writeInt((int) c.getValue());
	}

	/** The update download: a small zip (not a signed APK, so the app's signature check refuses it). */
	private static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write("Stand-in update package served by the stand-in server.\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** Runs the server: java ... com.ls.sjdtbz.stub.StandInServer [port] (0 or none: a free port). */
	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.baseUrl());
	}
}
