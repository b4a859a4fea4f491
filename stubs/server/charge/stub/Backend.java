// Stand-in for the charging back end: the in-memory state (users, verification codes, stations with
// piles and guns, charging orders, favourites, comments, feedback, new-site reports, files) and the
// answers to every API call, each computed from the request and that state. Seed: charge/stub/seed.json.
package charge.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Backend {

	static final String TOKEN = "ec-app-7f3a91";

	static final class Blob {
		final String type;
		final byte[] data;

		Blob(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	static final class User {
		String id, phone, password, name = "", image = "", sex = "", age = "", carModels = "", carYear = "",
				carMileage = "", driving = "", area = "";
		final Set<String> favourites = new LinkedHashSet<String>();
	}

	static final class Gun {
		int no;
		boolean fault;
	}

	static final class Pile {
		String code, types, price;
		double power, voltage;
		Station station;
		final List<Gun> guns = new ArrayList<Gun>();
	}

	static final class Station {
		JSONObject seed;
		String id;
		final List<Pile> piles = new ArrayList<Pile>();
	}

	/** A charging order; it is also the consumption record once stopped. */
	static final class Order {
		int id;
		String number, userId;
		Pile pile;
		int gun;
		double doneKwh; // energy of finished segments
		long doneMs; // charging time of finished segments
		long segStart; // start of the running segment, 0 when stopped
		long created; // ms

		boolean active() {
			return segStart > 0;
		}

		long ms(long now) {
			return doneMs + (active() ? now - segStart : 0);
		}

		double kwh(long now) {
			return doneKwh + (active() ? (now - segStart) / 3600000.0 * pile.power : 0);
		}

		double money(long now) {
			return round2(kwh(now)) * Double.parseDouble(pile.price);
		}
	}

	static final class Comment {
		String stationId, userId, name, content;
		long addTime; // seconds
	}

	private final JSONObject seed;
	private final Map<String, Blob> files = new LinkedHashMap<String, Blob>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> codes = new LinkedHashMap<String, String>(); // phone -> code
	private final Map<String, Station> stations = new LinkedHashMap<String, Station>();
	private final Map<String, Pile> piles = new LinkedHashMap<String, Pile>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<JSONObject> suggestions = new ArrayList<JSONObject>();
	private final List<JSONObject> newSites = new ArrayList<JSONObject>();
	private final SecureRandom random = new SecureRandom();
	private int nextUser = 1, nextOrder = 1, nextFile = 1;

	Backend() {
		try {
			InputStream in = Backend.class.getClassLoader().getResourceAsStream("charge/stub/seed.json");
			if (in == null)
				throw new IllegalStateException("class-path resource charge/stub/seed.json is missing");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			seed = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
			load();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void load() throws IOException {
		for (Object o : seed.getJSONArray("stations")) {
			JSONObject s = (JSONObject) o;
			Station st = new Station();
			st.seed = s;
			st.id = s.getString("id");
			stations.put(st.id, st);
			for (Object po : s.getJSONArray("piles")) {
				JSONObject p = (JSONObject) po;
				Pile pile = new Pile();
				pile.code = p.getString("code");
				pile.types = p.getString("types");
				pile.price = p.getString("price");
				pile.power = p.getDoubleValue("power");
				pile.voltage = p.getDoubleValue("voltage");
				pile.station = st;
				for (Object go : p.getJSONArray("guns")) {
					Gun g = new Gun();
					g.no = ((JSONObject) go).getIntValue("gun");
					g.fault = ((JSONObject) go).getBooleanValue("fault");
					pile.guns.add(g);
				}
				st.piles.add(pile);
				piles.put(pile.code, pile);
			}
			picture(s.getString("image"));
		}
		for (Object o : seed.getJSONArray("adverts"))
			picture(((JSONObject) o).getString("image"));
		for (Object o : seed.getJSONArray("images"))
			picture((String) o);
		for (Map.Entry<String, Object> e : seed.getJSONObject("pages").entrySet())
			files.put(e.getKey(), new Blob(Pictures.contentType(e.getKey()),
					String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8)));
		for (Object o : seed.getJSONArray("comments")) {
			JSONObject c = (JSONObject) o;
			Comment cm = new Comment();
			cm.stationId = c.getString("electricityId");
			cm.userId = "";
			cm.name = c.getString("name");
			cm.content = c.getString("content");
			cm.addTime = c.getLongValue("add_time");
			comments.add(cm);
		}
	}

	private void picture(String path) throws IOException {
		if (path != null && !path.isEmpty() && !files.containsKey(path))
			files.put(path, new Blob(Pictures.contentType(path), Pictures.make(path)));
	}

	synchronized Blob file(String path) {
		return files.get(path);
	}

	// ------------------------------------------------------------------ dispatch

	synchronized JSONObject dispatch(ChargeServer.Req r) {
		if (!TOKEN.equals(r.params.get("token")))
			return reply(-999, "token error", null);
		switch (r.api) {
		case "Users/login":
			return login(r);
		case "Users/register":
			return register(r);
		case "ShortMessages/get":
			return smsCode(r);
		case "Users/forget_password":
			return forgetPassword(r);
		case "Users/update_password":
			return updatePassword(r);
		case "Users/update_phone":
			return updatePhone(r);
		case "Users/update_infos":
			return updateInfos(r);
		case "Users/consumptions":
			return consumptions(r);
		case "Users/consumptions_list":
			return consumptionsList(r);
		case "Upload/index2":
			return upload(r);
		case "Tels/lists":
			return reply(1, "获取成功", seed.getJSONArray("areas"));
		case "Version/index":
			return version(r);
		case "Advertisements/lists":
			return adverts(r);
		case "Cars/models":
			return reply(1, "获取成功", seed.getJSONArray("car_models"));
		case "Cars/categories":
			return categoriesOrLiveData(r);
		case "Electricities/lists":
			return stationList(r);
		case "Electricities/detail":
			return stationDetail(r);
		case "Electricpile/lists":
			return pileList(r);
		case "Electricpile/detail":
			return pileDetail(r);
		case "Electricpile/can_scan":
			return canScan(r);
		case "Electricpile/sel_gun":
			return selGun(r);
		case "Electricpile/gun_status":
			return gunStatus(r);
		case "Electricpile/switchs":
			return switchs(r);
		case "Collections/status":
			return favouriteStatus(r);
		case "Collections/add":
			return favouriteAdd(r);
		case "Collections/cancel":
			return favouriteCancel(r);
		case "Collections/lists":
			return favouriteList(r);
		case "Comments/lists":
			return commentList(r);
		case "Comments/add":
			return commentAdd(r);
		case "Suggestions/add":
			return suggestion(r);
		case "Newsites/add":
			return newSite(r);
		default:
			return null;
		}
	}

	static JSONObject reply(int status, String message, Object info) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("message", message);
		if (info != null)
			o.put("info", info);
		return o;
	}

	private static JSONObject missing() {
		return reply(-888, "请填写完整的信息", null);
	}

	// ------------------------------------------------------------------ users

	private User userByPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	private JSONObject userJson(User u, String base) {
		JSONObject o = new JSONObject(true);
		o.put("id", u.id);
		o.put("phone", u.phone);
		o.put("name", u.name);
		o.put("image", url(base, u.image));
		o.put("image_web", url(base, u.image));
		o.put("sex", u.sex);
		o.put("age", u.age);
		o.put("car_models", u.carModels);
		o.put("car_categories_year", u.carYear);
		o.put("car_categories_mileage", u.carMileage);
		o.put("driving", u.driving);
		o.put("area", u.area);
		// points: one per yuan charged; the level follows the points
		long now = System.currentTimeMillis();
		double spent = 0;
		for (Order od : orders)
			if (od.userId.equals(u.id))
				spent += od.money(now);
		int points = (int) spent;
		o.put("integral", String.valueOf(points));
		o.put("level", points >= 1000 ? "3" : points >= 100 ? "2" : "1"); // the profile shows "LV" + level
		return o;
	}

	private JSONObject login(ChargeServer.Req r) {
		String phone = r.get("phone"), password = r.get("password");
		if (phone.isEmpty() || password.isEmpty())
			return missing();
		User u = userByPhone(phone);
		if (u == null)
			return reply(-1, "该手机号未注册", null);
		if (!u.password.equals(password))
			return reply(-1, "密码错误", null);
		return reply(1, "登录成功", userJson(u, r.base));
	}

	private JSONObject smsCode(ChargeServer.Req r) {
		String phone = r.get("phone");
		if (phone.isEmpty())
			return missing();
		if ("1".equals(r.get("check_register")) && userByPhone(phone) != null)
			return reply(-1, "该手机号已注册", null);
		int digits = 4 + random.nextInt(3);
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < digits; i++)
			code.append(random.nextInt(10));
		codes.put(phone, code.toString());
		System.out.println("[SMS] to=" + phone + " code=" + code);
		System.out.flush();
		return reply(1, "验证码已发送", null);
	}

	/** True when code is the last one sent to phone; a code is used up by a successful check. */
	private boolean takeCode(String phone, String code) {
		String sent = codes.get(phone);
		if (sent == null || !sent.equals(code))
			return false;
		codes.remove(phone);
		return true;
	}

	private JSONObject register(ChargeServer.Req r) {
		String phone = r.get("phone"), verify = r.get("verify"), password = r.get("password");
		if (phone.isEmpty() || verify.isEmpty() || password.isEmpty())
			return missing();
		if (userByPhone(phone) != null)
			return reply(-1, "该手机号已注册", null);
		if (!takeCode(phone, verify))
			return reply(-1, "验证码错误", null);
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.phone = phone;
		u.password = password;
		u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		u.carModels = r.get("car_model");
		users.put(u.id, u);
		return reply(1, "注册成功", userJson(u, r.base));
	}

	private JSONObject forgetPassword(ChargeServer.Req r) {
		String phone = r.get("phone"), verify = r.get("verify");
		if (phone.isEmpty() || verify.isEmpty())
			return missing();
		User u = userByPhone(phone);
		if (u == null)
			return reply(-1, "该手机号未注册", null);
		String password = r.get("password");
		if (!takeCode(phone, verify))
			return reply(-1, "验证码错误", null);
		if (password.isEmpty()) {
			StringBuilder p = new StringBuilder();
			for (int i = 0; i < 6; i++)
				p.append(random.nextInt(10));
			u.password = p.toString();
			System.out.println("[SMS] to=" + phone + " password=" + p);
			System.out.flush();
			return reply(1, "新密码已发送到您的手机", null);
		}
		u.password = password;
		return reply(1, "密码重置成功", null);
	}

	private JSONObject updatePassword(ChargeServer.Req r) {
		String userId = r.get("userId"), oldPw = r.get("old_password"), newPw = r.get("new_password");
		if (userId.isEmpty() || oldPw.isEmpty() || newPw.isEmpty())
			return missing();
		User u = users.get(userId);
		if (u == null)
			return reply(-1, "用户不存在", null);
		if (!u.password.equals(oldPw))
			return reply(-1, "原密码错误", null);
		u.password = newPw;
		return reply(1, "密码修改成功", null);
	}

	private JSONObject updatePhone(ChargeServer.Req r) {
		String userId = r.get("userId"), phone = r.get("phone");
		if (userId.isEmpty() || phone.isEmpty())
			return missing();
		User u = users.get(userId);
		if (u == null)
			return reply(-1, "用户不存在", null);
		User other = userByPhone(phone);
		if (other != null && other != u)
			return reply(-1, "该手机号已被使用", null);
		u.phone = phone;
		u.area = r.get("type");
		return reply(1, "手机号修改成功", userJson(u, r.base));
	}

	private JSONObject updateInfos(ChargeServer.Req r) {
		String userId = r.get("userId");
		if (userId.isEmpty())
			return missing();
		User u = users.get(userId);
		if (u == null)
			return reply(-1, "用户不存在", null);
		u.name = r.get("name");
		u.image = r.get("image").replaceFirst("^https?://[^/]+/", "");
		u.sex = r.get("sex");
		u.age = r.get("age");
		u.carModels = r.get("car_models");
		u.carYear = r.get("car_categories_year");
		u.carMileage = r.get("car_categories_mileage");
		u.driving = r.get("driving");
		return reply(1, "修改成功", userJson(u, r.base));
	}

	private JSONObject upload(ChargeServer.Req r) {
		if (r.file == null || r.file.length == 0)
			return missing();
		String ext = r.get("extendName");
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		String name = Long.toHexString(System.currentTimeMillis()) + String.format(Locale.US, "%04d", nextFile++) + "."
				+ ext;
		String path = "Uploads/Images/" + day + "/" + name;
		files.put(path, new Blob(Pictures.contentType(path), r.file));
		JSONObject info = new JSONObject(true);
		info.put("file_path_on_web", r.base + path);
		info.put("file_name", name);
		info.put("file_path_on_server", "./" + path);
		info.put("server_need", path);
		return reply(1, "上传成功", info);
	}

	// ------------------------------------------------------------------ misc lists

	private JSONObject version(ChargeServer.Req r) {
		JSONObject v = seed.getJSONObject("version");
		int latest = v.getIntValue("verCode");
		int current;
		try {
			current = Integer.parseInt(r.get("version"));
		} catch (NumberFormatException e) {
			current = 0;
		}
		if (current >= latest)
			return reply(-1, "当前已是最新版本", null);
		JSONObject info = new JSONObject(true);
		info.put("ver", v.getString("ver"));
		info.put("verCode", latest);
		info.put("url", url(r.base, v.getString("url")));
		info.put("content", v.getString("content"));
		return reply(1, "发现新版本", info);
	}

	private JSONObject adverts(ChargeServer.Req r) {
		JSONArray list = new JSONArray();
		for (Object o : seed.getJSONArray("adverts")) {
			JSONObject a = (JSONObject) o;
			JSONObject ad = new JSONObject(true);
			ad.put("image", url(r.base, a.getString("image")));
			ad.put("type", a.getString("type"));
			ad.put("url", url(r.base, a.getString("url")));
			list.add(ad);
		}
		return reply(1, "获取成功", list);
	}

	private JSONObject categoriesOrLiveData(ChargeServer.Req r) {
		String type = r.get("type");
		if (type.isEmpty())
			return liveData(r);
		JSONArray list = new JSONArray();
		for (Object o : seed.getJSONArray("car_categories")) {
			JSONObject c = (JSONObject) o;
			if (type.equals(c.getString("type")))
				list.add(c);
		}
		return reply(1, "获取成功", list);
	}

	// ------------------------------------------------------------------ stations and piles

	private static String stationIdOf(ChargeServer.Req r) {
		return r.get("id", "electricityId", "Electricities_id");
	}

	/** "空闲" when a working gun is free, "忙碌" when all working guns charge, "故障" when none works. */
	private String flag(Pile p) {
		boolean anyWorking = false;
		for (Gun g : p.guns) {
			if (g.fault)
				continue;
			anyWorking = true;
			if (activeOn(p, g.no) == null)
				return "空闲";
		}
		return anyWorking ? "忙碌" : "故障";
	}

	private JSONObject stationJson(Station s, String base) {
		JSONObject seedS = s.seed;
		JSONObject o = new JSONObject(true);
		o.put("station_id", s.id);
		o.put("name", seedS.getString("name"));
		o.put("address", seedS.getString("address"));
		o.put("lat", seedS.getString("lat"));
		o.put("lng", seedS.getString("lng"));
		o.put("supplier", seedS.getString("supplier"));
		o.put("tels", seedS.getString("tels"));
		o.put("fee", seedS.getString("fee"));
		o.put("services", seedS.getString("services"));
		o.put("image", url(base, seedS.getString("image")));
		if (s.piles.isEmpty()) {
			// a third party's station: only the counts it reports are known
			int k = seedS.getIntValue("kchong"), p = seedS.getIntValue("pchong");
			o.put("kchong", String.valueOf(k));
			o.put("pchong", String.valueOf(p));
			o.put("num_all", String.valueOf(k + p));
			o.put("num_free", seedS.getString("num_free"));
		} else {
			int k = 0, p = 0, free = 0;
			for (Pile pile : s.piles) {
				if ("快充".equals(pile.types))
					k++;
				else
					p++;
				if ("空闲".equals(flag(pile)))
					free++;
			}
			o.put("kchong", String.valueOf(k));
			o.put("pchong", String.valueOf(p));
			o.put("num_all", String.valueOf(s.piles.size()));
			o.put("num_free", String.valueOf(free));
		}
		return o;
	}

	private JSONObject pileJson(Pile p, String base) {
		JSONObject o = new JSONObject(true);
		o.put("code", p.code);
		o.put("name", p.station.seed.getString("name"));
		o.put("address", p.station.seed.getString("address"));
		o.put("image", url(base, p.station.seed.getString("image")));
		o.put("type", p.types);
		o.put("types", p.types);
		o.put("price", p.price);
		o.put("flag", flag(p));
		int times = 0;
		for (Order od : orders)
			if (od.pile == p)
				times++;
		o.put("times", String.valueOf(times));
		return o;
	}

	private JSONObject stationList(ChargeServer.Req r) {
		List<Object> all = new ArrayList<Object>();
		for (Station s : stations.values())
			all.add(stationJson(s, r.base));
		List<Object> page = page(all, r.get("page"), r.get("pageSize"));
		if (page.isEmpty())
			return reply(-1, "没有更多充电站", null);
		return reply(1, "获取成功", page);
	}

	private JSONObject stationDetail(ChargeServer.Req r) {
		String id = stationIdOf(r);
		if (id.isEmpty())
			return missing();
		Station s = stations.get(id);
		if (s == null)
			return reply(-1, "充电站不存在", null);
		return reply(1, "获取成功", stationJson(s, r.base));
	}

	private JSONObject pileList(ChargeServer.Req r) {
		String id = stationIdOf(r);
		if (id.isEmpty())
			return missing();
		Station s = stations.get(id);
		if (s == null)
			return reply(-1, "充电站不存在", null);
		JSONObject o;
		if (s.piles.isEmpty()) {
			o = reply(-1, "该充电站暂无电桩信息", null);
		} else {
			List<Object> all = new ArrayList<Object>();
			for (Pile p : s.piles)
				all.add(pileJson(p, r.base));
			List<Object> page = page(all, r.get("page"), r.get("pageSize"));
			o = reply(1, "获取成功", page);
			o.put("pile_info", page);
		}
		o.put("station_info", stationJson(s, r.base));
		return o;
	}

	private JSONObject pileDetail(ChargeServer.Req r) {
		String code = r.get("Electricpile_code");
		if (code.isEmpty())
			return missing();
		Pile p = piles.get(code);
		if (p == null)
			return reply(-1, "电桩不存在", null);
		return reply(1, "获取成功", pileJson(p, r.base));
	}

	// ------------------------------------------------------------------ charging

	private Order activeOn(Pile p, int gun) {
		for (Order o : orders)
			if (o.active() && o.pile == p && o.gun == gun)
				return o;
		return null;
	}

	/** The user's running session, narrowed by whichever of order id, pile code and gun are not "". */
	private Order running(String userId, String orderId, String code, String no) {
		Order o = null;
		for (Order x : orders) {
			if (!x.active() || !x.userId.equals(userId))
				continue;
			if (!orderId.isEmpty() && !String.valueOf(x.id).equals(orderId))
				continue;
			if (!code.isEmpty() && !x.pile.code.equals(code))
				continue;
			if (!no.isEmpty() && !String.valueOf(x.gun).equals(no))
				continue;
			o = x;
		}
		return o;
	}

	/** "0" out of order, "1" idle, "2" charging. */
	private String gunState(Pile p, Gun g) {
		if (g.fault)
			return "0";
		return activeOn(p, g.no) == null ? "1" : "2";
	}

	private static Gun gun(Pile p, String no) {
		for (Gun g : p.guns)
			if (String.valueOf(g.no).equals(no))
				return g;
		return null;
	}

	private JSONObject canScan(ChargeServer.Req r) {
		String userId = r.get("userId");
		if (userId.isEmpty())
			return missing();
		if (!users.containsKey(userId))
			return reply(-1, "用户不存在", null);
		if (running(userId, "", "", "") != null)
			return reply(-362, "您正在充电中", null);
		return reply(1, "可以扫码充电", null);
	}

	private JSONObject selGun(ChargeServer.Req r) {
		String code = r.get("Electricpile_code");
		if (code.isEmpty())
			return missing();
		Pile p = piles.get(code);
		if (p == null)
			return reply(-1, "电桩不存在", null);
		for (Gun g : p.guns)
			if ("1".equals(gunState(p, g)))
				return reply(1, "请使用" + g.no + "号枪", g.no);
		return reply(-1, "该电桩没有空闲的充电枪", null);
	}

	private JSONObject gunStatus(ChargeServer.Req r) {
		String code = r.get("Electricpile_code"), no = r.get("gun");
		if (code.isEmpty() || no.isEmpty())
			return missing();
		Pile p = piles.get(code);
		Gun g = p == null ? null : gun(p, no);
		if (g == null)
			return reply(-1, "充电枪不存在", null);
		JSONObject info = new JSONObject(true);
		info.put("gun_status", gunState(p, g));
		return reply(1, "获取成功", info);
	}

	private JSONObject orderJson(Order o, String command) {
		long now = System.currentTimeMillis();
		JSONObject info = new JSONObject(true);
		info.put("order_id", String.valueOf(o.id));
		info.put("order_number", o.number);
		info.put("command", command);
		info.put("amount", fmt(o.kwh(now)));
		info.put("money", money(o.money(now)));
		return info;
	}

	private JSONObject switchs(ChargeServer.Req r) {
		String userId = r.get("userId"), code = r.get("Electricpile_code"), no = r.get("gun"), type = r.get("type");
		String orderId = r.get("order_id");
		if (userId.isEmpty() || type.isEmpty())
			return missing();
		User u = users.get(userId);
		if (u == null)
			return reply(-1, "用户不存在", null);
		long now = System.currentTimeMillis();
		if ("1".equals(type)) {
			if (code.isEmpty() || no.isEmpty())
				return missing();
			Pile p = piles.get(code);
			Gun g = p == null ? null : gun(p, no);
			if (g == null)
				return reply(-1, "充电枪不存在", null);
			if (g.fault)
				return reply(-1, "充电枪故障，暂不能充电", null);
			if (running(userId, "", "", "") != null)
				return reply(-362, "您正在充电中", null);
			if (activeOn(p, g.no) != null)
				return reply(-1, "充电枪正在使用中", null);
			Order o = null;
			if (!orderId.isEmpty()) {
				// continue an order that was paused on this gun
				for (Order x : orders)
					if (String.valueOf(x.id).equals(orderId) && x.userId.equals(userId) && x.pile == p && x.gun == g.no)
						o = x;
				if (o == null)
					return reply(-1, "订单不存在", null);
			} else {
				o = new Order();
				o.id = nextOrder++;
				o.number = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(now))
						+ String.format(Locale.US, "%04d", o.id);
				o.userId = userId;
				o.pile = p;
				o.gun = g.no;
				o.created = now;
				orders.add(o);
			}
			o.segStart = now;
			return reply(1, "充电已开启", orderJson(o, "start"));
		}
		if ("2".equals(type)) {
			Order o = running(userId, orderId, code, no);
			if (o == null)
				return reply(-1, "当前没有正在进行的充电", null);
			o.doneKwh = o.kwh(now);
			o.doneMs = o.ms(now);
			o.segStart = 0;
			return reply(1, "充电已结束", orderJson(o, "stop"));
		}
		return reply(-1, "未知的操作类型", null);
	}

	/** Live data of the user's running session, growing with the time since it started. */
	private JSONObject liveData(ChargeServer.Req r) {
		Order o = running(r.get("userId"), r.get("order_id"), "", "");
		if (o == null)
			return reply(-1, "充电已停止", null);
		double current = o.pile.power * 1000 / o.pile.voltage;
		JSONObject info = orderJson(o, "charging");
		info.put("voltage", fmt(o.pile.voltage));
		info.put("current", fmt(current));
		return reply(1, "充电中", info);
	}

	private JSONObject recordJson(Order o, long now, String base) {
		JSONObject s = o.pile.station.seed;
		JSONObject rec = new JSONObject(true);
		rec.put("order_number", o.number);
		rec.put("name", s.getString("name"));
		rec.put("image", url(base, s.getString("image")));
		rec.put("lat", s.getString("lat"));
		rec.put("lng", s.getString("lng"));
		rec.put("electricity", fmt(o.kwh(now)));
		rec.put("money", money(o.money(now)));
		rec.put("times", duration(o.ms(now)));
		rec.put("date", o.created / 1000);
		rec.put("pay_type", "0"); // unpaid: the payment stand-in answers every order unpaid
		return rec;
	}

	private JSONObject consumptions(ChargeServer.Req r) {
		String userId = r.get("userId");
		if (userId.isEmpty())
			return missing();
		if (!users.containsKey(userId))
			return reply(-1, "用户不存在", null);
		long now = System.currentTimeMillis();
		double money = 0, kwh = 0, ms = 0;
		for (Order o : orders) {
			if (!o.userId.equals(userId))
				continue;
			money += o.money(now);
			kwh += round2(o.kwh(now));
			ms += o.ms(now);
		}
		JSONObject info = new JSONObject(true);
		info.put("total_money", money(money));
		info.put("total_electricity", fmt(kwh));
		info.put("total_times", fmt(ms / 3600000.0));
		return reply(1, "获取成功", info);
	}

	private JSONObject consumptionsList(ChargeServer.Req r) {
		String userId = r.get("userId");
		if (userId.isEmpty())
			return missing();
		long now = System.currentTimeMillis();
		List<Object> all = new ArrayList<Object>();
		for (Order o : orders)
			if (o.userId.equals(userId))
				all.add(recordJson(o, now, r.base));
		Collections.reverse(all);
		List<Object> page = page(all, r.get("page"), r.get("pageSize"));
		if (page.isEmpty())
			return reply(-1, all.isEmpty() ? "暂无充电记录" : "没有更多记录了", null);
		return reply(1, "获取成功", page);
	}

	// ------------------------------------------------------------------ favourites, comments, reports

	private JSONObject favouriteStatus(ChargeServer.Req r) {
		String userId = r.get("userId"), sid = stationIdOf(r);
		if (userId.isEmpty() || sid.isEmpty())
			return missing();
		User u = users.get(userId);
		if (u != null && u.favourites.contains(sid))
			return reply(1, "已收藏", null);
		return reply(-1, "未收藏", null);
	}

	private JSONObject favouriteAdd(ChargeServer.Req r) {
		String userId = r.get("userId"), sid = stationIdOf(r);
		if (userId.isEmpty() || sid.isEmpty())
			return missing();
		User u = users.get(userId);
		if (u == null)
			return reply(-1, "用户不存在", null);
		if (!stations.containsKey(sid))
			return reply(-1, "充电站不存在", null);
		if (!u.favourites.add(sid))
			return reply(-1, "已收藏过该电站", null);
		return reply(1, "收藏成功", null);
	}

	private JSONObject favouriteCancel(ChargeServer.Req r) {
		String userId = r.get("userId"), sid = stationIdOf(r);
		if (userId.isEmpty() || sid.isEmpty())
			return missing();
		User u = users.get(userId);
		if (u == null || !u.favourites.remove(sid))
			return reply(-1, "未收藏该电站", null);
		return reply(1, "取消收藏成功", null);
	}

	private JSONObject favouriteList(ChargeServer.Req r) {
		String userId = r.get("userId");
		if (userId.isEmpty())
			return missing();
		User u = users.get(userId);
		if (u == null || u.favourites.isEmpty())
			return reply(-1, "您没有收藏电站", null);
		JSONArray list = new JSONArray();
		for (String sid : u.favourites)
			list.add(stationJson(stations.get(sid), r.base));
		return reply(1, "获取成功", list);
	}

	private JSONObject commentList(ChargeServer.Req r) {
		String sid = stationIdOf(r);
		if (sid.isEmpty())
			return missing();
		List<Object> all = new ArrayList<Object>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (!c.stationId.equals(sid))
				continue;
			User u = users.get(c.userId);
			JSONObject o = new JSONObject(true);
			o.put("name", u != null ? u.name : c.name);
			o.put("image", u != null ? url(r.base, u.image) : "");
			o.put("content", c.content);
			o.put("add_time", String.valueOf(c.addTime));
			all.add(o);
		}
		List<Object> page = page(all, r.get("page"), r.get("pageSize"));
		if (page.isEmpty())
			return reply(-1, "暂无评论", null);
		return reply(1, "获取成功", page);
	}

	private JSONObject commentAdd(ChargeServer.Req r) {
		String userId = r.get("userId"), sid = stationIdOf(r), content = r.get("content").trim();
		if (userId.isEmpty() || sid.isEmpty() || content.isEmpty())
			return missing();
		User u = users.get(userId);
		if (u == null)
			return reply(-1, "用户不存在", null);
		if (!stations.containsKey(sid))
			return reply(-1, "充电站不存在", null);
		Comment c = new Comment();
		c.stationId = sid;
		c.userId = userId;
		c.name = u.name;
		c.content = content;
		c.addTime = System.currentTimeMillis() / 1000;
		comments.add(c);
		return reply(1, "评论成功", null);
	}

	private JSONObject suggestion(ChargeServer.Req r) {
		String userId = r.get("userId"), content = r.get("content").trim();
		if (userId.isEmpty() || content.isEmpty())
			return missing();
		if (!users.containsKey(userId))
			return reply(-1, "用户不存在", null);
		JSONObject s = new JSONObject(true);
		s.put("userId", userId);
		s.put("content", content);
		suggestions.add(s);
		return reply(1, "感谢您的反馈", null);
	}

	private static final String[] SITE_FIELDS = { "name", "address", "kchong", "pchong", "fee", "tels", "price",
			"plate", "services", "supplier" };

	private JSONObject newSite(ChargeServer.Req r) {
		String userId = r.get("userId");
		if (userId.isEmpty() || r.get("name").isEmpty() || r.get("address").isEmpty() || r.get("kchong").isEmpty()
				|| r.get("pchong").isEmpty())
			return missing();
		if (!users.containsKey(userId))
			return reply(-1, "用户不存在", null);
		JSONObject s = new JSONObject(true);
		s.put("userId", userId);
		for (String f : SITE_FIELDS)
			s.put(f, r.get(f));
		newSites.add(s);
		System.out.println("[SITE] from=" + users.get(userId).phone + " " + s.toJSONString());
		System.out.flush();
		return reply(1, "提交成功，感谢您的推荐", null);
	}

	// ------------------------------------------------------------------ helpers

	/** page is 1-based; an empty or non-positive pageSize means everything. */
	static List<Object> page(List<Object> all, String page, String pageSize) {
		int size, p;
		try {
			size = Integer.parseInt(pageSize);
		} catch (NumberFormatException e) {
			size = 0;
		}
		if (size <= 0)
			return all;
		try {
			p = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			p = 1;
		}
		int from = (p - 1) * size;
		if (from >= all.size())
			return new ArrayList<Object>();
		return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static String url(String base, String path) {
		if (path == null || path.isEmpty())
			return "";
		if (path.startsWith("http://") || path.startsWith("https://"))
			return path;
		return base + (path.startsWith("/") ? path.substring(1) : path);
	}

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String fmt(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	/** Money as text; nothing to pay is "0" (the history rows hide the pay button for "0"). */
	static String money(double d) {
		return round2(d) == 0 ? "0" : fmt(d);
	}

	static String duration(long ms) {
		long s = ms / 1000;
		if (s >= 3600)
			return (s / 3600) + "小时" + (s % 3600 / 60) + "分钟";
		return (s / 60) + "分钟" + (s % 60) + "秒";
	}
}
