/*
 * Stand-in backend for the app, for running and testing it on this machine: the JSON endpoints,
 * one per GlobalContants URL, each doing its work on the in-memory Store. Not the real server.
 *
 * Reply shapes follow what the app's callers read (see shared/API.md): envelopes S {success,msg},
 * R {result}, UR {user:{result}} or plain beans.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

class Api {

	private static final String[] U_KEYS = { "id", "name", "loginName", "password", "cellPhone", "email",
			"headImage", "regTime", "totalScore", "type", "status" };
	private static final String[] ARTICLE_KEYS = { "id", "title", "imgUrl", "recMsg", "wechatId", "wechatName",
			"labelsNames", "pubTime", "isTop" };
	private static final Comparator<JSONObject> NEWEST = Comparator
			.comparing((JSONObject r) -> r.getString("pubTime")).thenComparing(r -> r.getIntValue("id")).reversed();

	private final Store db;
	private final String base;
	private final Random random = new Random();
	private Map<String, String> p;

	Api(Store db, String base) {
		this.db = db;
		this.base = base;
	}

	/** The reply for path (below /pengxx/), or null when no endpoint has that path. Caller holds the store lock. */
	JSONObject call(String path, Map<String, String> params, byte[] file) {
		p = params;
		switch (path) {
		case "app/queryAppVersionCode": return appVersion();
		case "user/login": return login();
		case "user/qqLogin": return otherLogin("qqId");
		case "user/wxLogin": return otherLogin("wxId");
		case "user/wbLogin": return otherLogin("wbId");
		case "user/updateUserByOtherId": return bindOther();
		case "user/sendMsg": return sendMsg();
		case "user/register": return register();
		case "goods/msnCode": return msnCode();
		case "user/getIsPhone": return isPhone();
		case "user/updateUserPwdByPhone": return updatePwd();
		case "user/queryUserById": return userReply(Store.byId(db.users, num("user.id")));
		case "user/queryUserByCellPhone": return userReply(Store.find(db.users, "cellPhone", s("user.cellPhone")));
		case "user/uploadHeadImg": return uploadHead(file);
		case "user/getUserTodayIntegral": return scoreList();
		case "article/getArticleUpdateCount": return ok().fluentPut("count", count(db.articles, a -> Store.isToday(a.getString("pubTime"))));
		case "article/getArticleListUser": return articleList();
		case "article/getArticleIsSetTopForAndroid": return topArticle();
		case "homePageView/list": return ok().fluentPut("list", copies(db.carousel));
		case "discuss/list": return discussList();
		case "discuss/queryAllDisSize": return ok().fluentPut("ct", count(db.discussions, d -> d.getIntValue("articleId") == num("discuss.articleId")));
		case "discuss/addDis": return addDiscuss(false);
		case "discuss/addReDis": return addDiscuss(true);
		case "article/addArticleUser": return addFavourite();
		case "article/userLoveArticleList": return favouriteList();
		case "wechat/articleList": return wechatArticles();
		case "wechat/queryIsGuanzhu": return isFollowing();
		case "wechat/attention": return follow(true);
		case "wechat/unAttention": return follow(false);
		case "wechat/userWechatList": return userWechats();
		case "wechat/list": return wechatList();
		case "label/queryUserLabel": return userLabels();
		case "label/queryLabelAndArticleNum": return userLabels();
		case "label/list": return labelList();
		case "label/addUserLabels": return addLabels();
		case "label/updateUserLabel": return removeLabel();
		case "label/articleList": return labelArticles();
		case "goods/listAll": return goodsList();
		case "goods/convertXn": return convert(false);
		case "goods/convertSt": return convert(true);
		case "zhuankan/top": return zhuankanTop();
		case "zhuankan/list": return zhuankanList();
		default: return null;
		}
	}

	// ---- helpers ----

	private String s(String key) {
		String v = p.get(key);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	private int num(String key) {
		try {
			return Integer.parseInt(s(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject ok() {
		return new JSONObject().fluentPut("success", true);
	}

	private static JSONObject ok(String msg) {
		return ok().fluentPut("msg", msg);
	}

	private static JSONObject fail(String msg) {
		return new JSONObject().fluentPut("success", false).fluentPut("msg", msg);
	}

	private static int count(List<JSONObject> rows, Predicate<JSONObject> test) {
		int n = 0;
		for (JSONObject r : rows)
			if (test.test(r))
				n++;
		return n;
	}

	private static List<JSONObject> where(List<JSONObject> rows, Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : rows)
			if (test.test(r))
				out.add(r);
		return out;
	}

	private static JSONArray copies(List<JSONObject> rows) {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows)
			out.add(r.clone());
		return out;
	}

	private static JSONObject pick(JSONObject row, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys)
			if (row.get(k) != null)
				o.put(k, row.get(k));
		return o;
	}

	/** Puts total, totalPage (at least 1) and the requested page of rows (as list key) into reply. */
	private JSONObject page(JSONObject reply, List<JSONObject> rows, String prefix, int defSize, String listKey, String... keys) {
		int size = num(prefix + "pageSize") > 0 ? num(prefix + "pageSize") : defSize;
		int no = Math.max(1, num(prefix + "pageNo"));
		JSONArray list = new JSONArray();
		for (int i = (no - 1) * size; i < Math.min(rows.size(), no * size); i++)
			list.add(keys.length == 0 ? rows.get(i).clone() : pick(rows.get(i), keys));
		return reply.fluentPut("total", rows.size()).fluentPut("totalPage", Math.max(1, (rows.size() + size - 1) / size))
				.fluentPut("pageNo", no).fluentPut("pageSize", size).fluentPut(listKey, list);
	}

	private static JSONObject u(JSONObject user) {
		return pick(user, U_KEYS);
	}

	private String code(String phone) {
		String c = String.format("%06d", random.nextInt(1000000));
		db.smsCodes.put(phone, c);
		return c;
	}

	/** Whether the code param matches the last SMS code sent to phone (the code is only ever sent by SMS). */
	private boolean codeOk(String phone, String codeKey) {
		String c = db.smsCodes.get(phone);
		return c != null && c.equals(s(codeKey));
	}

	private static boolean validPhone(String phone) {
		return phone.matches("1[3-9]\\d{9}");
	}

	private List<JSONObject> labelArticles(JSONObject label) {
		String name = label.getString("name");
		return where(db.articles, a -> List.of(a.getString("labelsNames").split(",")).contains(name));
	}

	private JSONArray labelsWithNum(List<JSONObject> list, boolean todayOnly) {
		JSONArray out = new JSONArray();
		for (JSONObject l : list)
			out.add(pick(l, "id", "name", "type").fluentPut("num",
					count(labelArticles(l), a -> !todayOnly || Store.isToday(a.getString("pubTime")))));
		return out;
	}

	private static List<JSONObject> sorted(List<JSONObject> rows, Comparator<JSONObject> order) {
		List<JSONObject> out = new ArrayList<>(rows);
		out.sort(order);
		return out;
	}

	// ---- app version ----

	private JSONObject appVersion() {
		Integer v = db.versions.get(s("user.appType"));
		return v == null ? fail("未知的应用类型") : ok().fluentPut("versionCode", v).fluentPut("appType", s("user.appType"))
				.fluentPut("url", base + "download/pengxx.apk");
	}

	// ---- account ----

	private JSONObject login() {
		JSONObject user = Store.find(db.users, "loginName", s("user.loginName"));
		JSONObject r;
		if (user == null)
			r = new JSONObject().fluentPut("result", 3);
		else if (!user.getString("password").equals(s("user.password")))
			r = new JSONObject().fluentPut("result", 2);
		else
			r = u(user).fluentPut("result", 1);
		return new JSONObject().fluentPut("user", r);
	}

	private JSONObject otherLogin(String idKey) {
		String id = s("user." + idKey);
		if (id.isEmpty())
			return new JSONObject().fluentPut("result", 0).fluentPut("msg", "缺少第三方账号");
		JSONObject user = Store.find(db.users, idKey, id);
		return user == null ? new JSONObject().fluentPut("result", 1)
				: new JSONObject().fluentPut("result", 2).fluentPut("user", u(user));
	}

	private JSONObject bindOther() {
		String type = s("user.otherType"), otherId = s("user.otherId");
		if (!List.of("qq", "wx", "wb").contains(type) || otherId.isEmpty())
			return fail("第三方账号信息不完整");
		JSONObject user = Store.find(db.users, "loginName", s("user.loginName"));
		if (user == null || !user.getString("password").equals(s("user.password")))
			return fail("用户名或密码错误");
		JSONObject owner = Store.find(db.users, type + "Id", otherId);
		if (owner != null && owner != user)
			return fail("该第三方账号已绑定其他用户");
		user.put(type + "Id", otherId);
		return ok("绑定成功").fluentPut("user", u(user));
	}

	private JSONObject sendMsg() {
		String phone = s("user.cellPhone");
		if (!validPhone(phone))
			return new JSONObject().fluentPut("result", 0).fluentPut("msg", "手机号格式不正确");
		code(phone);
		return new JSONObject().fluentPut("result", 1);
	}

	private JSONObject msnCode() {
		String phone = s("goods.telephone");
		if (!validPhone(phone))
			return fail("手机号格式不正确");
		code(phone);
		return ok("验证码已发送");
	}

	private JSONObject register() {
		String phone = s("user.cellPhone"), name = s("user.loginName"), pwd = s("user.password");
		int result;
		if (phone.isEmpty() || name.isEmpty() || pwd.isEmpty())
			result = 0;
		else if (Store.find(db.users, "cellPhone", phone) != null)
			result = 2;
		else if (Store.find(db.users, "loginName", name) != null)
			result = 3;
		else if (!codeOk(phone, "user.code"))
			result = 4;
		else {
			db.smsCodes.remove(phone);
			JSONObject user = new JSONObject().fluentPut("name", name).fluentPut("loginName", name)
					.fluentPut("password", pwd).fluentPut("cellPhone", phone).fluentPut("email", "")
					.fluentPut("headImage", "").fluentPut("regTime", Store.now()).fluentPut("totalScore", 0)
					.fluentPut("type", 1).fluentPut("status", 1);
			for (String k : new String[] { "qqId", "wxId", "wbId" })
				if (!s("user." + k).isEmpty())
					user.put(k, s("user." + k));
			Store.insert(db.users, user);
			return new JSONObject().fluentPut("user", u(user).fluentPut("result", 1));
		}
		return new JSONObject().fluentPut("user", new JSONObject().fluentPut("result", result));
	}

	private JSONObject isPhone() {
		if (!codeOk(s("user.cellPhone"), "user.code"))
			return fail("短信验证码错误！");
		return Store.find(db.users, "cellPhone", s("user.cellPhone")) != null ? ok("手机号已注册") : fail("该手机号尚未注册");
	}

	private JSONObject updatePwd() {
		JSONObject user = Store.find(db.users, "cellPhone", s("user.cellPhone"));
		if (user == null)
			return fail("该手机号尚未注册");
		if (!codeOk(s("user.cellPhone"), "user.code"))
			return fail("短信验证码错误！");
		if (s("user.password").isEmpty())
			return fail("密码不能为空");
		db.smsCodes.remove(s("user.cellPhone"));
		user.put("password", s("user.password"));
		return ok("密码修改成功");
	}

	private JSONObject userReply(JSONObject user) {
		return user == null ? fail("用户不存在") : ok().fluentPut("user", u(user));
	}

	private JSONObject uploadHead(byte[] file) {
		JSONObject user = Store.byId(db.users, num("user.id"));
		if (user == null)
			return fail("用户不存在");
		if (file == null || file.length == 0)
			return fail("没有收到图片");
		String path = "upload/head_" + user.getIntValue("id") + "_" + (++db.uploadCount) + ".png";
		db.uploads.put(path, file);
		user.put("headImage", path);
		return ok("上传成功").fluentPut("headImage", path);
	}

	private JSONObject scoreList() {
		int uid = num("user.id");
		if (Store.byId(db.users, uid) == null)
			return new JSONObject().fluentPut("result", 0).fluentPut("infos", new JSONArray());
		List<JSONObject> rows = sorted(where(db.scoreRecords, r -> r.getIntValue("userId") == uid),
				Comparator.comparing((JSONObject r) -> r.getString("createDate")).thenComparing(r -> r.getIntValue("id")).reversed());
		return new JSONObject().fluentPut("result", 1).fluentPut("infos", copies(rows));
	}

	// ---- articles ----

	private JSONObject articleList() {
		return page(ok(), sorted(db.articles, NEWEST), "article.", 10, "list", ARTICLE_KEYS);
	}

	private JSONObject topArticle() {
		JSONObject top = null;
		for (JSONObject a : sorted(db.articles, NEWEST))
			if (top == null && a.getIntValue("isTop") == 1)
				top = a;
		return top == null ? fail("没有置顶文章") : top.clone().fluentPut("success", true);
	}

	private JSONObject addFavourite() {
		int uid = num("article.userId"), aid = num("article.id");
		if (Store.byId(db.users, uid) == null || Store.byId(db.articles, aid) == null)
			return fail("收藏失败：用户或文章不存在");
		if (count(db.favourites, f -> f.getIntValue("userId") == uid && f.getIntValue("articleId") == aid) > 0)
			return fail("您已经收藏过这篇文章了");
		Store.insert(db.favourites, new JSONObject().fluentPut("userId", uid).fluentPut("articleId", aid)
				.fluentPut("createDate", Store.now()));
		return ok("收藏成功");
	}

	private JSONObject favouriteList() {
		int uid = num("article.userId");
		List<JSONObject> favs = sorted(where(db.favourites, f -> f.getIntValue("userId") == uid),
				Comparator.comparing((JSONObject f) -> f.getIntValue("id")).reversed());
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : favs) {
			JSONObject a = Store.byId(db.articles, f.getIntValue("articleId"));
			if (a != null)
				rows.add(a);
		}
		return page(ok(), rows, "article.", 10, "list", ARTICLE_KEYS);
	}

	// ---- discussions ----

	private JSONObject discussJson(JSONObject d) {
		JSONObject o = pick(d, "id", "articleId", "criticId", "parentDisId", "content", "createtime");
		JSONObject user = Store.byId(db.users, d.getIntValue("criticId"));
		return o.fluentPut("name", user == null ? "" : user.getString("name"))
				.fluentPut("headImage", user == null ? "" : user.getString("headImage"));
	}

	private JSONObject discussList() {
		int aid = num("discuss.articleId");
		Comparator<JSONObject> oldest = Comparator.comparing((JSONObject d) -> d.getString("createtime"))
				.thenComparing(d -> d.getIntValue("id"));
		List<JSONObject> all = where(db.discussions, d -> d.getIntValue("articleId") == aid);
		List<JSONObject> tops = sorted(where(all, d -> d.get("parentDisId") == null), oldest.reversed());
		List<JSONObject> data = new ArrayList<>();
		for (JSONObject d : tops) {
			JSONArray replies = new JSONArray();
			for (JSONObject r : sorted(where(all, r -> r.getIntValue("parentDisId") == d.getIntValue("id")), oldest))
				replies.add(discussJson(r));
			data.add(discussJson(d).fluentPut("disTh", replies));
		}
		JSONObject pg = page(new JSONObject(), data, "", 10, "data");
		pg.put("totalPageCount", pg.get("totalPage"));
		pg.put("totalCount", pg.get("total"));
		return ok().fluentPut("total", all.size()).fluentPut("page", pg);
	}

	private JSONObject addDiscuss(boolean reply) {
		JSONObject user = Store.byId(db.users, num("discuss.user.id"));
		JSONObject parent = reply ? Store.byId(db.discussions, num("discuss.parentDisId")) : null;
		if (parent != null && parent.get("parentDisId") != null)
			parent = Store.byId(db.discussions, parent.getIntValue("parentDisId"));
		int aid = parent != null ? parent.getIntValue("articleId") : num("discuss.articleId");
		if (user == null)
			return fail("请先登录");
		if (Store.byId(db.articles, aid) == null || (reply && parent == null))
			return fail(reply ? "要回复的评论不存在" : "文章不存在");
		if (s("discuss.content").isEmpty())
			return fail("评论内容不能为空");
		JSONObject d = Store.insert(db.discussions, new JSONObject().fluentPut("articleId", aid)
				.fluentPut("criticId", user.getIntValue("id")).fluentPut("content", s("discuss.content"))
				.fluentPut("createtime", Store.now()));
		if (parent != null)
			d.put("parentDisId", parent.getIntValue("id"));
		return ok(reply ? "回复成功" : "评论成功").fluentPut("id", d.getIntValue("id"));
	}

	// ---- wechat accounts ----

	private JSONObject wechatJson(JSONObject w) {
		JSONObject o = w.clone();
		o.put("url", base + w.getString("url"));
		return o;
	}

	private JSONObject wechatArticles() {
		int wid = num("wechat.id");
		return page(ok(), sorted(where(db.articles, a -> a.getIntValue("wechatId") == wid), NEWEST), "", 10, "list", ARTICLE_KEYS);
	}

	private boolean follows(int uid, int wid) {
		return count(db.userWechats, f -> f.getIntValue("userId") == uid && f.getIntValue("wechatid") == wid) > 0;
	}

	private JSONObject isFollowing() {
		boolean yes = follows(num("user.id"), num("user.wechatId"));
		return yes ? ok("已订阅") : fail("未订阅");
	}

	private JSONObject follow(boolean add) {
		int uid = num("user.id"), wid = num("wechat.id");
		if (Store.byId(db.users, uid) == null || Store.byId(db.wechats, wid) == null)
			return fail("用户或公众号不存在");
		if (add == follows(uid, wid))
			return fail(add ? "您已经订阅过了" : "您还没有订阅");
		if (add)
			Store.insert(db.userWechats, new JSONObject().fluentPut("userId", uid).fluentPut("wechatid", wid));
		else
			db.userWechats.removeIf(f -> f.getIntValue("userId") == uid && f.getIntValue("wechatid") == wid);
		return ok(add ? "订阅成功" : "取消订阅成功");
	}

	private JSONObject userWechats() {
		int uid = num("user.id");
		return ok().fluentPut("list", copies(where(db.userWechats, f -> f.getIntValue("userId") == uid)));
	}

	private JSONObject wechatList() {
		JSONArray list = new JSONArray();
		for (JSONObject w : db.wechats)
			list.add(wechatJson(w));
		return ok().fluentPut("list", list);
	}

	// ---- labels ----

	private List<JSONObject> followedLabels(int uid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject f : where(db.userLabels, f -> f.getIntValue("userId") == uid)) {
			JSONObject l = Store.byId(db.labels, f.getIntValue("labelId"));
			if (l != null)
				out.add(l);
		}
		return out;
	}

	private JSONObject userLabels() {
		int uid = num("user.id");
		int result = Store.byId(db.users, uid) == null ? 0 : 1;
		return new JSONObject().fluentPut("result", result).fluentPut("userLebels", labelsWithNum(followedLabels(uid), true));
	}

	private JSONObject labelList() {
		int type = num("label.type");
		return ok().fluentPut("list", labelsWithNum(where(db.labels, l -> type == 0 || l.getIntValue("type") == type), false));
	}

	private JSONObject addLabels() {
		int uid = num("label.userId");
		if (Store.byId(db.users, uid) == null)
			return fail("用户不存在");
		int added = 0;
		for (String id : s("label.ids").split(",")) {
			JSONObject l = Store.byId(db.labels, id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : 0);
			if (l == null)
				return fail("标签不存在");
			if (!followedLabels(uid).contains(l)) {
				Store.insert(db.userLabels, new JSONObject().fluentPut("userId", uid).fluentPut("labelId", l.getIntValue("id")));
				added++;
			}
		}
		return added > 0 ? ok("关注成功") : fail("您已经关注过了");
	}

	private JSONObject removeLabel() {
		int uid = num("user.id"), lid = num("label.id");
		if (!"1".equals(s("editTag")))
			return new JSONObject().fluentPut("result", 0).fluentPut("msg", "不支持的操作");
		boolean removed = db.userLabels.removeIf(f -> f.getIntValue("userId") == uid && f.getIntValue("labelId") == lid);
		return new JSONObject().fluentPut("result", removed ? 1 : 0).fluentPut("msg", removed ? "取消关注成功" : "您还没有关注");
	}

	private JSONObject labelArticles() {
		JSONObject l = Store.byId(db.labels, num("label.id"));
		List<JSONObject> rows = l == null ? new ArrayList<>() : sorted(labelArticles(l), NEWEST);
		return page(new JSONObject().fluentPut("result", l == null ? 0 : 1), rows, "", 10, "articles", ARTICLE_KEYS);
	}

	// ---- goods ----

	private JSONObject goodsList() {
		return page(ok(), db.goods, "", 10, "list");
	}

	private JSONObject convert(boolean physical) {
		JSONObject user = Store.byId(db.users, num("goods.userId"));
		JSONObject g = Store.byId(db.goods, num("goods.id"));
		String phone = s("goods.telephone"), name = s("goods.name"), address = s("goods.address");
		if (user == null)
			return fail("请先登录");
		if (g == null)
			return fail("商品不存在");
		if (g.getIntValue("type") != (physical ? 0 : 1))
			return fail(physical ? "虚拟商品无需填写收货地址" : "实物商品需要填写收货地址");
		if (!validPhone(phone))
			return fail("手机号格式不正确");
		if (!codeOk(phone, "goods.code"))
			return fail("短信验证码错误！");
		if (physical && (name.isEmpty() || name.length() > 100 || address.isEmpty() || address.length() > 150))
			return fail("请正确填写收货人和收货地址");
		int price = g.getIntValue("exchangeintegralScore");
		if (g.getIntValue("balanceNum") <= 0)
			return fail("商品已兑完");
		if (user.getIntValue("totalScore") < price)
			return fail("仙贝不足");
		db.smsCodes.remove(phone);
		user.put("totalScore", user.getIntValue("totalScore") - price);
		g.put("balanceNum", g.getIntValue("balanceNum") - 1);
		JSONObject c = new JSONObject().fluentPut("userId", user.getIntValue("id")).fluentPut("goodsId", g.getIntValue("id"))
				.fluentPut("score", price).fluentPut("telephone", phone).fluentPut("createDate", Store.now());
		if (physical)
			c.fluentPut("name", name).fluentPut("address", address);
		Store.insert(db.conversions, c);
		Store.insert(db.scoreRecords, new JSONObject().fluentPut("userId", user.getIntValue("id"))
				.fluentPut("createDate", Store.now()).fluentPut("integralNum", -price)
				.fluentPut("remark", "兑换" + g.getString("name")));
		return ok("兑换成功").fluentPut("totalScore", user.getIntValue("totalScore"));
	}

	// ---- zhuankan ----

	private List<JSONObject> issues() {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject z : sorted(db.zhuankan, Comparator.comparing((JSONObject z) -> z.getString("createDate"))
				.thenComparing(z -> z.getIntValue("id")).reversed()))
			out.add(z.clone().fluentPut("url", base + "zhuankan/issue/" + z.getIntValue("id") + ".html"));
		return out;
	}

	private JSONObject zhuankanTop() {
		List<JSONObject> all = issues();
		return all.isEmpty() ? fail("暂无专刊") : ok().fluentPut("url", all.get(0).getString("url")).fluentPut("issue", all.get(0));
	}

	private JSONObject zhuankanList() {
		return page(ok(), issues(), "article.", 12, "list");
	}
}
