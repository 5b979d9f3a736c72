// Stands in for the school's server, which can't be had: its web API (form POST or GET query in, JSON out).
package schoolserver;

import static schoolserver.SchoolServer.esc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtelor.android.project.readKids.constant.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's web calls by path. handle merges the URL query with a form or multipart body
 * into one field map. It then runs route under the store's lock, so each call reads and changes
 * the shared state alone, and turns the result into JSON, an HTML page, raw bytes or a 404.
 */
final class WebApi implements HttpHandler {
	/** The profile fields of an account: name, title, maximum length. */
	private static final String[][] FIELDS = { { "name", "姓名", "20" }, { "mobile", "手机", "11" }, { "signature", "个性签名", "30" } };

	private final SchoolServer server;
	private final Store store;
	private final SecureRandom random = new SecureRandom();

	WebApi(SchoolServer server) {
		this.server = server;
		this.store = server.store;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new LinkedHashMap<>();
			form(x.getRequestURI().getRawQuery(), p);
			byte[] body = x.getRequestBody().readAllBytes();
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/"))
				multipart(body, type, p, files);
			else
				form(new String(body, StandardCharsets.UTF_8), p);
			Object r;
			synchronized (store) {
				r = route(x.getRequestURI().getPath().substring(1), p, files);
			}
			if (r == null)
				reply(x, 404, "text/plain", new byte[0]);
			else if (r instanceof byte[])
				reply(x, 200, "application/octet-stream", (byte[]) r);
			else if (r instanceof String)
				reply(x, 200, "text/html; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
			else
				reply(x, 200, "application/json; charset=utf-8", new Gson().toJson(r).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			SchoolServer.log(x.getRequestURI() + ": " + e);
			reply(x, 500, "text/plain", new byte[0]);
		}
	}

	/** A JSON-able reply, an HTML page (String), a file (byte[]), or null for 404. */
	private Object route(String path, Map<String, String> p, Map<String, byte[]> files) {
		// Paths match exactly and the HTTP method is ignored, so a GET query and a POST form reach
		// the same case.
		switch (path) {
		case "userManageAction!checkAccount":
			return checkAccount(p.get("loginname"), p.get("password"));
		case "userManageAction!getCaptchaByMobileNum":
			String mobile = p.getOrDefault("MobileNum", "");
			if (!mobile.matches("1\\d{10}"))
				return fail("请输入正确的手机号");
			// The captcha is only logged and never sent by SMS; tests read it back through
			// SchoolServer.captchaFor.
			String captcha = String.format("%04d", random.nextInt(10000));
			store.captchas.put(mobile, captcha);
			SchoolServer.log("SMS to " + mobile + ": 验证码 " + captcha);
			return ok("验证码已发送", null);
		case "userManageAction!registerByMobile":
			return register(JsonParser.parseString(p.getOrDefault("registerInfoJson", "{}")).getAsJsonObject());
		case "selectOrganizationListAction!selectMemberList":
			// Every field sent is ignored: all class nodes are listed, and membercount counts each
			// child node of the class.
			List<Object> classes = new ArrayList<>();
			for (Store.Node n : store.nodes) {
				if ("class".equals(n.type))
					classes.add(map("orgid", "" + n.id, "orgname", n.name, "membercount", "" + store.children(n.id).size()));
			}
			return ok("", map("memberList", classes));
		case "sendMessage":
			return sendMessage(p);
		case "upload":
			// Every file part is kept in memory only, at the path downloadPath gives, so download/
			// serves it while the server runs; other form fields are ignored.
			for (Map.Entry<String, byte[]> f : files.entrySet())
				store.files.put(downloadPath(f.getKey()), f.getValue());
			return map("result", files.isEmpty() ? "FAIL" : "OK");
		case "userManageAction!updateUserPrivacy":
			JsonObject privacy = JsonParser.parseString(p.getOrDefault("privacyJson", "{}")).getAsJsonObject();
			Store.Account a = store.accounts.get(Store.name(string(privacy, "jid")));
			if (a == null)
				return fail("用户不存在");
			a.privacy = string(privacy, "privacy");
			return ok("设置成功", null);
		case "userManageAction!updateInfoFromMobile":
			return updateInfo(JsonParser.parseString(p.getOrDefault("updateInfoJson", "{}")).getAsJsonObject());
		case "userManageAction!getUserInfo":
			Store.Account u = store.accounts.get(Store.name(p.get("jid")));
			if (u == null)
				return fail("用户不存在");
			List<Object> fields = new ArrayList<>();
			for (String[] f : FIELDS)
				fields.add(map("fieldName", f[0], "title", f[1], "fieldValue", u.info.getOrDefault(f[0], ""), "maxlength", Integer.parseInt(f[2])));
			return ok("", map("UserFieldList", fields));
		case "trendsAction!trendsList":
			return page(store.trends, "trend/", p, true);
		case "boardsAction!boardsList":
			return page(store.boards, "board/", p, false);
		case "noticeAction!sendNotice":
			return sendNotice(p);
		case "noticeAction!readNotice":
		case "noticeAction!replyNotice":
			Store.Notice n = store.notices.get(p.getOrDefault("id", ""));
			String reader = Store.name(p.get("jid"));
			if (n == null || !n.receivers.contains(reader))
				return fail("通知不存在");
			server.deliverNotice(Store.jid(reader), n.sender, SchoolServer.attributes("kind", path.endsWith("readNotice") ? "read" : "reply",
					"id", p.get("id"), "time", Store.stamp(), "yne", p.getOrDefault("yne", "")), p.getOrDefault("content", ""));
			return ok("", null);
		case "helpAction!help":
			return html("注册帮助", "输入手机号，获取短信验证码；邀请码是孩子所在班级的编号，请向老师索取。");
		default:
			if (path.startsWith("download/"))
				return store.files.get(path.substring("download/".length()));
			if (path.startsWith("avatar/") && path.endsWith("_thumb.jpg"))
				return store.avatars.get(path.substring("avatar/".length(), path.length() - "_thumb.jpg".length()));
			for (Store.Item i : path.startsWith("trend/") ? store.trends : path.startsWith("board/") ? store.boards : new ArrayList<Store.Item>()) {
				if (path.endsWith("/" + i.id))
					return html(i.title, i.content);
			}
			return null;
		}
	}

	private Object checkAccount(String name, String password) {
		Store.Account a = name == null ? null : store.accounts.get(name);
		if (a == null || !a.password.equals(password))
			return fail("用户名或密码错误");
		String base = server.base;
		// These are fixed values whatever the account: the chat server is always loopback,
		// userStatus is always 1, and the FTP and crowd fields are empty.
		return ok("", map("ByTalkLoginResult", map("jid", Store.jid(name), "icag", a.icag, "icsn", a.icsn, "otv", "" + store.treeVersion,
				"chatServerIP", "127.0.0.1", "chatServerDomain", Store.DOMAIN, "chatServerPort", "" + server.xmppPort, "loginid", name,
				"userStatus", "1", "privacy", a.privacy, "avataruploadurl", base + "avatarUpload", "avatardownloadurl", base + "avatar/",
				"uploadurl", base + "upload", "downloadurl", base + "download/", "ftpServerIP", "", "ftpServerPort", "", "ftpUserName", "",
				"ftpPassword", "", "bytalkcrowdid", "", "icantalk", a.icantalk)));
	}

	/** Checks the captcha sent to the number; the invite code is a class's node id, where the new parent is put. */
	private Object register(JsonObject r) {
		String account = string(r, "account"), nickname = string(r, "nickname");
		String captcha = store.captchas.get(account);
		if (captcha == null || !captcha.equals(string(r, "captcha")))
			return fail("验证码错误");
		if (store.accounts.containsKey(account))
			return fail("该手机号已注册");
		Store.Node room = null;
		for (Store.Node n : store.nodes) {
			if ("class".equals(n.type) && string(r, "invitecode").equals("" + n.id))
				room = n;
		}
		if (room == null)
			return fail("邀请码无效");
		Store.Account a = new Store.Account();
		a.password = String.format("%06d", random.nextInt(1000000));
		a.icsn = a.icag = "0";
		a.info = new HashMap<>(Map.of("name", nickname.isEmpty() ? account : nickname, "mobile", account, "signature", ""));
		store.accounts.put(account, a);
		Store.Node n = new Store.Node();
		for (Store.Node o : store.nodes)
			n.id = Math.max(n.id, o.id + 1);
		n.parent = room.id;
		n.account = account;
		store.nodes.add(n);
		store.treeVersion++;
		store.captchas.remove(account);
		return ok("注册成功，您的密码是" + a.password, map("loginUserModel", map("account", account, "pwd", a.password)));
	}

	/** Gives the message its msgid and time and delivers it to the receiver, or to every group member but the sender. */
	Object sendMessage(Map<String, String> p) {
		String sender = Store.name(p.get("sender")), receiver = p.getOrDefault("receiver", "");
		if (sender == null || !store.accounts.containsKey(sender))
			return fail("发送者不存在");
		boolean toGroup = "2".equals(p.get("messagetype"));
		List<String> to = new ArrayList<>();
		if (toGroup) {
			Store.Group g = store.group(receiver);
			if (g == null)
				return fail("群组不存在");
			to.addAll(g.members);
			to.remove(sender);
			receiver = g.id + "@group." + Store.DOMAIN;
		} else {
			if (!store.accounts.containsKey(Store.name(receiver)))
				return fail("接收者不存在");
			to.add(Store.name(receiver));
			receiver = Store.jid(Store.name(receiver));
		}
		String type = p.getOrDefault("type", "0");
		String msgid = "98".equals(type) ? p.get("msgid") : UUID.randomUUID().toString();
		String time = Store.stamp();
		Map<String, String> m = new LinkedHashMap<>(p);
		m.put("msgid", msgid);
		m.put("sendertime", time);
		store.messages.add(m);
		StringBuilder ext = new StringBuilder("<msg xmlns=\"chatserver:message\"");
		for (String k : new String[] { "sender", "nickname", "groupname", "receiver", "messagetype", "msgid", "sendertime", "type", "width",
				"height", "length", "filename", "longitude", "latitude" }) {
			String v = k.equals("sender") ? Store.jid(sender) : k.equals("receiver") ? receiver : m.get(k);
			ext.append(' ').append(k).append("=\"").append(esc(v)).append('"');
		}
		ext.append("/>");
		for (String account : to) {
			server.deliver(account, "<message type=\"chat\" id=\"" + esc(msgid) + "\" from=\"" + (toGroup ? receiver : Store.jid(sender))
					+ "\" to=\"" + Store.jid(account) + "\"><body>" + esc(p.get("body")) + "</body>" + ext + "</message>");
		}
		return ok("", map("msgid", msgid, "sendertime", time));
	}

	/** Gives the notice its id and time and delivers it to each receiver (never back to the sender). */
	private Object sendNotice(Map<String, String> p) {
		Store.Notice n = new Store.Notice();
		n.sender = Store.name(p.get("sender"));
		if (n.sender == null || !store.accounts.containsKey(n.sender))
			return fail("发送者不存在");
		n.receivers = new ArrayList<>();
		for (String jid : p.getOrDefault("receivers", "").split(",")) {
			String a = Store.name(jid.trim());
			if (store.accounts.containsKey(a) && !a.equals(n.sender) && !n.receivers.contains(a))
				n.receivers.add(a);
		}
		if (n.receivers.isEmpty())
			return fail("请选择接收人");
		String id = "" + ++store.lastNoticeId, time = Store.stamp();
		store.notices.put(id, n);
		String attributes = SchoolServer.attributes("kind", "notice", "id", id, "time", time, "rcvcount", "" + n.receivers.size());
		for (String k : new String[] { "nickname", "toname", "mime", "resPath", "resWidth", "resHeight", "resDuration", "needreply" })
			attributes += SchoolServer.attributes(k, p.getOrDefault(k, ""));
		for (String account : n.receivers)
			server.deliverNotice(Store.jid(n.sender), account, attributes, p.getOrDefault("body", ""));
		return ok("", map("id", id, "time", time));
	}

	private Object updateInfo(JsonObject r) {
		Store.Account a = store.accounts.get(string(r, "account"));
		if (a == null)
			return fail("用户不存在");
		for (String key : r.keySet()) {
			if (!key.equals("account") && Arrays.stream(FIELDS).noneMatch(f -> f[0].equals(key)))
				return fail("无法修改该项");
		}
		for (String[] f : FIELDS) {
			if (r.has(f[0]))
				a.info.put(f[0], string(r, f[0]));
		}
		return ok("修改成功", null);
	}

	/** One page (Constant.COUNTS_PER_PAGE items) after the given baseindex; cityindex is handed back as it came. */
	private Object page(List<Store.Item> items, String urlPath, Map<String, String> p, boolean trends) {
		int from = Math.min(number(p.get("baseindex")), items.size()), to = Math.min(from + Constant.COUNTS_PER_PAGE, items.size());
		List<Object> list = new ArrayList<>();
		for (int i = from; i < to; i++) {
			Store.Item it = items.get(i);
			String url = server.base + urlPath + it.id;
			list.add(trends ? map("trendsno", it.id, "icon", "", "title", it.title, "content", it.content, "datetime", it.datetime, "url", url)
					: map("id", it.id, "deleteflag", "0", "listorder", i, "icon", "", "title", it.title, "updatetime", it.datetime, "url", url));
		}
		return ok("", trends ? map("baseindex", to, "cityindex", number(p.get("cityindex")), "trendslist", list)
				: map("baseindex", to, "DataList", list));
	}

	/** Where an upload is served: name[0..8) / name[after last '_' .. first '.'] / name, as the app builds it. */
	static String downloadPath(String name) {
		int underscore = name.lastIndexOf('_') + 1, dot = name.indexOf('.');
		return name.length() < 8 || dot < underscore ? name : name.substring(0, 8) + "/" + name.substring(underscore, dot) + "/" + name;
	}

	private static String html(String title, String text) {
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1><p>"
				+ esc(text) + "</p></body></html>";
	}

	private static int number(String s) {
		try {
			return Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String string(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(String message, Object resultData) {
		Map<String, Object> m = map("status", "true", "message", message);
		if (resultData != null)
			m.put("resultData", resultData);
		return m;
	}

	private static Map<String, Object> fail(String message) {
		return map("status", "false", "message", message);
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Fields to p, file parts (by their file names) to files. */
	private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = indexOf(body, boundary, 0), next; i >= 0 && body.length > i + boundary.length + 1 && body[i + boundary.length] != '-'; i = next) {
			int start = i + boundary.length + 2;
			next = indexOf(body, boundary, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head < 0)
				return;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
			String name = attribute(headers, "name"), file = attribute(headers, "filename");
			if (file != null)
				files.put(file, data);
			else if (name != null)
				p.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	private static void reply(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}
}
