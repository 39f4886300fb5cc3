// Replacement for the freight platform's backend, written from the app's own requests: the state (in memory) and
// the rules — accounts and SMS codes, certification, addresses, cargos, orders and driver positions, pay password,
// bank card, payments, red packets, withdrawals, messages — and the operator actions. Every reply is computed from
// the request and this state; the platform's drivers and address catalogue come from /stubserver-data.json.
// Replies follow the app's readers: business errors are "error" + "message" (HTTP 200), success leaves "error" out
// except where the reader needs "error":"0", no JSON null, paged lists carry int count / page / pageNum.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class State {

	/** A refused request: becomes {"error": code, "message": message}. */
	static final class Fail extends RuntimeException {
		/**
		 * Error code sent back in the reply. fail gives "-1", userByToken gives "401" for an
		 * unknown token, me gives "403" when the path names another account, and "-1009" comes
		 * from a deleted cargo or a red packet that is already opened.
		 */
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static Fail fail(String message) {
		return new Fail("-1", message);
	}

	/**
	 * A catalogue address, loaded once from the data file and never added to afterwards. Its
	 * status is the value that addressList filters on.
	 */
	static final class Address {
		String id, status, state, city, county, line1, company, lat, lng;
	}

	/**
	 * lat and lng stay null when the data file has no position for the driver, until opPosition
	 * moves the driver. nearbyDrivers and driverPosition skip a driver who lacks either one.
	 */
	static final class Driver {
		String id, name, phone, plate, lat, lng;
	}

	/**
	 * Created by login on the first sign-in, with an empty profile. status is the certification
	 * state: "0" none, "1" under review, "2" approved, "3" rejected. payPassword and card stay
	 * null until they are set.
	 */
	static final class User {
		String id, phone, invitationCode;
		String nickname = "", realName = "", company = "", idCard = "", type = "";
		String idCardImage = "", operationCardImage = "", status = "0", adminPhone = "";
		String payPassword;
		Card card;
		/**
		 * Ids of catalogue addresses in the order they were added. addAddress keeps them free of
		 * duplicates.
		 */
		final List<String> addresses = new ArrayList<>();
		final List<Msg> messages = new ArrayList<>();
		final List<Withdrawal> withdrawals = new ArrayList<>();
		final List<String> opinions = new ArrayList<>();
	}

	static final class Card {
		String id, number, bank, date;
	}

	static final class Msg {
		String id, content, date;
	}

	static final class Withdrawal {
		String id, cardNum, date, status = "0";
		BigDecimal money;
	}

	/**
	 * status is "0" when created, "1" once an order exists and "3" when the cargo has enough cars.
	 * releaseType "1" lets any driver take the cargo and "2" only the drivers in customerIds. unit
	 * is the parsed freight and unitText is the text as it was sent.
	 */
	static final class Cargo {
		String id, num, owner, status = "0", releaseType, created, deliver, phone, xhPhone, remarks, description;
		String cargoType, start, dest, unitText;
		BigDecimal unit;
		int cars;
		/**
		 * A deleted cargo stays in the map. The flag hides it from its owner's lists and makes
		 * opTake refuse it.
		 */
		boolean deleted;
		final List<String> customerIds = new ArrayList<>();
		final List<Order> orders = new ArrayList<>();
	}

	static final class Order {
		/**
		 * Starts at "1". opOrderStatus can set any value from "1" to "8". "6" counts as paid and
		 * "7" as cancelled. payment stays null until pay succeeds.
		 */
		String id, num, status = "1", created;
		Cargo cargo;
		Driver driver;
		BigDecimal total, min;
		Payment payment;
		final List<String[]> track = new ArrayList<>(); // {x (longitude), y (latitude), date}
	}

	static final class Payment {
		String id, date, payer, payType;
		Order order;
		BigDecimal money;
	}

	static final class RedBag {
		String id, owner, received, opened;
		BigDecimal money;
	}

	/**
	 * At most one per phone, because each sendCode replaces the last. It becomes used after one
	 * successful login.
	 */
	static final class Sms {
		String code;
		long sent;
		boolean used;
	}

	/**
	 * Ten minutes: 10 × 60 × 1000 = 600000 ms.
	 */
	private static final long SMS_VALID_MS = 10 * 60 * 1000L;

	/** http://127.0.0.1:port, for the URLs of the pictures it serves. */
	String base = "";
	/**
	 * Picture bytes keyed by the file name that store makes. The URL store returns ends with this
	 * same name.
	 */
	final Map<String, byte[]> files = new HashMap<>();

	private final Map<String, Address> addresses = new LinkedHashMap<>();
	private final Map<String, Driver> drivers = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	/**
	 * Maps a token to a user id. Each login adds a new token, and earlier tokens for the same user
	 * keep working.
	 */
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Sms> sms = new HashMap<>();
	private final Map<String, Cargo> cargos = new LinkedHashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, RedBag> redBags = new LinkedHashMap<>();
	private final List<Payment> payments = new ArrayList<>();
	/**
	 * Last number handed out for each kind of id, read and advanced by next.
	 */
	private final Map<String, Integer> seq = new HashMap<>();
	private final Random random = new SecureRandom();
	/**
	 * Handed to each user as adminPhone when opCertify approves them.
	 */
	private final String accountManager;
	private int logReports;

	State() {
		// The data file must be on the class path, or the state cannot be built at all.
		InputStream in = State.class.getResourceAsStream("/stubserver-data.json");
		if (in == null) {
			throw new IllegalStateException("/stubserver-data.json is not on the class path");
		}
		JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		accountManager = str(data, "accountManagerPhone");
		for (JsonElement e : data.getAsJsonArray("drivers")) {
			JsonObject o = e.getAsJsonObject();
			Driver d = new Driver();
			d.id = str(o, "id");
			d.name = str(o, "realName");
			d.phone = str(o, "cellphone");
			d.plate = str(o, "plateNumber");
			// null rather than the "" that str would give, so the position checks in nearbyDrivers
			// and driverPosition can tell a missing position apart.
			d.lat = o.has("latitude") ? str(o, "latitude") : null;
			d.lng = o.has("longitude") ? str(o, "longitude") : null;
			drivers.put(d.id, d);
		}
		for (JsonElement e : data.getAsJsonArray("addresses")) {
			JsonObject o = e.getAsJsonObject();
			Address a = new Address();
			a.id = str(o, "id");
			a.status = str(o, "addressStatus");
			a.state = str(o, "state");
			a.city = str(o, "city");
			a.county = str(o, "county");
			a.line1 = str(o, "addressLine1");
			a.company = str(o, "companyName");
			a.lat = str(o, "latitude");
			a.lng = str(o, "longitude");
			addresses.put(a.id, a);
		}
	}

	/**
	 * Gives "" for an absent key, so every other loaded field is a string and never null.
	 */
	private static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	// ---------------------------------------------------------------- helpers

	/** A JSON object from key/value pairs; null becomes "" (the app never gets a JSON null). */
	static JsonObject obj(Object... kv) {
		// The arguments alternate between key and value, and a last key without a value is dropped
		// by the loop test. A BigDecimal goes out as a two-decimal string, for example 12.5
		// becomes "12.50". Other numbers and booleans go out as JSON numbers and booleans, and
		// anything else as its toString text.
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			JsonElement e;
			if (v instanceof JsonElement) {
				e = (JsonElement) v;
			} else if (v instanceof BigDecimal) {
				e = new JsonPrimitive(money((BigDecimal) v));
			} else if (v instanceof Number) {
				e = new JsonPrimitive((Number) v);
			} else if (v instanceof Boolean) {
				e = new JsonPrimitive((Boolean) v);
			} else {
				e = new JsonPrimitive(v == null ? "" : v.toString());
			}
			// Keys must be Strings, because the cast fails otherwise.
			o.add((String) kv[i], e);
		}
		return o;
	}

	/**
	 * Used as a normal reply, as bankCard does, rather than thrown as a Fail.
	 */
	static JsonObject error(String code, String message) {
		return obj("error", code, "message", message);
	}

	/**
	 * HALF_UP rounding to two places, for example 1.005 gives "1.01" and 3 gives "3.00".
	 */
	static String money(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Trims the text before parsing. Text that is not a number becomes a Fail whose message starts
	 * with the given name.
	 */
	private static BigDecimal amount(String text, String what) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			throw fail(what + "必须为数字");
		}
	}

	/**
	 * The first call for a kind returns first, and each later call adds 1. For example,
	 * next("cargo", 30001) gives "30001" and then "30002". Each kind keeps its own counter.
	 */
	private String next(String kind, int first) {
		Integer n = seq.get(kind);
		n = n == null ? first : n + 1;
		seq.put(kind, n);
		return String.valueOf(n);
	}

	/**
	 * Local time to the second. Because the format runs from years down to seconds, sorting these
	 * strings puts them in time order.
	 */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A paged reply: count, page, pageNum (≥ 1; page == pageNum on the last page), items of the asked page. */
	private static JsonObject paged(StubServer.Req r, List<JsonObject> all, int defaultSize) {
		// A pageSize below 1 falls back to the default. A page below 1 becomes page 1.
		int size = r.i("pageSize", defaultSize);
		if (size < 1) {
			size = defaultSize;
		}
		int page = Math.max(1, r.i("page", 1));
		// Ceiling division that never goes below 1, even for an empty list. For example, 17 items
		// at size 8 give (17 + 7) / 8 = 3 pages.
		int pageNum = Math.max(1, (all.size() + size - 1) / size);
		JsonArray items = new JsonArray();
		// Page 3 of those 17 items covers only index 16. A page past the end gets no items, but
		// the page number in the reply is clamped to pageNum.
		for (int i = (page - 1) * size; i < Math.min(page * size, all.size()); i++) {
			items.add(all.get(i));
		}
		return obj("count", all.size(), "page", Math.min(page, pageNum), "pageNum", pageNum, "items", items);
	}

	/**
	 * Returns the whole list at once, with no paging.
	 */
	private static JsonObject counted(List<JsonObject> all) {
		JsonArray items = new JsonArray();
		for (JsonObject o : all) {
			items.add(o);
		}
		return obj("count", all.size(), "items", items);
	}

	/**
	 * A null or unknown token gives 401. The app is expected to send the user back to log in.
	 */
	User userByToken(String token) {
		String id = token == null ? null : tokens.get(token);
		if (id == null) {
			throw new Fail("401", "登录已失效，请重新登录");
		}
		return users.get(id);
	}

	/** The token's user, who must be the one the path names. */
	private static User me(StubServer.Req r, String id) {
		// Compares the token's user with the account id in the path, so no user can read or change
		// another user's account.
		if (!r.user.id.equals(id)) {
			throw new Fail("403", "无权访问该账户");
		}
		return r.user;
	}

	/**
	 * Appended at the end, so the readers that walk the list backwards show the newest message
	 * first.
	 */
	private void message(User u, String content) {
		Msg m = new Msg();
		m.id = next("message", 80001);
		m.content = content;
		m.date = now();
		u.messages.add(m);
	}

	/**
	 * A linear scan. Phones are unique because login only creates a user when no user has that
	 * phone yet.
	 */
	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- JSON shapes

	private static JsonObject address(Address a) {
		// state is wrapped as {"name": …}, while the other address parts are plain strings.
		return obj("id", a.id, "state", obj("name", a.state), "city", a.city, "county", a.county,
				"addressLine1", a.line1, "companyName", a.company, "latitude", a.lat, "longitude", a.lng, "addressStatus", a.status);
	}

	private static JsonObject person(User u) {
		return obj("id", u.id, "realName", u.realName, "company", u.company, "cellphone", u.phone);
	}

	private static JsonObject customer(Driver d) {
		return obj("id", d.id, "realName", d.name, "plateNumber", d.plate, "cellphone", d.phone);
	}

	/**
	 * The amount goes through obj, so it becomes a two-decimal string.
	 */
	private static JsonObject total(Order o) {
		return obj("amount", o.total, "currency", "CNY");
	}

	/**
	 * Counts the orders that are not cancelled ("7"). This drives orderQuantity, the number of
	 * cars still free and the "enough cars" checks.
	 */
	private static int active(Cargo c) {
		int n = 0;
		for (Order o : c.orders) {
			if (!"7".equals(o.status)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * carNumber and orderQuantity are sent as strings. customerIds are joined with commas and give
	 * "" when no driver was chosen.
	 */
	private JsonObject cargo(Cargo c) {
		return obj("cargoId", c.id, "cargoNum", c.num, "status", c.status, "releaseType", c.releaseType,
				"createDate", c.created, "deliverDate", c.deliver, "carNumber", String.valueOf(c.cars),
				"orderQuantity", String.valueOf(active(c)), "unit", c.unitText, "contactPhone", c.phone,
				"xhPhone", c.xhPhone, "remarks", c.remarks, "description", c.description, "cargoType", c.cargoType,
				"customerIds", String.join(",", c.customerIds), "promulgator", person(users.get(c.owner)),
				"startingAddress", address(addresses.get(c.start)),
				"destinationAddress", address(addresses.get(c.dest)));
	}

	/**
	 * createdBy is the id of the driver who took the order.
	 */
	private static JsonObject order(Order o) {
		return obj("id", o.id, "orderNumber", o.num, "dateCreated", o.created, "status", o.status,
				"minPayMoney", o.min, "createdBy", o.driver.id, "cargoId", o.cargo.id, "cargoNum", o.cargo.num,
				"customer", customer(o.driver), "total", total(o));
	}

	// ---------------------------------------------------------------- account

	JsonObject sendCode(StubServer.Req r) {
		String phone = r.p("cellphone");
		// Accepts "1" followed by exactly ten more digits.
		if (!phone.matches("1\\d{10}")) {
			throw fail("手机号码格式不正确");
		}
		Sms s = new Sms();
		// Six digits with leading zeros, so 4821 becomes "004821". The code is only printed on the
		// server console.
		s.code = String.format("%06d", random.nextInt(1000000));
		s.sent = System.currentTimeMillis();
		// Replaces any earlier code for this phone, which also resets its send time and its used
		// flag.
		sms.put(phone, s);
		System.out.println("[stub server] SMS to " + phone + ": 您的验证码是 " + s.code);
		return obj("error", "0", "message", "验证码已发送");
	}

	/**
	 * Checks run in this order: both fields given, a code was sent, the code is unused and under
	 * ten minutes old, then the code matches. A wrong guess leaves the code usable, because the
	 * code is only marked used after a match.
	 */
	JsonObject login(StubServer.Req r) {
		String phone = r.p("cellphone");
		String code = r.p("verificationCode");
		if (phone.isEmpty() || code.isEmpty()) {
			throw fail("请输入手机号码和验证码");
		}
		Sms s = sms.get(phone);
		if (s == null) {
			throw fail("请先获取验证码");
		}
		if (s.used || System.currentTimeMillis() - s.sent > SMS_VALID_MS) {
			throw fail("验证码已失效，请重新获取");
		}
		if (!s.code.equals(code)) {
			throw fail("验证码错误");
		}
		s.used = true;
		User u = byPhone(phone);
		if (u == null) {
			u = new User();
			u.id = next("user", 7001);
			u.phone = phone;
			u.invitationCode = invitationCode();
			users.put(u.id, u);
		}
		// Two random 64-bit values in hex. Hex drops leading zeros, so the token can be shorter
		// than 32 characters.
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, u.id);
		return obj("token", token, "promulgator", obj("id", u.id, "cellphone", u.phone, "realName", u.realName,
				"nickname", u.nickname, "certificationStatus", u.status));
	}

	/**
	 * Six characters from a 32-character set that leaves out I, O, 0 and 1, which gives 32^6 ≈
	 * 1.07 billion codes. It draws again until no existing user has the code.
	 */
	private String invitationCode() {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				b.append(letters.charAt(random.nextInt(letters.length())));
			}
			boolean taken = false;
			for (User u : users.values()) {
				taken |= u.invitationCode.equals(b.toString());
			}
			if (!taken) {
				return b.toString();
			}
		}
	}

	/**
	 * hasPayPassword is a JSON boolean, and the pay password itself is never sent.
	 */
	JsonObject account(StubServer.Req r, String id) {
		User u = me(r, id);
		return obj("id", u.id, "cellphone", u.phone, "nickname", u.nickname, "realName", u.realName,
				"company", u.company, "idCard", u.idCard, "type", u.type, "idCardImage", u.idCardImage,
				"operationCardImage", u.operationCardImage, "certificationStatus", u.status,
				"hasPayPassword", u.payPassword != null, "invitationCode", u.invitationCode,
				"adminUserPhone", u.adminPhone);
	}

	JsonObject walletLogin(StubServer.Req r, String id) {
		User u = me(r, id);
		checkPayPassword(u, r.p("password"));
		return obj("message", "验证成功");
	}

	/**
	 * Plain string comparison with the stored password. It refuses both when no password is set
	 * and when the password does not match.
	 */
	private static void checkPayPassword(User u, String password) {
		if (u.payPassword == null) {
			throw fail("您还没有设置支付密码");
		}
		if (!u.payPassword.equals(password)) {
			throw fail("支付密码错误");
		}
	}

	/**
	 * Works only once per user; after that updatePayPassword must be used. Length 6 is the only
	 * rule on the new password.
	 */
	JsonObject setPayPassword(StubServer.Req r, String id) {
		User u = me(r, id);
		String password = r.p("payPassword");
		if (u.payPassword != null) {
			throw fail("您已设置过支付密码，如需更改请修改密码");
		}
		if (password.length() != 6) {
			throw fail("支付密码必须为6位");
		}
		u.payPassword = password;
		return obj("error", "0", "message", "支付密码设置成功");
	}

	/**
	 * The old password must match before the new six-character password replaces it.
	 */
	JsonObject updatePayPassword(StubServer.Req r, String id) {
		User u = me(r, id);
		String old = r.p("payPassword1");
		String password = r.p("payPasswordUpdate");
		if (u.payPassword == null) {
			throw fail("您还没有设置支付密码");
		}
		if (!u.payPassword.equals(old)) {
			throw fail("原支付密码错误");
		}
		if (password.length() != 6) {
			throw fail("支付密码必须为6位");
		}
		u.payPassword = password;
		return obj("error", "0", "message", "支付密码修改成功");
	}

	JsonObject updateUsername(StubServer.Req r, String id) {
		User u = me(r, id);
		String name = r.p("nickName");
		if (name.isEmpty()) {
			throw fail("昵称不能为空");
		}
		u.nickname = name;
		return obj("nickname", name, "message", "修改成功");
	}

	JsonObject opinion(StubServer.Req r) {
		String text = r.p("describe");
		if (text.isEmpty()) {
			throw fail("请输入您的意见");
		}
		r.user.opinions.add(text);
		return obj("message", "提交成功");
	}

	/**
	 * Newest first, eight per page.
	 */
	JsonObject messages(StubServer.Req r) {
		List<JsonObject> all = new ArrayList<>();
		for (int i = r.user.messages.size() - 1; i >= 0; i--) {
			Msg m = r.user.messages.get(i);
			all.add(obj("id", m.id, "content", m.content, "dateCreated", m.date));
		}
		return paged(r, all, 8);
	}

	/**
	 * Prints only the first line of errorMessage, so a long stack trace does not flood the
	 * console.
	 */
	JsonObject logReport(StubServer.Req r) {
		logReports++;
		String text = r.p("errorMessage");
		int cut = text.indexOf('\n');
		System.out.println("[stub server] log report " + logReports + " from " + r.p("cellphone") + " ("
				+ r.p("phoneType") + ", " + r.p("appVersion") + "): " + (cut < 0 ? text : text.substring(0, cut)));
		return obj("value", "success");
	}

	// ---------------------------------------------------------------- certification

	JsonObject certification(StubServer.Req r, String id) {
		User u = me(r, id);
		if ("1".equals(u.status)) {
			throw fail("您的认证正在审核中，请耐心等待");
		}
		if ("2".equals(u.status)) {
			throw fail("您已通过认证");
		}
		String realName = r.p("realName");
		String company = r.p("company");
		String idCard = r.p("idCard");
		if (realName.isEmpty() || company.isEmpty() || idCard.isEmpty()) {
			throw fail("请把认证信息填写完整");
		}
		if (idCard.length() != 18) {
			throw fail("身份证号码必须为18位");
		}
		if (!u.phone.equals(r.p("cellphone"))) {
			throw fail("手机号与账号不符");
		}
		String type = r.p("type");
		if (!"1".equals(type) && !"2".equals(type)) {
			throw fail("请选择公司类型");
		}
		byte[] idPicture = r.files.get("idCardImage");
		byte[] licence = r.files.get("operationCardImage");
		if (idPicture == null || idPicture.length == 0) {
			throw fail("请上传身份证照片");
		}
		if (licence == null || licence.length == 0) {
			throw fail("请上传营业执照照片");
		}
		u.realName = realName;
		u.company = company;
		u.idCard = idCard;
		u.type = type;
		u.idCardImage = store(u, "idcard", idPicture, r.fileNames.get("idCardImage"));
		u.operationCardImage = store(u, "licence", licence, r.fileNames.get("operationCardImage"));
		u.status = "1";
		return obj("certificationStatus", u.status, "realName", u.realName, "company", u.company,
				"idCard", u.idCard, "idCardImage", u.idCardImage, "operationCardImage", u.operationCardImage,
				"message", "提交成功，请等待审核");
	}

	/**
	 * Uses ".png" only when the uploaded name ends in .png, in any case, and ".jpg" for everything
	 * else. For example, user 7001's first ID picture is named "7001-idcard-1.jpg". The URL starts
	 * with base, so base must be set before uploads for the URL to be absolute.
	 */
	private String store(User u, String what, byte[] bytes, String fileName) {
		String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
		String name = u.id + "-" + what + "-" + next("file", 1) + ext;
		files.put(name, bytes);
		return base + "/files/" + name;
	}

	// ---------------------------------------------------------------- addresses

	JsonObject addressList(StubServer.Req r) {
		// An empty status or "3" lists the whole catalogue. Any other value must equal the
		// address's status exactly. Twenty per page.
		String status = r.p("addressStatus");
		List<JsonObject> all = new ArrayList<>();
		for (Address a : addresses.values()) {
			if (status.isEmpty() || "3".equals(status) || a.status.equals(status)) {
				all.add(address(a));
			}
		}
		return paged(r, all, 20);
	}

	JsonObject commonAddresses(StubServer.Req r, String id) {
		User u = me(r, id);
		List<JsonObject> all = new ArrayList<>();
		for (String a : u.addresses) {
			all.add(address(addresses.get(a)));
		}
		return counted(all);
	}

	/**
	 * Only catalogue addresses can be added, and each one only once.
	 */
	JsonObject addAddress(StubServer.Req r, String id) {
		User u = me(r, id);
		Address a = addresses.get(r.p("addressId"));
		if (a == null) {
			throw fail("地址不存在");
		}
		if (u.addresses.contains(a.id)) {
			throw fail("该地址已在常用地址中");
		}
		u.addresses.add(a.id);
		return obj("message", "保存成功", "address", address(a));
	}

	JsonObject deleteAddress(StubServer.Req r, String id, String addressId) {
		User u = me(r, id);
		// remove(Object) takes out the matching id and returns false when the list does not hold
		// it.
		if (!u.addresses.remove(addressId)) {
			throw fail("该常用地址不存在");
		}
		return obj("error", "0", "message", "删除成功");
	}

	/** Solr-style search over the catalogue: every word of q in the address text. */
	JsonObject searchAddresses(StubServer.Req r) {
		JsonArray docs = new JsonArray();
		// rows caps how many docs are returned, default 10. numFound is the number returned, not
		// every match.
		int rows = r.i("rows", 10);
		for (Address a : addresses.values()) {
			// The address fields are joined without separators, so one query word may match across
			// two adjacent fields.
			if (docs.size() < rows && matches(r.p("q"), a.state + a.city + a.county + a.line1 + a.company)) {
				docs.add(obj("id", a.id, "latitude", a.lat, "longitude", a.lng, "county", a.county,
						"state_name", a.state, "city", a.city, "company_name", a.company, "address_line1", a.line1,
						"address_status", a.status));
			}
		}
		return solr(r, docs);
	}

	JsonObject searchDrivers(StubServer.Req r) {
		JsonArray docs = new JsonArray();
		int rows = r.i("rows", 10);
		for (Driver d : drivers.values()) {
			if (docs.size() < rows && matches(r.p("q"), d.name + " " + d.phone + " " + d.plate)) {
				docs.add(obj("id", d.id, "realname", d.name, "cellphone", d.phone, "plate_number", d.plate));
			}
		}
		return solr(r, docs);
	}

	/**
	 * An empty query or "*:*" matches everything. Otherwise every whitespace-separated word must
	 * occur in the text, ignoring case.
	 */
	private static boolean matches(String q, String text) {
		if (q.isEmpty() || "*:*".equals(q)) {
			return true;
		}
		for (String word : q.split("\\s+")) {
			if (!text.toLowerCase().contains(word.toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Has the shape of a Solr select reply, with start always 0 and no paging.
	 */
	private static JsonObject solr(StubServer.Req r, JsonArray docs) {
		return obj("responseHeader", obj("status", 0, "QTime", 1, "params", obj("q", r.p("q"))),
				"response", obj("numFound", docs.size(), "start", 0, "docs", docs));
	}

	// ---------------------------------------------------------------- cargos

	JsonObject createCargo(StubServer.Req r) {
		User u = r.user;
		// Only approved users (status "2") may post cargo.
		if (!"2".equals(u.status)) {
			throw fail("您还没有通过认证，不能发布货源");
		}
		Address start = addresses.get(r.p("startAddressId"));
		Address dest = addresses.get(r.p("destinationAddressId"));
		if (start == null) {
			throw fail("出发地不存在，请重新选择");
		}
		if (dest == null) {
			throw fail("目的地不存在，请重新选择");
		}
		// Comparing references works because the map returns the same Address object for the same
		// id.
		if (start == dest) {
			throw fail("出发地和目的地不能相同");
		}
		String deliver = deliverDate(r.p("deliverDate"));
		int cars;
		try {
			// Text that is not a number becomes 0, which the next check refuses.
			cars = Integer.parseInt(r.p("carNumber"));
		} catch (NumberFormatException e) {
			cars = 0;
		}
		if (cars < 1) {
			throw fail("车辆数必须为正整数");
		}
		BigDecimal unit = amount(r.p("unit"), "运费");
		if (unit.signum() < 0) {
			throw fail("运费不能为负数");
		}
		if (r.p("contactPhone").isEmpty()) {
			throw fail("请填写联系电话");
		}
		List<String> chosen = driverIds(r.p("customerIds"));
		// Drivers chosen when posting can take at most one car each, so there cannot be more of
		// them than cars.
		if (chosen.size() > cars) {
			throw fail("您最多只能选" + cars + "个司机");
		}
		Cargo c = new Cargo();
		c.id = next("cargo", 30001);
		// "HY", then today's date as yyyyMMdd, then the cargo id, for example "HY" + yyyyMMdd +
		// "30001".
		c.num = "HY" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + c.id;
		c.owner = u.id;
		c.releaseType = chosen.isEmpty() ? "1" : "2";
		c.created = now();
		c.deliver = deliver;
		c.cars = cars;
		c.unit = unit;
		// The text is kept as sent so replies echo it, while the parsed unit sets the order totals
		// in opTake.
		c.unitText = r.p("unit");
		c.phone = r.p("contactPhone");
		c.xhPhone = r.p("xhPhone");
		c.remarks = r.p("remarks");
		c.description = r.p("description");
		c.cargoType = r.p("cargoType");
		c.start = start.id;
		c.dest = dest.id;
		c.customerIds.addAll(chosen);
		cargos.put(c.id, c);
		return obj("message", "发布成功", "cargoId", c.id, "cargoNum", c.num);
	}

	/** "yyyy-MM-dd H:mm" (or a bare date) → "yyyy-MM-dd HH:mm". */
	private static String deliverDate(String text) {
		// The form with a time is tried first, and "H" accepts a one- or two-digit hour. A bare
		// date becomes midnight, "00:00". Non-lenient parsing refuses impossible values such as
		// month 13.
		for (String pattern : new String[] {"yyyy-MM-dd H:mm", "yyyy-MM-dd"}) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(f.parse(text));
			} catch (ParseException e) {
				// try the next form
			}
		}
		throw fail("发货日期格式不正确");
	}

	/**
	 * Ids are comma-separated. Blank entries and repeats are skipped, for example " d1, ,d1,d2"
	 * gives [d1, d2]. One unknown id refuses the whole request.
	 */
	private List<String> driverIds(String text) {
		List<String> ids = new ArrayList<>();
		for (String id : text.split(",")) {
			id = id.trim();
			if (id.isEmpty() || ids.contains(id)) {
				continue;
			}
			if (!drivers.containsKey(id)) {
				throw fail("司机不存在：" + id);
			}
			ids.add(id);
		}
		return ids;
	}

	/** The user's cargo; a deleted one answers "-1009". */
	private Cargo myCargo(StubServer.Req r, String id) {
		Cargo c = cargos.get(id);
		// Someone else's cargo answers the same as a missing one.
		if (c == null || !c.owner.equals(r.user.id)) {
			throw fail("货运信息不存在");
		}
		if (c.deleted) {
			throw new Fail("-1009", "您已删除此条货运信息");
		}
		return c;
	}

	JsonObject cargo(StubServer.Req r, String id) {
		return cargo(myCargo(r, id));
	}

	JsonObject deleteCargo(StubServer.Req r, String id) {
		Cargo c = myCargo(r, id);
		// Allowed when the cargo has no orders, or when every order is paid or cancelled
		// (complete).
		if (!c.orders.isEmpty() && !complete(c)) {
			throw fail("已有司机接单，不能取消发布");
		}
		c.deleted = true;
		return obj("error", "0", "message", "取消发布成功");
	}

	JsonObject nearbyDrivers(StubServer.Req r) {
		double lng, lat, limit;
		try {
			// x is longitude and y is latitude.
			lng = Double.parseDouble(r.p("x"));
			lat = Double.parseDouble(r.p("y"));
		} catch (NumberFormatException e) {
			throw fail("出发地坐标不正确");
		}
		try {
			limit = Double.parseDouble(r.p("distance"));
		} catch (NumberFormatException e) {
			// A missing or non-numeric distance means 150000 m, that is 150 km.
			limit = 150000;
		}
		List<Object[]> near = new ArrayList<>();
		for (Driver d : drivers.values()) {
			if (d.lat != null && d.lng != null) {
				double m = metres(lat, lng, Double.parseDouble(d.lat), Double.parseDouble(d.lng));
				if (m <= limit) {
					near.add(new Object[] {m, d});
				}
			}
		}
		// Nearest first.
		near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		List<JsonObject> all = new ArrayList<>();
		for (Object[] n : near) {
			Driver d = (Driver) n[1];
			// The distance is in metres with one decimal. Locale.US keeps '.' as the decimal mark
			// whatever the default locale is.
			all.add(obj("id", d.id, "realName", d.name, "plateNumber", d.plate, "cellPhone", d.phone,
					"distance", String.format(Locale.US, "%.1f", (Double) n[0]), "latitude", d.lat,
					"longitude", d.lng));
		}
		return counted(all);
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		// Haversine formula with an Earth radius of 6371 km. One degree of latitude gives 6371000
		// × π / 180 ≈ 111195 m.
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		// min(1, …) keeps asin inside its domain when rounding pushes h slightly above 1.
		return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	JsonObject assign(StubServer.Req r) {
		Cargo c = myCargo(r, r.p("cargoId"));
		if ("3".equals(c.status)) {
			throw fail("该货单已够车");
		}
		List<String> chosen = driverIds(r.p("customerIds"));
		if (chosen.isEmpty()) {
			throw fail("请选择司机");
		}
		// Cars still free: for example, 3 cars with 1 active order leave room for 2 more drivers.
		int left = c.cars - active(c);
		if (chosen.size() > left) {
			throw fail("您最多只能选" + left + "个司机");
		}
		for (String id : chosen) {
			if (!c.customerIds.contains(id)) {
				c.customerIds.add(id);
			}
		}
		// The cargo now goes only to the listed drivers, including ones listed earlier.
		c.releaseType = "2";
		return obj("message", "发布成功");
	}

	JsonObject cargoOrders(StubServer.Req r, String id) {
		Cargo c = myCargo(r, id);
		List<JsonObject> all = new ArrayList<>();
		// Newest order first, three per page.
		for (int i = c.orders.size() - 1; i >= 0; i--) {
			all.add(order(c.orders.get(i)));
		}
		return paged(r, all, 3);
	}

	JsonObject enoughCar(StubServer.Req r, String id) {
		Cargo c = myCargo(r, id);
		if (c.orders.isEmpty()) {
			throw fail("还没有司机接单");
		}
		// Status "3" makes opTake and assign refuse further drivers.
		c.status = "3";
		return obj("message", "操作成功");
	}

	/**
	 * Needs at least one order, with every order paid ("6") or cancelled ("7"). An empty cargo is
	 * "publish", not "complete".
	 */
	private static boolean complete(Cargo c) {
		for (Order o : c.orders) {
			if (!"6".equals(o.status) && !"7".equals(o.status)) {
				return false;
			}
		}
		return !c.orders.isEmpty();
	}

	/** publish = no order yet; current = orders, not all settled; complete = every order paid or cancelled. */
	JsonObject cargoList(StubServer.Req r, String kind) {
		List<JsonObject> all = new ArrayList<>();
		List<Cargo> list = new ArrayList<>(cargos.values());
		// Newest cargo first, skipping deleted cargos and other users' cargos. Six per page.
		Collections.reverse(list);
		for (Cargo c : list) {
			if (c.deleted || !c.owner.equals(r.user.id)) {
				continue;
			}
			String k = c.orders.isEmpty() ? "publish" : complete(c) ? "complete" : "current";
			if (k.equals(kind)) {
				all.add(cargo(c));
			}
		}
		return paged(r, all, 6);
	}

	// ---------------------------------------------------------------- orders, positions, payment

	JsonObject driverPosition(StubServer.Req r) {
		// pk is the driver id. An unknown driver gets an error inside a normal reply, with an
		// empty list, rather than a Fail.
		Driver d = drivers.get(r.p("pk"));
		if (d == null) {
			return obj("error", "-1", "message", "司机不存在", "count", 0, "items", new JsonArray());
		}
		JsonArray items = new JsonArray();
		if (d.lat != null && d.lng != null) {
			items.add(obj("x", d.lng, "y", d.lat, "cellPhone", d.phone));
		}
		return obj("count", items.size(), "items", items);
	}

	private Order order(String id) {
		Order o = orders.get(id);
		if (o == null) {
			throw fail("订单不存在");
		}
		return o;
	}

	JsonObject positions(StubServer.Req r, String id) {
		Order o = order(id);
		// Only the cargo's owner may see the track, and another owner's order answers as missing.
		if (!o.cargo.owner.equals(r.user.id)) {
			throw fail("订单不存在");
		}
		JsonObject reply = obj("orderId", o.id);
		JsonArray positions = new JsonArray(); // empty when the driver has reported no position yet
		for (String[] p : o.track) {
			positions.add(obj("x", p[0], "y", p[1], "date", p[2]));
		}
		reply.add("positions", positions);
		return reply;
	}

	/** One order's settlement: the order view (ShipOrderInfo) and the payment view (PayDetails) in one reply. */
	JsonObject settlement(StubServer.Req r, String id) {
		Order o = order(id);
		Cargo c = o.cargo;
		User owner = users.get(c.owner);
		JsonObject reply = obj("id", o.id, "orderNumber", o.num, "dateCreated", o.created, "status", o.status,
				"minPayMoney", o.min, "cargoId", c.id, "cargoNum", c.num, "deliverDate", c.deliver,
				"carNumber", String.valueOf(c.cars), "unit", c.unitText, "contactPhone", c.phone, "xhPhone", c.xhPhone,
				"remarks", c.remarks, "startAddress", address(addresses.get(c.start)),
				"destinationAddress", address(addresses.get(c.dest)), "promulgator", person(owner),
				"customer", customer(o.driver), "total", total(o));
		// The payment fields appear only after pay. Before that, payPromulgator shows the cargo
		// owner.
		if (o.payment != null) {
			reply.add("payPromulgator", person(users.get(o.payment.payer)));
			reply.addProperty("payTuoTuoMoney", money(o.payment.money));
			reply.addProperty("payType", o.payment.payType);
			reply.addProperty("payDate", o.payment.date);
		} else {
			reply.add("payPromulgator", person(owner));
		}
		return reply;
	}

	/** POST orders/{id}/pay: payPassword, money (≥ minPayMoney, ≤ the order's total); recorded as a bank-card payment (2). */
	JsonObject pay(StubServer.Req r, String id) {
		Order o = order(id);
		User u = r.user;
		// The pay password is checked first, then the order state. Only statuses other than
		// "1"–"3", "6" and "7" may be paid, which means "4", "5" or "8" as set by opOrderStatus.
		checkPayPassword(u, r.p("payPassword"));
		if ("6".equals(o.status)) {
			throw fail("该订单已支付");
		}
		if ("7".equals(o.status)) {
			throw fail("该订单已取消");
		}
		if ("1".equals(o.status) || "2".equals(o.status) || "3".equals(o.status)) {
			throw fail("司机还未完成送货，暂不能支付");
		}
		BigDecimal m = amount(r.p("money"), "支付金额");
		// For example, with a total of 100.00 and a minimum of 30.00, 30 is accepted, 29.99 is
		// refused and 100.01 is refused. The sign check also refuses zero when the minimum is 0.
		if (m.signum() <= 0 || m.compareTo(o.min) < 0) {
			throw fail("线上支付金额不能少于" + money(o.min) + "元");
		}
		if (m.compareTo(o.total) > 0) {
			throw fail("支付金额不能超过运费" + money(o.total) + "元");
		}
		Payment p = new Payment();
		p.id = next("payment", 55001);
		p.date = now();
		p.payer = u.id;
		p.payType = "2";
		p.order = o;
		p.money = m;
		payments.add(p);
		o.payment = p;
		// "6" makes the order count as paid in complete, arrears and deleteCargo.
		o.status = "6";
		message(u, "您已成功支付订单" + o.num + "，线上支付" + money(m) + "元");
		return obj("message", "支付成功", "orderId", o.id, "orderNumber", o.num, "money", m, "status", o.status);
	}

	JsonObject payOrders(StubServer.Req r, String id) {
		Cargo c = myCargo(r, id);
		List<JsonObject> all = new ArrayList<>();
		// Paid orders of this cargo in the order they were taken. dateCreated is the payment's
		// date.
		for (Order o : c.orders) {
			if (o.payment != null) {
				User owner = users.get(c.owner);
				all.add(obj("id", o.id, "createBy", o.driver.id, "dateCreated", o.payment.date, "orderNumber", o.num,
						"minPayMoney", o.min, "customer", customer(o.driver),
						"promulgator", obj("realName", owner.realName, "company", owner.company), "total", total(o)));
			}
		}
		return counted(all);
	}

	JsonObject paymentRecords(StubServer.Req r) {
		List<JsonObject> all = new ArrayList<>();
		for (int i = payments.size() - 1; i >= 0; i--) {
			Payment p = payments.get(i);
			// Payments the user made or received as cargo owner, newest first, ten per page.
			if (p.payer.equals(r.user.id) || p.order.cargo.owner.equals(r.user.id)) {
				all.add(obj("id", p.id, "orderId", p.order.id, "orderNumber", p.order.num, "dateCreated", p.date,
						"promulgator", person(users.get(p.order.cargo.owner)), "payPromulgator", person(users.get(p.payer)),
						"customer", customer(p.order.driver), "total", total(p.order), "payTuoTuoMoney", p.money,
						"payType", p.payType));
			}
		}
		return paged(r, all, 10);
	}

	/** What the user owes a driver: the totals of that driver's unpaid, not cancelled orders on the user's cargos. */
	JsonObject arrears(StubServer.Req r) {
		Driver d = drivers.get(r.p("pk"));
		if (d == null) {
			throw fail("司机不存在");
		}
		BigDecimal sum = BigDecimal.ZERO;
		int n = 0;
		for (Order o : orders.values()) {
			// Compares Driver references, which works because each driver id maps to one object.
			// For example, two open orders of 100 and 80.5 give value "180.50" and count 2.
			if (o.driver == d && o.cargo.owner.equals(r.user.id) && !"6".equals(o.status) && !"7".equals(o.status)) {
				sum = sum.add(o.total);
				n++;
			}
		}
		return obj("value", sum, "count", n);
	}

	// ---------------------------------------------------------------- bank card, balance, withdrawals

	private static JsonObject card(Card c) {
		// Only the last four digits go out. addBankCard ensures at least 12 digits, so the
		// substring always has four characters to take.
		String tail = c.number.substring(c.number.length() - 4);
		return obj("id", c.id, "bankCardAccountInfo", obj("id", c.id, "cardNum", tail, "bankId", c.bank,
				"bankName", c.bank), "dateCreated", c.date);
	}

	JsonObject bankCard(StubServer.Req r, String id) {
		User u = me(r, id);
		if (u.card == null) {
			// Returned as a normal reply rather than thrown, so no card is not a failed request.
			return error("-1", "您还没有绑定银行卡");
		}
		return card(u.card);
	}

	/** POST …/bankCards/create: cardNum (12–19 digits, spaces allowed), bankId (the bank, e.g. its name). */
	JsonObject addBankCard(StubServer.Req r, String id) {
		User u = me(r, id);
		// Spaces are removed first, so "6222 0000 0000 1234" is read as 16 digits. A new card
		// replaces any earlier one.
		String number = r.p("cardNum").replace(" ", "");
		if (!number.matches("\\d{12,19}")) {
			throw fail("银行卡号格式不正确");
		}
		String bank = r.p("bankId");
		if (bank.isEmpty()) {
			throw fail("请选择开户银行");
		}
		Card c = new Card();
		c.id = next("card", 40001);
		c.number = number;
		c.bank = bank;
		c.date = now();
		u.card = c;
		JsonObject reply = card(c);
		reply.addProperty("message", "银行卡保存成功");
		return reply;
	}

	/** Opened red-packet money, less withdrawals. */
	private BigDecimal balance(User u) {
		BigDecimal b = BigDecimal.ZERO;
		for (RedBag bag : redBags.values()) {
			if (bag.owner.equals(u.id) && bag.opened != null) {
				b = b.add(bag.money);
			}
		}
		for (Withdrawal w : u.withdrawals) {
			b = b.subtract(w.money);
		}
		return b;
	}

	/**
	 * Checks run in this order: pay password, bound card, amount above 0, amount within the
	 * balance. For example, after opening a 10.00 packet, 10 is accepted and 10.01 is refused.
	 */
	JsonObject withdraw(StubServer.Req r) {
		User u = r.user;
		checkPayPassword(u, r.p("password"));
		if (u.card == null) {
			throw fail("您还没有绑定银行卡，请先绑定银行卡");
		}
		BigDecimal m = amount(r.p("money"), "提现金额");
		if (m.signum() <= 0) {
			throw fail("提现金额必须大于0");
		}
		if (m.compareTo(balance(u)) > 0) {
			throw fail("余额不足");
		}
		Withdrawal w = new Withdrawal();
		w.id = next("withdrawal", 45001);
		// Keeps the full card number, unlike the four-digit view that card gives.
		w.cardNum = u.card.number;
		w.date = now();
		w.money = m;
		u.withdrawals.add(w);
		return obj("message", "提现申请已提交", "id", w.id);
	}

	JsonObject withdrawals(StubServer.Req r) {
		List<JsonObject> all = new ArrayList<>();
		for (int i = r.user.withdrawals.size() - 1; i >= 0; i--) {
			Withdrawal w = r.user.withdrawals.get(i);
			all.add(obj("id", w.id, "cardNum", w.cardNum, "createDate", w.date, "money", w.money, "status", w.status));
		}
		return counted(all);
	}

	// ---------------------------------------------------------------- red packets

	JsonObject redBagCount(StubServer.Req r) {
		// The count and the sum include unopened packets, while balance counts only opened ones
		// less withdrawals.
		int n = 0;
		BigDecimal sum = BigDecimal.ZERO;
		for (RedBag b : redBags.values()) {
			if (b.owner.equals(r.user.id)) {
				n++;
				sum = sum.add(b.money);
			}
		}
		JsonArray element = new JsonArray();
		element.add(obj("name", "redBagCount", "value", n));
		element.add(obj("name", "redBagMoney", "value", sum));
		element.add(obj("name", "balance", "value", balance(r.user)));
		return obj("element", element);
	}

	JsonObject redBags(StubServer.Req r, boolean opened) {
		List<JsonObject> all = new ArrayList<>();
		List<RedBag> list = new ArrayList<>(redBags.values());
		// Newest first. Unopened packets show no openTime or money, so the amount is hidden until
		// opened.
		Collections.reverse(list);
		for (RedBag b : list) {
			if (b.owner.equals(r.user.id) && (b.opened != null) == opened) {
				all.add(opened ? obj("id", b.id, "receiveTime", b.received, "openTime", b.opened, "money", b.money)
						: obj("id", b.id, "receiveTime", b.received));
			}
		}
		return counted(all);
	}

	JsonObject openRedBag(StubServer.Req r, String id) {
		RedBag b = redBags.get(id);
		if (b == null || !b.owner.equals(r.user.id)) {
			throw fail("红包不存在");
		}
		if (b.opened != null) {
			// A packet opens only once. Opening sets its time, and from then on it adds to
			// balance.
			throw new Fail("-1009", "您已领取过该红包，不可重复领取");
		}
		b.opened = now();
		return obj("id", b.id, "money", b.money);
	}

	// ---------------------------------------------------------------- operator interface (the other parties)

	JsonObject opSms(String phone) {
		// Returns the latest code sent to the phone, even if it is used or expired.
		Sms s = sms.get(phone);
		if (s == null) {
			throw fail("no code was sent to " + phone);
		}
		return obj("cellphone", phone, "code", s.code);
	}

	private User opUser(String phone) {
		User u = byPhone(phone);
		if (u == null) {
			throw fail("no account with cellphone " + phone);
		}
		return u;
	}

	JsonObject opCertify(String phone, String status) {
		User u = opUser(phone);
		if (!"2".equals(status) && !"3".equals(status)) {
			throw fail("status must be 2 (approve) or 3 (reject)");
		}
		// Works only on a certification under review. Approving also gives the user the account
		// manager's phone. Either way the user gets a message.
		if (!"1".equals(u.status)) {
			throw fail("no certification under review for " + phone + " (status " + u.status + ")");
		}
		u.status = status;
		if ("2".equals(status)) {
			u.adminPhone = accountManager;
			message(u, "您的认证资料已通过审核，现在可以发布货源了。");
		} else {
			message(u, "很抱歉，您的认证资料未通过审核，请重新提交认证。");
		}
		return obj("cellphone", phone, "certificationStatus", u.status);
	}

	JsonObject opTake(String cargoId, String driverId) {
		Cargo c = cargos.get(cargoId);
		Driver d = drivers.get(driverId);
		if (c == null || c.deleted) {
			throw fail("no cargo " + cargoId);
		}
		if (d == null) {
			throw fail("no driver " + driverId);
		}
		// A cargo posted to chosen drivers refuses other drivers.
		if ("2".equals(c.releaseType) && !c.customerIds.contains(d.id)) {
			throw fail("cargo " + cargoId + " was sent to chosen drivers only");
		}
		if ("3".equals(c.status) || active(c) >= c.cars) {
			throw fail("cargo " + cargoId + " has enough cars");
		}
		// A driver may take the cargo again only after their earlier order on it was cancelled.
		for (Order o : c.orders) {
			if (o.driver == d && !"7".equals(o.status)) {
				throw fail("driver " + driverId + " already took cargo " + cargoId);
			}
		}
		Order o = new Order();
		o.id = next("order", 50001);
		o.num = "DD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.id;
		o.created = now();
		o.cargo = c;
		o.driver = d;
		// The total is the freight rounded to two places, and the minimum online payment is 30% of
		// the freight. For example, unit 123.456 gives total 123.46 and min 37.0368 → 37.04.
		o.total = c.unit.setScale(2, RoundingMode.HALF_UP);
		o.min = c.unit.multiply(new BigDecimal("0.3")).setScale(2, RoundingMode.HALF_UP);
		orders.put(o.id, o);
		c.orders.add(o);
		// For example, with 2 cars the first order sets "1" and the second sets "3".
		c.status = active(c) >= c.cars ? "3" : "1";
		message(users.get(c.owner), "司机" + d.name + "（" + d.plate + "）接了您的货单" + c.num + "，联系电话" + d.phone + "。");
		return obj("orderId", o.id, "orderNumber", o.num, "cargoId", c.id, "orderQuantity", active(c));
	}

	JsonObject opOrderStatus(String orderId, String status) {
		Order o = orders.get(orderId);
		if (o == null) {
			throw fail("no order " + orderId);
		}
		// Any single digit from 1 to 8, with no rule on which status may follow which. "7" frees a
		// car in active, and "6" counts as paid in complete even without a payment record.
		if (!status.matches("[1-8]")) {
			throw fail("status must be 1..8");
		}
		o.status = status;
		return obj("orderId", o.id, "status", o.status);
	}

	JsonObject opPosition(String orderId, String latitude, String longitude) {
		Order o = orders.get(orderId);
		if (o == null) {
			throw fail("no order " + orderId);
		}
		try {
			Double.parseDouble(latitude);
			Double.parseDouble(longitude);
		} catch (NumberFormatException e) {
			throw fail("latitude and longitude must be numbers");
		}
		// The numbers are checked but stored as the text given, in the {longitude, latitude, time}
		// order that positions sends as x and y.
		o.track.add(new String[] {longitude, latitude, now()});
		// Also moves the driver, so nearbyDrivers and driverPosition see the latest position.
		o.driver.lat = latitude;
		o.driver.lng = longitude;
		return obj("orderId", o.id, "driverId", o.driver.id, "positions", o.track.size());
	}

	JsonObject opRedBag(String phone, String money) {
		User u = opUser(phone);
		BigDecimal m = amount(money, "money");
		if (m.signum() <= 0) {
			throw fail("money must be more than 0");
		}
		RedBag b = new RedBag();
		b.id = next("redBag", 60001);
		b.owner = u.id;
		// Rounded HALF_UP to two places, so "5.555" gives 5.56. The packet shows up unopened in
		// redBags.
		b.money = m.setScale(2, RoundingMode.HALF_UP);
		b.received = now();
		redBags.put(b.id, b);
		message(u, "您收到一个红包，快去红包中心领取吧！");
		return obj("id", b.id);
	}
}
