// Stands in for the school's server, which can't be had: the web API over HTTP and the chat service over XMPP, on
// loopback. Tests start it on free ports and stop it; main is the start command.
package schoolserver;

import com.obtelor.android.project.readKids.utils.FreePort;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SchoolServer implements Runnable {
	static final String SEED = "stubs/server/schoolserver/seed.json";

	final Store store;
	final String base;
	final int xmppPort;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final ServerSocket xmpp;
	private final Thread acceptor;
	private final Map<String, XmppSession> online = new HashMap<>(); // guarded by store
	private final Set<XmppSession> sessions = ConcurrentHashMap.newKeySet();

	private SchoolServer(int httpPort, int xmppPort) throws IOException {
		store = Store.load(SEED);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		xmpp = new ServerSocket(xmppPort, 50, loopback);
		this.xmppPort = xmpp.getLocalPort();
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		base = "http://localhost:" + http.getAddress().getPort() + "/";
		WebApi api = new WebApi(this);
		http.createContext("/", api);
		for (Map<String, String> chat : store.chats) {
			api.sendMessage(chat);
		}
		store.messages.clear(); // messages() lists what clients send, not the seed
		http.setExecutor(pool);
		http.start();
		acceptor = new Thread(this, "schoolserver-xmpp");
		acceptor.start();
	}

	/** Starts on two free ports. */
	public static SchoolServer start() throws IOException {
		return start(FreePort.getFreePort(), FreePort.getFreePort());
	}

	public static SchoolServer start(int httpPort, int xmppPort) throws IOException {
		return new SchoolServer(httpPort, xmppPort);
	}

	/** The start command: web API port (8080) and XMPP port (5222), both settable by arguments. */
	public static void main(String[] args) throws IOException {
		SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 5222);
		log("web API at " + s.webUrl() + ", XMPP at 127.0.0.1:" + s.xmppPort());
	}

	/** The base URL of the web API, e.g. http://localhost:8080/. */
	public String webUrl() {
		return base;
	}

	public int xmppPort() {
		return xmppPort;
	}

	/** Closes every socket and ends every thread it started. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		try {
			xmpp.close();
		} catch (IOException e) {
		}
		for (XmppSession s : sessions)
			s.close();
		try {
			acceptor.join(2000);
			for (XmppSession s : sessions)
				s.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		while (!xmpp.isClosed()) {
			try {
				XmppSession s = new XmppSession(this, xmpp.accept());
				sessions.add(s);
				s.start();
			} catch (IOException e) {
			}
		}
	}

	// ---- calls tests make ----

	/** The last captcha sent to this mobile number, as an SMS gateway would have; null if none. */
	public String captchaFor(String mobile) {
		synchronized (store) {
			return store.captchas.get(mobile);
		}
	}

	/** Adds a board on top of the list and pushes it to every online user; returns its id. */
	public String pushBoard(String title) {
		List<String> users;
		Store.Item b = new Store.Item();
		synchronized (store) {
			b.id = "" + (Integer.parseInt(store.boards.isEmpty() ? "0" : store.boards.get(0).id) + 1);
			b.title = title;
			b.content = title;
			b.datetime = Store.now();
			store.boards.add(0, b);
			users = new ArrayList<>(online.keySet());
		}
		for (String a : users) {
			send(a, "<message to=\"" + Store.jid(a) + "\" from=\"" + Store.DOMAIN + "\"><x xmlns=\"net.zhihuiguan.board.update\"/>"
					+ "<request xmlns=\"hilink:message:extension\" id=\"" + b.id + "\" type=\"board\" timestamp=\""
					+ System.currentTimeMillis() + "\"/></message>");
		}
		return b.id;
	}

	/** The accounts whose receipt for this board came back. */
	public List<String> receiptsOf(String boardId) {
		synchronized (store) {
			return new ArrayList<>(store.receipts.getOrDefault(boardId, new ArrayList<>()));
		}
	}

	/** Stores the account's avatar (served at avatar/<account>_thumb.jpg) and tells every online user its hash. */
	public void setAvatar(String account, byte[] jpeg) {
		List<String> users;
		synchronized (store) {
			store.avatars.put(account, jpeg);
			users = new ArrayList<>(online.keySet());
		}
		String hash = sha1(jpeg);
		for (String a : users) {
			send(a, "<presence from=\"" + Store.jid(account) + "\" to=\"" + Store.jid(a) + "\"><x xmlns=\"zhg.contact.avatar\"><hash>"
					+ hash + "</hash></x></presence>");
		}
	}

	/** Sends an office notice to every account (online now, else kept offline), signed by the office; returns its id. */
	public String sendOfficeNotice(String title, String text, String msgtype) {
		String id, nickname = "", time = Store.stamp();
		List<String> accounts;
		synchronized (store) {
			id = "" + ++store.lastNoticeId;
			for (Store.Node n : store.nodes) {
				if ("office".equals(n.type))
					nickname = n.name;
			}
			accounts = new ArrayList<>(store.accounts.keySet());
		}
		for (String a : accounts) {
			deliverNotice(Store.DOMAIN, a, attributes("kind", "office", "id", id, "time", time, "title", title, "nickname", nickname,
					"msgtype", msgtype), text);
		}
		return id;
	}

	/** Cuts every XMPP connection at once, as a lost network would. */
	public void dropConnections() {
		synchronized (store) {
			online.clear();
		}
		for (XmppSession s : sessions)
			s.close();
	}

	public boolean isOnline(String account) {
		synchronized (store) {
			return online.containsKey(account);
		}
	}

	/** Every message sendMessage accepted, in order: the form's fields with the server's msgid and sendertime. */
	public List<Map<String, String>> messages() {
		synchronized (store) {
			return new ArrayList<>(store.messages);
		}
	}

	// ---- for the web API and the XMPP sessions ----

	/** A session bound its resource: it is the account's live session now, and an older one ends in a conflict. */
	void bound(XmppSession s) {
		XmppSession old;
		synchronized (store) {
			old = online.put(s.account, s);
		}
		if (old != null && old != s)
			old.conflict();
	}

	void ended(XmppSession s) {
		synchronized (store) {
			online.remove(s.account, s);
		}
		sessions.remove(s);
	}

	/** Sends to the account's live session; false when it has none. */
	boolean send(String account, String xml) {
		XmppSession s;
		synchronized (store) {
			s = online.get(account);
		}
		return s != null && s.send(xml);
	}

	/** Sends a message stanza now, or keeps it for the account's offline retrieval (XEP-0013). */
	void deliver(String account, String message) {
		if (!send(account, message)) {
			synchronized (store) {
				store.offline.computeIfAbsent(account, k -> new ArrayList<>()).add(message.replace("</message>",
						"<offline xmlns=\"http://jabber.org/protocol/offline\"><item node=\"" + Instant.now() + "\"/></offline></message>"));
			}
		}
	}

	/** A notice, an office notice or a report on one, from the actor to the account: now or offline. */
	void deliverNotice(String from, String account, String attributes, String text) {
		deliver(account, "<message type=\"normal\" from=\"" + from + "\" to=\"" + Store.jid(account)
				+ "\"><notice xmlns=\"chatserver:notice\"" + attributes + ">" + esc(text) + "</notice></message>");
	}

	/** Attributes for a stanza: " k=\"v\"" for each pair, the values escaped. */
	static String attributes(String... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
		return b.toString();
	}

	static String sha1(byte[] data) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(data))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Escapes text for an XML attribute or element. */
	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void log(String s) {
		System.out.println("[schoolserver] " + s);
	}
}
