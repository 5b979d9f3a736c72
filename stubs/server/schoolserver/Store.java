// Stands in for the school's server, which can't be had: its state, in memory, seeded from seed.json beside it.
package schoolserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
	static final String DOMAIN = "chatserver.example";

	static class Account {
		String password, icsn, icag, privacy = "0", icantalk = "1";
		Map<String, String> info; // the profile fields: name, mobile, signature
	}

	static class Node {
		int id, parent;
		String name, type, account; // a person's node names an account; a class or office has a type
	}

	static class Group {
		String id, name, owner;
		List<String> members;
	}

	static class Item {
		String id, title, content, datetime;
	}

	static class Notice {
		String sender;
		List<String> receivers;
	}

	String treeName;
	int treeVersion;
	Map<String, Account> accounts;
	List<Node> nodes;
	List<Group> groups;
	List<Item> trends, boards;
	List<Map<String, String>> chats; // messages waiting at the start, in the sendMessage form's fields

	transient Map<String, List<String>> offline = new HashMap<>(); // account -> stanzas waiting
	transient List<Map<String, String>> messages = new ArrayList<>();
	transient Map<String, String> captchas = new HashMap<>(); // mobile number -> captcha
	transient Map<String, byte[]> files = new HashMap<>(), avatars = new HashMap<>();
	transient Map<String, List<String>> receipts = new HashMap<>(); // board id -> accounts
	transient Map<String, Notice> notices = new HashMap<>(); // notice id -> its sender and receivers
	transient int lastNoticeId; // notices and office notices share the ids

	static Store load(String path) throws IOException {
		try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, Store.class);
		}
	}

	static String jid(String account) {
		return account + "@" + DOMAIN;
	}

	/** The part before '@': "parent1@chatserver.example/res" gives "parent1". */
	static String name(String jid) {
		int at = jid == null ? -1 : jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	Group group(String jid) {
		for (Group g : groups) {
			if (g.id.equals(name(jid)))
				return g;
		}
		return null;
	}

	Node node(int id) {
		for (Node n : nodes) {
			if (n.id == id)
				return n;
		}
		return null;
	}

	List<Node> children(int id) {
		List<Node> list = new ArrayList<>();
		for (Node n : nodes) {
			if (n.parent == id)
				list.add(n);
		}
		return list;
	}

	/** The ids from the root down to n, joined by '/'. */
	String path(Node n) {
		Node p = node(n.parent);
		return p == null ? "" + n.id : path(p) + "/" + n.id;
	}

	String displayName(Node n) {
		return n.account == null ? n.name : accounts.get(n.account).info.get("name");
	}

	static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	/** The time as messages and notices carry it, e.g. 2026-12-01T10:00:00.000+0800. */
	static String stamp() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
	}
}
