/*
 * Stand-in for the app's backend server (see ../shared/SERVER.md): a small working replacement on the
 * loopback, plain JDK com.sun.net.httpserver. It answers from /backend/data.json and from its own state.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	private static final String COMMENTS = "/template/content/comments.vhtml";
	private static final String MESSAGES = "/template/content/myComments.vhtml";
	private static final String DETAIL = "/template/content/detail.vhtml";

	private static BackendServer running;

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final JSONObject data;
	private final Map<String, JSONObject> areas = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> contents = new LinkedHashMap<String, JSONObject>();
	private final String resourceData;

	// 状态
	private int seq = 1000;
	private final Set<String> visitors = new HashSet<String>();
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, String> oauth = new HashMap<String, String>();
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> reads = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, String>> history = new HashMap<String, Map<String, String>>();
	private final Map<String, Map<String, Integer>> shelfSeen = new HashMap<String, Map<String, Integer>>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final Map<String, Integer> messagesSeen = new HashMap<String, Integer>();
	private final Map<String, Integer> repliesPushed = new HashMap<String, Integer>();
	private final Set<String> delivered = new HashSet<String>();
	private final Map<String, List<String>> records = new HashMap<String, List<String>>();

	/**
	 * Binds 127.0.0.1:port; while one is running on that port, returns it.
	 */
	public static synchronized BackendServer start(int port) {
		if (running == null || running.http.getAddress().getPort() != port) {
			try {
				running = new BackendServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	public void stop() {
		synchronized (BackendServer.class) {
			if (running == this) {
				running = null;
			}
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Entries stored by kind: feedback, contribute, bookmark, share, log, pushOpen. Fields joined by '|',
	 * the sender's id first.
	 */
	public synchronized List<String> records(String kind) {
		List<String> list = records.get(kind);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/**
	 * Publishes another app version, as a release does: clients on another versionNo are offered it.
	 */
	public synchronized void release(String versionNo) throws JSONException {
		data.getJSONObject("app").put("versionNo", versionNo);
	}

	private BackendServer(int port) throws IOException, JSONException {
		data = new JSONObject(read(BackendServer.class.getResourceAsStream("/backend/data.json")));
		JSONArray arr = data.getJSONArray("areas");
		for (int i = 0; i < arr.length(); i++) {
			areas.put(arr.getJSONObject(i).getString("id"), arr.getJSONObject(i));
		}
		arr = data.getJSONArray("contents");
		for (int i = 0; i < arr.length(); i++) {
			contents.put(arr.getJSONObject(i).getString("id"), arr.getJSONObject(i));
		}
		resourceData = zip(data.getJSONObject("resource").getJSONObject("files"));
		base = "http://127.0.0.1:" + port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** A refused request. */
	private static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, String> p = new LinkedHashMap<String, String>();

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			path = ex.getRequestURI().getPath();
			form(ex.getRequestURI().getRawQuery(), p);
			form(read(ex.getRequestBody()), p);
		}

		String p(String name) {
			String v = p.get(name);
			return v == null ? "" : v.trim();
		}

		String h(String name) {
			String v = ex.getRequestHeaders().getFirst(name);
			return v == null ? "" : v.trim();
		}

		String need(String name) {
			if (p(name).isEmpty()) {
				throw new Fail(1002, name + "不能为空");
			}
			return p(name);
		}

		/** userId header, else visitorId; "" for neither, a failure for an unknown id. */
		String who() {
			String id = h("userId").isEmpty() ? h("visitorId") : h("userId");
			if (!id.isEmpty() && !known(id)) {
				throw new Fail(1001, "用户不存在");
			}
			return id;
		}

		String user() {
			String id = who();
			if (id.isEmpty()) {
				throw new Fail(1001, "请先登录");
			}
			return id;
		}
	}

	private boolean known(String id) {
		return users.containsKey(id) || visitors.contains(id);
	}

	private JSONObject member(String id) {
		if (id.isEmpty()) {
			throw new Fail(1001, "请先登录");
		}
		JSONObject u = users.get(id);
		if (u == null) {
			throw new Fail(1001, "用户不存在");
		}
		return u;
	}

	private void handle(HttpExchange ex) throws IOException {
		long t0 = System.currentTimeMillis();
		try {
			Req r = new Req(ex);
			StringBuilder ps = new StringBuilder();
			for (Map.Entry<String, String> e : r.p.entrySet()) {
				String v = e.getValue();
				ps.append(ps.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(v.length() > 60 ? v.substring(0, 60) + "…" : v);
			}
			System.out.println("[backend] " + ex.getRequestMethod() + " " + r.path + " {" + ps + "} userId=" + r.h("userId"));
			Object out;
			try {
				synchronized (this) {
					out = route(r);
				}
			} catch (Fail f) {
				out = new JSONObject().put("status", f.status).put("statuMessage", f.getMessage());
			}
			if (out instanceof JSONObject) {
				JSONObject o = (JSONObject) out;
				o.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t0)));
				o.put("accessTime", System.currentTimeMillis() - t0);
				send(ex, 200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof String) {
				send(ex, 200, "text/html;charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof byte[]) {
				send(ex, 200, r.path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", (byte[]) out);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private Object route(Req r) throws IOException, JSONException {
		switch (r.path) {
		case "/ajax/user/getIndexInfo.ajax":
			return index(r);
		case "/ajax/user/getShareAppInfoAction.ajax": {
			JSONObject app = data.getJSONObject("app");
			return ok(new JSONObject().put("download_url", base + app.getString("downloadUrl")).put("icon", img(app.getString("icon")))
					.put("app_name", app.getString("name")).put("slogan", app.getString("slogan")));
		}
		case "/ajax/user/getAreaPageInfo.ajax": {
			String id = r.h("areaId");
			if (!areas.containsKey(id)) {
				throw new Fail(1002, "栏目不存在");
			}
			return page(r, new JSONObject(), areaPage(id));
		}
		case "/ajax/content/get_variable_area.ajax": {
			JSONArray cvos = new JSONArray();
			for (JSONObject ch : list(data.getJSONArray("channels"))) {
				cvos.put(new JSONObject().put("id", ch.getString("id")).put("channelname", ch.getString("name")).put("areas", areaList(ch)));
			}
			return ok(new JSONObject().put("cvos", cvos));
		}
		case "/ajax/content/content_detail.ajax": {
			JSONObject c = content(r.need("contentId"));
			int i = article(c, r.need("articleId"));
			String who = r.who();
			if (!who.isEmpty()) { // 记录阅读历史
				Map<String, String> h = map(history, who);
				h.remove(c.getString("id"));
				h.put(c.getString("id"), r.p("articleId"));
				set(reads, who).add(c.getString("id") + ":" + r.p("articleId"));
			}
			return ok(new JSONObject().put("html", articlePage(c, i, who)));
		}
		case "/ajax/content/catalog_new.ajax": {
			JSONObject c = content(r.need("contentId"));
			JSONArray list = new JSONArray();
			int floor = 0;
			for (JSONObject a : list(c.getJSONArray("articles"))) {
				floor += a.getInt("floors");
				list.put(new JSONObject().put("id", String.valueOf(list.length() + 1)).put("name", a.getString("name")).put("floorEnd", floor));
			}
			return ok(new JSONObject().put("catalogList", list));
		}
		case "/ajax/content/catalog.ajax":
			return ok(new JSONObject().put("html", catalogPage(content(r.need("contentId")))));
		case "/ajax/content/content_refresh.ajax":
			return ok(new JSONObject().put("isfollow", set(follows, r.user()).contains(content(r.need("contentId")).getString("id"))));
		case "/ajax/content/user_follow.ajax": {
			String who = r.user(), id = content(r.need("contentId")).getString("id"), follow = r.need("follow");
			if ("1".equals(follow)) {
				set(follows, who).add(id);
			} else if ("0".equals(follow)) {
				set(follows, who).remove(id);
			} else {
				throw new Fail(1002, "follow无效");
			}
			return ok(new JSONObject());
		}
		case "/ajax/user/getMyZtPageInfo.ajax": {
			String who = r.user();
			String html = shelfPage(who);
			return page(r, new JSONObject().put("isNew", isNew(who) ? 1 : 0).put("isNewComment", newReplies(who) ? 1 : 0), html);
		}
		case "/ajax/user/getMyReadHistoryInfo.ajax":
			return page(r, new JSONObject(), historyPage(r.user()));
		case "/ajax/user/get_status_update.ajax": {
			String who = r.user();
			return ok(new JSONObject().put("isNew", isNew(who) ? 1 : 0).put("isNewComment", newReplies(who) ? 1 : 0));
		}
		case "/ajax/user/oauthLogin.ajax":
			return login(r);
		case "/ajax/user/oauthShareBindingAction.ajax": {
			JSONObject u = member(r.need("userid"));
			String from = r.need("oauthFrom"), time = r.p("tokenTime");
			u.getJSONObject("bindings").put(from, new JSONObject().put("oauthFrom", Integer.parseInt(from)).put("openId", r.need("openId"))
					.put("token", r.need("token")).put("tokenTime", time.matches("\\d+") ? (Object) Long.valueOf(time) : time)
					.put("nickName", r.p("nickName")));
			return ok(new JSONObject());
		}
		case "/ajax/user/oauthShareUnbundlingAction.ajax":
			if (member(r.need("userid")).getJSONObject("bindings").remove(r.need("oauthFrom")) == null) {
				throw new Fail(1002, "未绑定");
			}
			return ok(new JSONObject());
		case "/ajax/user/comment_add.ajax":
			return comment(r);
		case "/ajax/user/feedback.ajax":
			return record("feedback", r.user(), r.need("content"));
		case "/ajax/user/add_content.ajax":
			return record("contribute", r.user(), r.need("contentUrl"));
		case "/ajax/user/add_bookmark.ajax": {
			String who = r.user();
			article(content(r.need("contentId")), r.need("articleId"));
			return record("bookmark", who, r.p("contentId"), r.p("articleId"), r.p("floor"), r.p("position"));
		}
		case "/ajax/user/update.ajax": {
			JSONObject up = update(r);
			return ok(up == null ? new JSONObject() : new JSONObject().put("update", up));
		}
		case "/ajax/push/getPushInfo.ajax":
			return push(r);
		case "/ajax/push/logPushOpen.ajax": {
			String cust = r.need("custId");
			if (!known(cust)) {
				throw new Fail(1001, "用户不存在");
			}
			return record("pushOpen", cust, r.need("pushGroupTaskId"));
		}
		case "/ajax/user/upload_log.ajax": {
			String who = r.h("userId").isEmpty() ? r.h("visitorId") : r.h("userId");
			for (String log : r.need("logs").split("<br>")) {
				record("log", who, log);
			}
			return ok(new JSONObject());
		}
		case "/share.do":
			return record("share", r.who(), r.need("shareType"), r.need("platform"), r.p("shareData"));
		case MESSAGES:
			return messagesPage(r);
		case COMMENTS:
			return commentsPage(content(r.need("contentId")), "1".equals(r.p("night")));
		case DETAIL: {
			JSONObject c = content(r.need("contentId"));
			return articlePage(c, article(c, r.need("articleId")), r.who());
		}
		case "/template/content/search.vhtml":
			return searchPage(r.p("keyword"), "1".equals(r.p("night")));
		case "/template/content/classify.vhtml":
			return classifyPage(r.p("channelId"), "1".equals(r.p("night")));
		default:
			if (r.path.startsWith("/img/") && r.path.endsWith(".png")) {
				return png(r.path.substring(5, r.path.length() - 4));
			}
			if (r.path.equals(data.getJSONObject("app").getString("downloadUrl"))) { // 升级包（占位）
				JSONObject app = data.getJSONObject("app");
				return zip(new JSONObject().put("README.txt", app.getString("name") + " " + app.getString("versionNo")))
						.getBytes(StandardCharsets.ISO_8859_1);
			}
			return null;
		}
	}

	// ---- answers

	private static JSONObject ok(JSONObject d) throws JSONException {
		return new JSONObject().put("status", 1000).put("statuMessage", "成功").put("data", d);
	}

	/** An answer with the page's md5, leaving the page out when the client's md5 header matches it. */
	private static JSONObject page(Req r, JSONObject d, String html) throws JSONException {
		String md5 = md5(html);
		JSONObject o = ok(d.put("md5", md5));
		return md5.equals(r.h("md5")) ? o : o.put("homepageData", html);
	}

	private JSONObject record(String kind, String... fields) throws JSONException {
		List<String> list = records.get(kind);
		if (list == null) {
			records.put(kind, list = new ArrayList<String>());
		}
		list.add(String.join("|", fields));
		return ok(new JSONObject());
	}

	private JSONObject index(Req r) throws JSONException {
		String visitor = r.h("visitorId");
		if (!visitors.contains(visitor)) { // 分配访客号
			visitor = "v" + (++seq);
			visitors.add(visitor);
		}
		String who = users.containsKey(r.h("userId")) ? r.h("userId") : visitor;
		JSONObject app = data.getJSONObject("app"), cfg = data.getJSONObject("index"), res = data.getJSONObject("resource");
		JSONObject d = new JSONObject().put("schemeId", app.getString("schemeId")).put("loginImage", img(app.getString("loginImage")))
				.put("userid", visitor);
		for (Iterator<String> it = cfg.keys(); it.hasNext();) {
			String k = it.next();
			d.put(k, cfg.get(k));
		}
		JSONObject up = update(r);
		if (up != null) {
			d.put("update", up);
		}
		d.put("resource", new JSONObject().put("resourceVersion", res.getString("version")));
		d.put("isNew", isNew(who) ? "1" : "0").put("isNewComment", newReplies(who) ? "1" : "0");
		JSONArray channels = new JSONArray();
		for (JSONObject ch : list(data.getJSONArray("channels"))) {
			channels.put(new JSONObject().put("id", ch.getString("id")).put("channelname", ch.getString("name")).put("areas", areaList(ch)));
		}
		d.put("channels", channels);
		JSONObject o = page(r, d, areaPage(data.getJSONArray("channels").getJSONObject(0).getJSONArray("areas").getString(0)));
		return res.getString("version").equals(r.h("resourceVersion")) ? o : o.put("resourceData", resourceData);
	}

	private JSONArray areaList(JSONObject channel) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray ids = channel.getJSONArray("areas");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject a = areas.get(ids.getString(i));
			list.put(new JSONObject().put("id", a.getString("id")).put("areaname", a.getString("name"))
					.put("url", base + "/template/content/classify.vhtml").put("imgPath", img("area_" + a.getString("id")))
					.put("isVariable", a.getBoolean("fixed") ? 0 : 1));
		}
		return list;
	}

	/** The version info when the data's version differs from the client's versionNo header. */
	private JSONObject update(Req r) throws JSONException {
		JSONObject app = data.getJSONObject("app");
		if (app.getString("versionNo").equals(r.h("versionNo"))) {
			return null;
		}
		return new JSONObject().put("versionNo", app.getString("versionNo")).put("url", base + app.getString("downloadUrl"))
				.put("updateInformation", app.getString("updateInformation")).put("isForce", app.getInt("isForce"));
	}

	private JSONObject login(Req r) throws JSONException {
		String openId = r.need("openId"), type = r.h("userType");
		if (!type.equals("1") && !type.equals("2")) {
			throw new Fail(1002, "userType无效");
		}
		String id = oauth.get(type + ":" + openId);
		if (id == null) {
			id = "u" + (++seq);
			oauth.put(type + ":" + openId, id);
			users.put(id, new JSONObject().put("id", id).put("nickName", "用户" + id).put("bindings", new JSONObject()));
		}
		JSONObject u = users.get(id).put("figureurl", r.p("figureurl")).put("token", r.p("token")).put("tokenTime", r.p("tokenTime"));
		if (!r.p("nickName").isEmpty()) {
			u.put("nickName", r.p("nickName"));
		}
		JSONArray list = new JSONArray();
		for (Iterator<String> it = u.getJSONObject("bindings").keys(); it.hasNext();) {
			list.put(u.getJSONObject("bindings").getJSONObject(it.next()));
		}
		return ok(new JSONObject().put("userid", id).put("nickName", u.getString("nickName")).put("oauthBindingList", list));
	}

	private JSONObject comment(Req r) throws JSONException {
		JSONObject u = member(r.h("userId"));
		String cid = content(r.need("contentId")).getString("id"), by = r.p("byCommentId");
		JSONObject c = new JSONObject().put("id", ++seq).put("contentId", cid).put("userId", u.getString("id"))
				.put("nick", u.getString("nickName")).put("text", r.need("content"))
				.put("time", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		if (!by.isEmpty()) {
			JSONObject to = null;
			for (JSONObject o : comments) {
				if (String.valueOf(o.getInt("id")).equals(by)) {
					to = o;
				}
			}
			if (to == null) {
				throw new Fail(1002, "评论不存在");
			}
			c.put("by", to.getInt("id")).put("byUserId", to.getString("userId")).put("byNick", to.getString("nick"));
		}
		comments.add(c);
		return ok(new JSONObject().put("commentId", String.valueOf(c.getInt("id"))));
	}

	private JSONObject push(Req r) throws JSONException {
		String cust = r.need("custId");
		if (!known(cust)) {
			throw new Fail(1001, "用户不存在");
		}
		List<String> all = new ArrayList<String>(), group = new ArrayList<String>();
		for (JSONObject p : list(data.getJSONArray("pushes"))) {
			if (delivered.add(cust + "|" + p.getString("taskId"))) {
				String url = p.getString("url").startsWith("/") ? base + p.getString("url") : p.getString("url");
				all.add(message(p.getInt("type"), p.getString("title"), p.getString("text"), url, p.getString("contentId"),
						p.getString("articleId"), p.getString("taskId")));
			}
		}
		for (String cid : set(follows, cust)) { // 追帖更新
			String a = firstUnread(cust, cid);
			if (a != null && delivered.add(cust + "|g" + cid + "_" + a)) {
				group.add(message(3, "更新提醒", "《" + contents.get(cid).getString("title") + "》有新内容", "X", cid, a, "g" + cid + "_" + a));
			}
		}
		String reply = "";
		List<JSONObject> replies = replies(cust, repliesPushed.containsKey(cust) ? repliesPushed.get(cust) : 0);
		if (!replies.isEmpty()) { // 评论回复
			JSONObject last = replies.get(replies.size() - 1);
			repliesPushed.put(cust, last.getInt("id"));
			reply = message(2, "新回复", replies.size() == 1 ? last.getString("nick") + "回复了你：" + last.getString("text")
					: "你有" + replies.size() + "条新回复", "X", last.getString("contentId"), "1", "X");
		}
		return ok(new JSONObject().put("pushAllInfo", String.join("@", all)).put("pushGroupInfo", String.join("@", group))
				.put("pushCommentInfo", reply));
	}

	private static String message(int type, String... fields) {
		StringBuilder s = new StringBuilder().append(type);
		for (String f : fields) {
			s.append(';').append(f.isEmpty() ? "X" : f.replace(';', '；').replace('@', '＠'));
		}
		return s.toString();
	}

	// ---- state queries

	private static Set<String> set(Map<String, Set<String>> m, String id) {
		Set<String> s = m.get(id);
		if (s == null) {
			m.put(id, s = new LinkedHashSet<String>());
		}
		return s;
	}

	private static <V> Map<String, V> map(Map<String, Map<String, V>> m, String id) {
		Map<String, V> s = m.get(id);
		if (s == null) {
			m.put(id, s = new LinkedHashMap<String, V>());
		}
		return s;
	}

	private String firstUnread(String who, String cid) throws JSONException {
		JSONArray arts = contents.get(cid).getJSONArray("articles");
		for (int i = 1; i <= arts.length(); i++) {
			if (!set(reads, who).contains(cid + ":" + i)) {
				return String.valueOf(i);
			}
		}
		return null;
	}

	private int unread(String who, String cid) throws JSONException {
		int n = 0;
		for (int i = 1; i <= contents.get(cid).getJSONArray("articles").length(); i++) {
			n += set(reads, who).contains(cid + ":" + i) ? 0 : 1;
		}
		return n;
	}

	/** A followed content has more unread articles than the shelf page last showed. */
	private boolean isNew(String who) throws JSONException {
		for (String cid : set(follows, who)) {
			Integer seen = map(shelfSeen, who).get(cid);
			if (unread(who, cid) > (seen == null ? 0 : seen)) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> replies(String who, int after) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : comments) {
			if (who.equals(c.optString("byUserId")) && c.getInt("id") > after) {
				list.add(c);
			}
		}
		return list;
	}

	/** Replies to the user's comments since the user last opened the messages page. */
	private boolean newReplies(String who) throws JSONException {
		return !replies(who, messagesSeen.containsKey(who) ? messagesSeen.get(who) : 0).isEmpty();
	}

	private JSONObject content(String id) throws JSONException {
		JSONObject c = contents.get(id);
		if (c == null) {
			throw new Fail(1002, "帖子不存在");
		}
		return c;
	}

	/** The article's index; article ids are positions from 1. */
	private static int article(JSONObject c, String id) throws JSONException {
		int i = id.matches("\\d{1,4}") ? Integer.parseInt(id) - 1 : -1;
		if (i < 0 || i >= c.getJSONArray("articles").length()) {
			throw new Fail(1002, "文章不存在");
		}
		return i;
	}

	private static List<JSONObject> list(JSONArray arr) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++) {
			list.add(arr.getJSONObject(i));
		}
		return list;
	}

	// ---- pages

	private static final String CSS = "body{margin:0;padding:12px;font:17px/1.6 sans-serif;color:#222;background:#fff}"
			+ ".night{color:#777;background:#1b1b1b}h1{font-size:1.3em;margin:.3em 0}h2{font-size:1.1em}"
			+ ".item{display:flex;padding:10px 0;border-bottom:1px solid #ddd;color:inherit;text-decoration:none}"
			+ ".night .item{border-color:#333}.item img{width:80px;height:60px;margin-right:10px;flex:none}"
			+ ".sub{color:#999;font-size:.8em}.btn{color:#08a3e0;margin-left:8px}.noimg img{display:none}.fs{padding-top:4px}"
			+ "#pic{display:none;position:fixed;left:0;top:0;right:0;bottom:0;background:#000}#pic img{width:100%;margin-top:30%}"
			+ ".art img{max-width:100%}";

	private static final String JS = "function setNightModel(n){document.body.classList.toggle('night',n==1);}"
			+ "function call(t,f,o){Android.LLReadJSFunction(t,f,typeof o=='string'?o:JSON.stringify(o));}";

	private static final String ARTICLE_JS = "var cur=P.articleId,next=P.next,busy=false,ended=false;"
			+ "function setFullScreen(n){document.body.classList.toggle('fs',n==1);}"
			+ "function setFS(s){document.body.style.fontSize=(17+2*s)+'px';}"
			+ "function fnRecord(id){try{localStorage.setItem('rec_'+P.contentId,JSON.stringify({id:id,articleId:cur,y:window.scrollY}));}catch(e){}}"
			+ "function fnShare(){call('4','showShare',{title:P.title,content:P.summary,imgPath:P.img,url:P.shareUrl});}"
			+ "function getCurArtId(){call('15','detailInfo',{articleId:cur,isUpdate:1});}"
			+ "function goCommentsPage(){call('1','openNewPage',{type:2,url:P.commentsUrl,title:P.title,isScroll:1});}"
			+ "function pic(i){var d=document.getElementById('pic');d.innerHTML='<img src=\"'+i.src+'\"><p class=\"btn\" onclick=\"event.stopPropagation();"
			+ "call(\\'14\\',\\'saveImage\\',{imgUrl:\\''+i.src+'\\',callback:\\'fnSaved\\'})\">保存图片</p>';d.style.display='block';"
			+ "call('7','disableSliding',{disabled:true});}"
			+ "function _picRemove(){var d=document.getElementById('pic');if(d.style.display=='block'){d.style.display='none';"
			+ "call('7','disableSliding',{disabled:false});}}"
			+ "function fnSaved(n){call('3','showMessage',{msg:n==1?'已保存':'保存失败'});}"
			+ "function fnSetting(s){var o=JSON.parse(s);setNightModel(o.nightModel?1:0);document.body.classList.toggle('noimg',!!o.noImage);}"
			+ "function fnAppend(h){var d=document.createElement('div');d.innerHTML=decodeURIComponent(h);var a=d.querySelector('.art');busy=false;"
			+ "if(a){document.getElementById('arts').appendChild(a);cur=a.getAttribute('data-id');next=a.getAttribute('data-next');}}"
			+ "function more(){if(busy||window.innerHeight+window.scrollY<document.body.offsetHeight-60)return;"
			+ "if(next){busy=true;call('18','loadContent',{articleId:next,callback:'fnAppend'});}"
			+ "else if(!ended){ended=true;call('19','noMoreContent',{});}}"
			+ "window.addEventListener('scroll',more);document.addEventListener('touchend',more);"
			+ "window.onload=function(){call('15','detailInfo',{articleId:cur,isUpdate:0,isFollow:P.isFollow,callback:'fnSetting'});"
			+ "try{var r=JSON.parse(localStorage.getItem('rec_'+P.contentId));if(r&&r.articleId==cur)window.scrollTo(0,r.y);}catch(e){}};";

	private static final String COMMENTS_JS = "function fnWriteComments(){if(C)call('8','writeComment',C);"
			+ "else call('3','showMessage',{msg:'还没有可以回复的评论'});}"
			+ "function fnCommentDone(s){var o=JSON.parse(s),d=document.createElement('div'),l=document.getElementById('list');"
			+ "d.className='item';d.textContent=o.nickName+'：'+o.content;l.insertBefore(d,l.firstChild);"
			+ "var n=document.getElementById('none');if(n)n.style.display='none';}";

	private static String page(String title, boolean night, String body, String js) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
				+ esc(title) + "</title><style>" + CSS + "</style></head><body" + (night ? " class=\"night\"" : "") + ">" + body
				+ "<script>" + JS + js + "</script></body></html>";
	}

	/** An element that calls the bridge with its JSON attribute, e.g. a content link. */
	private static String bridge(String tag, String type, String fn, JSONObject p, String inner) {
		return "<" + tag + (tag.equals("a") ? " class=\"item\"" : " class=\"btn\"") + " data-p='" + p.toString().replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;")
				+ "' onclick=\"Android.LLReadJSFunction('" + type + "','" + fn + "',this.getAttribute('data-p'))\">" + inner + "</" + tag + ">";
	}

	private String link(String cid, String aid, String sub) throws JSONException {
		JSONObject c = contents.get(cid);
		return bridge("a", "1", "openNewPage", new JSONObject().put("type", 0).put("contentId", cid).put("articleId", aid),
				"<img src=\"" + img("c" + cid) + "\"><div><b>" + esc(c.getString("title")) + "</b><div class=\"sub\">" + esc(sub) + "</div></div>");
	}

	private String areaPage(String id) throws JSONException {
		JSONObject a = areas.get(id);
		String classify = base + "/template/content/classify.vhtml";
		StringBuilder b = new StringBuilder(bridge("a", "1", "openNewPage", new JSONObject().put("type", 2).put("url", classify).put("title", "发现"),
				"<img src=\"" + img("banner_" + id) + "\"><div><b>发现好帖</b><div class=\"sub\">按频道浏览全部帖子</div></div>"));
		for (JSONObject c : list(contentsOf(a))) {
			b.append(link(c.getString("id"), "1", c.getString("author") + " · " + c.getString("summary")));
		}
		b.append(bridge("span", "1", "openNewPage", new JSONObject().put("type", 3), "搜索"))
				.append(bridge("span", "1", "openNewPage", new JSONObject().put("type", 1).put("url", classify).put("title", "分类"), "分类"));
		return page(a.getString("name"), false, b.toString(), "");
	}

	private JSONArray contentsOf(JSONObject area) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray ids = area.getJSONArray("contents");
		for (int i = 0; i < ids.length(); i++) {
			list.put(contents.get(ids.getString(i)));
		}
		return list;
	}

	private String articlePage(JSONObject c, int i, String who) throws JSONException {
		String cid = c.getString("id"), title = c.getString("title");
		JSONArray arts = c.getJSONArray("articles");
		int floors = 0;
		for (JSONObject a : list(arts)) {
			floors += a.getInt("floors");
		}
		JSONObject p = new JSONObject().put("contentId", cid).put("articleId", String.valueOf(i + 1))
				.put("next", i + 1 < arts.length() ? String.valueOf(i + 2) : "").put("isFollow", !who.isEmpty() && set(follows, who).contains(cid))
				.put("title", title).put("summary", c.getString("summary")).put("img", img("c" + cid))
				.put("shareUrl", base + DETAIL + "?contentId=" + cid + "&articleId=" + (i + 1)).put("commentsUrl", base + COMMENTS + "?contentId=" + cid);
		StringBuilder b = new StringBuilder("<h1>").append(esc(title)).append("</h1><div class=\"sub\">").append(esc(c.getString("author")))
				.append(" · 共").append(floors).append("楼</div><div id=\"arts\"><div class=\"art\" data-id=\"").append(i + 1)
				.append("\" data-next=\"").append(p.getString("next")).append("\"><h2>").append(esc(arts.getJSONObject(i).getString("name")))
				.append("</h2>");
		if (i == 0) {
			b.append("<img src=\"").append(img("c" + cid)).append("\" onclick=\"pic(this)\">");
		}
		for (int k = 0; k < arts.getJSONObject(i).getJSONArray("text").length(); k++) {
			b.append("<p>").append(esc(arts.getJSONObject(i).getJSONArray("text").getString(k))).append("</p>");
		}
		b.append("</div></div><div id=\"pic\" onclick=\"_picRemove()\"></div>");
		return page(title, false, b.toString(), "var P=" + p.toString().replace("</", "<\\/") + ";" + ARTICLE_JS);
	}

	private String catalogPage(JSONObject c) throws JSONException {
		StringBuilder b = new StringBuilder("<h1>").append(esc(c.getString("title"))).append("</h1>");
		int floor = 0, i = 0;
		for (JSONObject a : list(c.getJSONArray("articles"))) {
			String range = (floor + 1) + "-" + (floor += a.getInt("floors")) + "楼";
			b.append(bridge("a", "1", "openNewPage", new JSONObject().put("type", 0).put("contentId", c.getString("id")).put("articleId", String.valueOf(++i)),
					"<div><b>" + esc(a.getString("name")) + "</b><div class=\"sub\">" + range + "</div></div>"));
		}
		return page(c.getString("title"), false, b.toString(), "");
	}

	private String shelfPage(String who) throws JSONException {
		StringBuilder b = new StringBuilder();
		Map<String, Integer> seen = map(shelfSeen, who);
		List<String> ids = new ArrayList<String>(set(follows, who));
		Collections.reverse(ids);
		for (String cid : ids) {
			int n = unread(who, cid);
			seen.put(cid, n);
			String a = firstUnread(who, cid);
			b.append(link(cid, a == null ? String.valueOf(contents.get(cid).getJSONArray("articles").length()) : a, n > 0 ? n + "篇未读" : "已读完"));
		}
		return page("我的追帖", false, b.length() == 0 ? "<p class=\"sub\">还没有追帖，在阅读页点 Mark 追帖吧</p>" : b.toString(), "");
	}

	private String historyPage(String who) throws JSONException {
		StringBuilder b = new StringBuilder();
		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(map(history, who).entrySet());
		Collections.reverse(list);
		for (Map.Entry<String, String> e : list) {
			String name = contents.get(e.getKey()).getJSONArray("articles").getJSONObject(Integer.parseInt(e.getValue()) - 1).getString("name");
			b.append(link(e.getKey(), e.getValue(), "读到：" + name));
		}
		return page("浏览历史", false, b.length() == 0 ? "<p class=\"sub\">暂无浏览记录</p>" : b.toString(), "");
	}

	/** The writeComment parameters for a new comment on c, or a reply to comment to. */
	private JSONObject write(JSONObject c, JSONObject to) throws JSONException {
		String cid = c.getString("id");
		JSONObject p = new JSONObject().put("contentId", cid).put("title", c.getString("title")).put("imgPath", img("c" + cid))
				.put("wapUrl", base + DETAIL + "?contentId=" + cid + "&articleId=1").put("callback", "fnCommentDone");
		return to == null ? p : p.put("byCommentId", String.valueOf(to.getInt("id"))).put("byUserId", to.getString("userId"))
				.put("byCustName", to.getString("nick"));
	}

	private String commentItem(JSONObject c, String head) throws JSONException {
		return "<div class=\"item\"><div><b>" + esc(c.getString("nick")) + "</b> <span class=\"sub\">" + c.getString("time") + " " + esc(head)
				+ "</span><div>" + (c.has("byNick") ? "回复@" + esc(c.getString("byNick")) + "：" : "") + esc(c.getString("text")) + "</div>"
				+ bridge("span", "8", "writeComment", write(contents.get(c.getString("contentId")), c), "回复") + "</div></div>";
	}

	private String commentsPage(JSONObject c, boolean night) throws JSONException {
		StringBuilder b = new StringBuilder("<h1>").append(esc(c.getString("title"))).append("</h1><div id=\"list\">");
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).getString("contentId").equals(c.getString("id"))) {
				b.append(commentItem(comments.get(i), ""));
			}
		}
		b.append("</div><p id=\"none\" class=\"sub\"").append(b.toString().endsWith("\"list\">") ? "" : " style=\"display:none\"").append(">还没有评论，快来抢沙发</p>");
		return page(c.getString("title"), night, b.toString(), "var C=" + write(c, null).toString().replace("</", "<\\/") + ";" + COMMENTS_JS);
	}

	private String messagesPage(Req r) throws JSONException {
		boolean night = "1".equals(r.p("night"));
		JSONObject u = users.get(r.h("userId"));
		if (u == null) {
			return page("消息", night, "<p class=\"sub\">登录后查看评论和回复</p><span class=\"btn\" onclick=\"call('11','goLogin','')\">去登录</span>"
					+ "<span class=\"btn\" onclick=\"call('13','refresh','')\">刷新</span>",
					"var C=null;" + COMMENTS_JS);
		}
		String me = u.getString("id");
		messagesSeen.put(me, seq);
		StringBuilder b = new StringBuilder("<h2>回复我的</h2><div id=\"list\">");
		List<JSONObject> replies = replies(me, 0);
		for (int i = replies.size() - 1; i >= 0; i--) {
			b.append(commentItem(replies.get(i), "《" + contents.get(replies.get(i).getString("contentId")).getString("title") + "》"));
		}
		b.append(replies.isEmpty() ? "<p id=\"none\" class=\"sub\">还没有回复</p>" : "").append("</div><h2>我的评论</h2>");
		for (int i = comments.size() - 1; i >= 0; i--) {
			JSONObject c = comments.get(i), ct = contents.get(c.getString("contentId"));
			if (c.getString("userId").equals(me)) {
				b.append(bridge("a", "1", "openNewPage", new JSONObject().put("type", 2).put("title", ct.getString("title"))
						.put("url", base + COMMENTS + "?contentId=" + ct.getString("id")), "<div><b>" + esc(ct.getString("title"))
						+ "</b><div class=\"sub\">" + c.getString("time") + "</div><div>" + esc(c.getString("text")) + "</div></div>"));
			}
		}
		JSONObject last = replies.isEmpty() ? null : replies.get(replies.size() - 1);
		String c = last == null ? "null" : write(contents.get(last.getString("contentId")), last).toString().replace("</", "<\\/");
		return page("消息", night, b.toString(), "var C=" + c + ";" + COMMENTS_JS);
	}

	private String searchPage(String keyword, boolean night) throws JSONException {
		StringBuilder b = new StringBuilder();
		if (keyword.isEmpty()) {
			b.append("<p class=\"sub\">输入标题或作者，搜索你想追的帖子</p>");
		} else {
			for (JSONObject c : contents.values()) {
				if (c.getString("title").toLowerCase().contains(keyword.toLowerCase()) || c.getString("author").contains(keyword)) {
					b.append(link(c.getString("id"), "1", c.getString("author") + " · " + c.getString("summary")));
				}
			}
			if (b.length() == 0) {
				b.append("<p class=\"sub\">没有找到“").append(esc(keyword)).append("”相关的帖子</p>");
			}
		}
		return page("搜索", night, b.toString(), "");
	}

	private String classifyPage(String channel, boolean night) throws JSONException {
		StringBuilder b = new StringBuilder();
		for (JSONObject ch : list(data.getJSONArray("channels"))) { // 频道横幅，打开只含该频道的页面
			b.append(bridge("span", "1", "openNewPage", new JSONObject().put("type", 2).put("title", ch.getString("name"))
					.put("url", base + "/template/content/classify.vhtml?channelId=" + ch.getString("id")), ch.getString("name")));
		}
		for (JSONObject ch : list(data.getJSONArray("channels"))) {
			if (!channel.isEmpty() && !channel.equals(ch.getString("id"))) {
				continue;
			}
			b.append("<h1>").append(esc(ch.getString("name"))).append("</h1>");
			for (int i = 0; i < ch.getJSONArray("areas").length(); i++) {
				JSONObject a = areas.get(ch.getJSONArray("areas").getString(i));
				b.append("<h2>").append(esc(a.getString("name"))).append("</h2>");
				for (JSONObject c : list(contentsOf(a))) {
					b.append(link(c.getString("id"), "1", c.getString("author")));
				}
			}
		}
		return page("发现", night, b.toString(), "");
	}

	// ---- helpers

	private String img(String name) {
		return base + "/img/" + name + ".png";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			into.put(decode(i < 0 ? kv : kv.substring(0, i)), decode(i < 0 ? "" : kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) { // a raw '%' stays as sent
			return s;
		}
	}

	/** The resource folder zipped in memory, its bytes as ISO-8859-1 chars. */
	private static String zip(JSONObject files) throws IOException, JSONException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (Iterator<String> it = files.keys(); it.hasNext();) {
			String name = it.next();
			zip.putNextEntry(new ZipEntry(name));
			zip.write(files.getString(name).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		zip.close();
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/** A plain one-colour PNG; the login image is screen sized. */
	private static byte[] png(String name) throws IOException {
		int w = name.startsWith("login") ? 360 : 160, h = name.startsWith("login") ? 640 : 120, rgb = 0x808080 | (name.hashCode() & 0x7f7f7f);
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + 3 * w);
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream ih = new DataOutputStream(ihdr);
		ih.writeInt(w);
		ih.writeInt(h);
		ih.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] b) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(b);
		o.writeInt(b.length);
		o.writeBytes(type);
		o.write(b);
		o.writeInt((int) crc.getValue());
	}
}
