/*
 * Stand-in backend for the app, for running and testing it on this machine: the in-memory data
 * store, filled at start from the one seed file /backend/seed.json (classpath). Not the real server.
 *
 * Rows are fastjson JSONObjects keyed by the field names the app reads. Dates are kept as
 * "yyyy-MM-dd HH:mm:ss" strings; the seed gives them as a day offset from today ("day") plus a
 * clock time ("time"), resolved here at load time. Callers synchronize on the Store.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final List<JSONObject> users, wechats, labels, articles, carousel, discussions, favourites;
	final List<JSONObject> userWechats, userLabels, goods, conversions, scoreRecords, zhuankan;
	final Map<String, Integer> versions = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Set<String> failing = new HashSet<>();
	final Map<String, String> lastQueries = new HashMap<>();
	int uploadCount;

	Store() {
		JSONObject seed;
		try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
			if (in == null)
				throw new IllegalStateException("classpath resource /backend/seed.json is missing");
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		users = rows(seed, "users", "regTime");
		wechats = rows(seed, "wechats", null);
		labels = rows(seed, "labels", null);
		articles = rows(seed, "articles", "pubTime");
		carousel = rows(seed, "carousel", null);
		discussions = rows(seed, "discussions", "createtime");
		favourites = rows(seed, "favourites", "createDate");
		userWechats = rows(seed, "userWechats", null);
		userLabels = rows(seed, "userLabels", null);
		goods = rows(seed, "goods", null);
		conversions = rows(seed, "conversions", "createDate");
		scoreRecords = rows(seed, "scoreRecords", "createDate");
		zhuankan = rows(seed, "zhuankan", "createDate");
		JSONObject v = seed.getJSONObject("appVersions");
		for (String k : v.keySet())
			versions.put(k, v.getInteger(k));
		for (JSONObject a : articles) {
			JSONObject w = byId(wechats, a.getIntValue("wechatId"));
			a.put("wechatName", w == null ? "" : w.getString("name"));
		}
	}

	/** The seed's array under key, each row's day/time pair turned into a date string under dateKey. */
	private static List<JSONObject> rows(JSONObject seed, String key, String dateKey) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray arr = seed.getJSONArray(key);
		for (int i = 0; arr != null && i < arr.size(); i++) {
			JSONObject row = arr.getJSONObject(i);
			if (dateKey != null && row.containsKey("day")) {
				LocalTime t = LocalTime.parse(row.getString("time") == null ? "09:00:00" : row.getString("time"));
				LocalDateTime d = LocalDate.now().plusDays(row.getIntValue("day")).atTime(t);
				if (d.isAfter(LocalDateTime.now()))
					d = LocalDateTime.now().withNano(0);
				row.remove("day");
				row.remove("time");
				row.put(dateKey, d.format(FMT));
			}
			list.add(row);
		}
		return list;
	}

	static String now() {
		return LocalDateTime.now().format(FMT);
	}

	static boolean isToday(String date) {
		return date != null && date.startsWith(LocalDate.now().toString());
	}

	static JSONObject byId(List<JSONObject> rows, int id) {
		for (JSONObject r : rows)
			if (r.getIntValue("id") == id)
				return r;
		return null;
	}

	static JSONObject find(List<JSONObject> rows, String key, String value) {
		for (JSONObject r : rows)
			if (value != null && !value.isEmpty() && value.equals(r.getString(key)))
				return r;
		return null;
	}

	/** Appends row to rows with the next free id, and returns it. */
	static JSONObject insert(List<JSONObject> rows, JSONObject row) {
		int max = 0;
		for (JSONObject r : rows)
			max = Math.max(max, r.getIntValue("id"));
		row.put("id", max + 1);
		rows.add(row);
		return row;
	}

	// ---- the small public accessor for tests: live rows, so changes show in later replies ----

	/** The live user row (id, loginName, password, cellPhone, totalScore, headImage, qqId...), or null. */
	public synchronized JSONObject getUser(int id) {
		return byId(users, id);
	}

	public synchronized JSONObject getUserByLoginName(String loginName) {
		return find(users, "loginName", loginName);
	}

	/** The live goods row (balanceNum = stock, exchangeintegralScore = price), or null. */
	public synchronized JSONObject getGoods(int id) {
		return byId(goods, id);
	}

	/** The latest versionCode QUERY_APP_VERSIONCODE reports for appType (e.g. "android"). */
	public synchronized void setVersionCode(String appType, int versionCode) {
		versions.put(appType, versionCode);
	}

	/** The last SMS code sent to phone (by either SMS endpoint), or null when none is pending (a successful register, password change or exchange uses it up). */
	public synchronized String getSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Copies of the user's score records (createDate, integralNum, remark), oldest first. */
	public synchronized List<JSONObject> getScoreRecords(int userId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : scoreRecords)
			if (r.getIntValue("userId") == userId)
				out.add(r.clone());
		return out;
	}

	/** Copies of all exchange records (userId, goodsId, score, telephone, name, address, createDate). */
	public synchronized List<JSONObject> getConversions() {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : conversions)
			out.add(r.clone());
		return out;
	}

	/** While on, requests to path (below /pengxx/, e.g. "article/getArticleListUser") answer HTTP 503, as a server that is down. */
	public synchronized void setFailing(String path, boolean on) {
		if (on)
			failing.add(path);
		else
			failing.remove(path);
	}

	/** The raw query string of the last request to path (below /pengxx/), "" when it had none, or null before any. */
	public synchronized String getLastQuery(String path) {
		return lastQueries.get(path);
	}
}
