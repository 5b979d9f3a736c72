// Stands in for the school's server, which can't be had: one client's XMPP connection, on its own thread.
package schoolserver;

import static schoolserver.SchoolServer.esc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XmppSession extends Thread {
	private static final byte[] STREAM_OPEN = new byte[0];
	private static final AtomicInteger IDS = new AtomicInteger();
	private static final String OFFLINE = "http://jabber.org/protocol/offline";

	private final SchoolServer server;
	private final Store store;
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private final DocumentBuilder parser;
	volatile String account; // after SASL
	private String fullJid; // after bind

	XmppSession(SchoolServer server, Socket socket) throws IOException {
		super("schoolserver-xmpp-" + IDS.incrementAndGet());
		this.server = server;
		this.store = server.store;
		this.socket = socket;
		in = new BufferedInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			parser = f.newDocumentBuilder();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public void run() {
		try {
			for (byte[] s; (s = next()) != null;) {
				if (s == STREAM_OPEN)
					open();
				else
					handle(parser.parse(new ByteArrayInputStream(s)).getDocumentElement());
			}
			send("</stream:stream>");
		} catch (Exception e) {
			// the socket was closed or the client sent what can't be read: the session ends
		} finally {
			server.ended(this);
			close();
		}
	}

	/**
	 * The next top-level element of the stream, read byte by byte so that nothing past it is taken (the client opens a
	 * second stream on this socket after SASL); STREAM_OPEN for a stream header, null at the stream's end.
	 */
	private byte[] next() throws IOException {
		ByteArrayOutputStream stanza = new ByteArrayOutputStream();
		int depth = 0;
		for (int c; (c = in.read()) >= 0;) {
			if (c != '<') {
				if (depth > 0)
					stanza.write(c); // text inside a stanza; whitespace between stanzas is a keep-alive
				continue;
			}
			ByteArrayOutputStream tag = new ByteArrayOutputStream();
			tag.write(c);
			for (int quote = 0; c != '>' || quote != 0;) {
				if ((c = in.read()) < 0)
					return null;
				tag.write(c);
				if (quote != 0 && c == quote)
					quote = 0;
				else if (quote == 0 && (c == '"' || c == '\''))
					quote = c;
			}
			String t = tag.toString(StandardCharsets.UTF_8);
			if (t.startsWith("<?") || t.startsWith("<!"))
				continue;
			if (t.startsWith("<stream:stream"))
				return STREAM_OPEN;
			if (t.startsWith("</stream:stream"))
				return null;
			tag.writeTo(stanza);
			depth += t.startsWith("</") ? -1 : t.endsWith("/>") ? 0 : 1;
			if (depth == 0)
				return stanza.toByteArray();
		}
		return null;
	}

	private void open() {
		send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" from=\""
				+ Store.DOMAIN + "\" id=\"s" + IDS.incrementAndGet() + "\" version=\"1.0\"><stream:features>"
				+ (account == null ? "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>"
						: "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>")
				+ "</stream:features>");
	}

	private void handle(Element e) {
		switch (e.getLocalName()) {
		case "auth":
			auth(e);
			break;
		case "iq":
			if (account != null)
				iq(e);
			break;
		case "message":
			Element received = child(e, "received");
			if (fullJid != null && "receipt.im-service.example".equals(e.getAttribute("to")) && received != null) {
				synchronized (store) {
					store.receipts.computeIfAbsent(received.getAttribute("id"), k -> new ArrayList<>()).add(account);
				}
			}
			break;
		case "presence":
			// a client going offline ends its stream here: the library's disconnect sends this, then may wait on the
			// stream for good, as its writer can miss its own shutdown and never send the stream's end
			if ("unavailable".equals(e.getAttribute("type")) && e.getAttribute("to").isEmpty()) {
				send("</stream:stream>");
				close();
			}
			break;
		default:
			// other presences (to prebro.* too) and anything else are accepted and ignored
		}
	}

	/** SASL PLAIN: authzid \0 authcid \0 password, checked against the stored password. */
	private void auth(Element e) {
		String[] p = new String(Base64.getDecoder().decode(e.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
		boolean ok;
		synchronized (store) {
			Store.Account a = p.length == 3 ? store.accounts.get(p[1]) : null;
			ok = a != null && a.password.equals(p[2]);
		}
		if (ok) {
			account = p[1];
			send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
		} else {
			send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
		}
	}

	private void iq(Element e) {
		String type = e.getAttribute("type"), to = e.getAttribute("to");
		if (!"get".equals(type) && !"set".equals(type))
			return;
		Element q = child(e, null);
		String ns = q == null ? "" : q.getNamespaceURI();
		String result;
		synchronized (store) {
			result = answer(ns, q, to);
		}
		String head = "<iq id=\"" + esc(e.getAttribute("id")) + "\" to=\"" + esc(fullJid == null ? Store.jid(account) : fullJid) + "\""
				+ (to.isEmpty() ? "" : " from=\"" + esc(to) + "\"");
		if (result == null) {
			send(head + " type=\"error\"><error type=\"cancel\"><service-unavailable xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
		} else {
			send(head + " type=\"result\">" + result + "</iq>");
		}
	}

	/** The result IQ's content, or null for an IQ this server doesn't serve. */
	private String answer(String ns, Element q, String to) {
		boolean toServer = to.isEmpty() || to.equals(Store.DOMAIN);
		switch (ns) {
		case "urn:ietf:params:xml:ns:xmpp-bind":
			Element r = child(q, "resource");
			fullJid = Store.jid(account) + "/" + (r == null ? "res" + IDS.incrementAndGet() : r.getTextContent().trim());
			server.bound(this);
			return "<bind xmlns=\"" + ns + "\"><jid>" + esc(fullJid) + "</jid></bind>";
		case "urn:ietf:params:xml:ns:xmpp-session":
			return "";
		case "jabber:iq:roster":
			return "<query xmlns=\"jabber:iq:roster\"/>";
		case "http://jabber.org/protocol/disco#info":
			if (!toServer)
				return null;
			if (OFFLINE.equals(q.getAttribute("node"))) {
				List<String> waiting = store.offline.getOrDefault(account, new ArrayList<>());
				return "<query xmlns=\"" + ns + "\" node=\"" + OFFLINE + "\"><identity category=\"automation\" type=\"message-list\"/>"
						+ "<feature var=\"" + OFFLINE + "\"/><x xmlns=\"jabber:x:data\" type=\"result\"><field var=\"FORM_TYPE\" type=\"hidden\"><value>"
						+ OFFLINE + "</value></field><field var=\"number_of_messages\"><value>" + waiting.size() + "</value></field></x></query>";
			}
			return "<query xmlns=\"" + ns + "\"><identity category=\"server\" type=\"im\" name=\"" + esc(store.treeName) + "\"/>"
					+ "<feature var=\"" + ns + "\"/><feature var=\"" + OFFLINE + "\"/><feature var=\"jabber:iq:register\"/></query>";
		case OFFLINE:
			if (child(q, "fetch") != null) {
				for (String m : store.offline.getOrDefault(account, new ArrayList<>()))
					send(m);
			} else if (child(q, "purge") != null) {
				store.offline.remove(account);
			}
			return "";
		case "jabber:iq:register":
			Element password = child(q, "password");
			if (password == null)
				return null;
			store.accounts.get(account).password = password.getTextContent();
			return "";
		case "chatserver:iq:tree":
			return tree();
		case "chatserver:iq:groupservice":
			return "<query xmlns=\"" + ns + "\" service=\"group." + Store.DOMAIN + "\"/>";
		case "chatserver:iq:groups":
			StringBuilder groups = new StringBuilder("<query xmlns=\"" + ns + "\">");
			for (Store.Group g : store.groups) {
				if (g.members.contains(account))
					groups.append("<group jid=\"").append(esc(g.id)).append("@group.").append(Store.DOMAIN).append("\" name=\"")
							.append(esc(g.name)).append("\" owner=\"").append(esc(Store.jid(g.owner))).append("\"/>");
			}
			return groups.append("</query>").toString();
		case "chatserver:iq:groupmembers":
			Store.Group g = store.group(to);
			if (g == null)
				return null;
			StringBuilder members = new StringBuilder("<query xmlns=\"" + ns + "\">");
			for (String m : g.members) {
				members.append("<member jid=\"").append(esc(Store.jid(m))).append("\" name=\"")
						.append(esc(store.accounts.get(m).info.get("name"))).append("\"/>");
			}
			return members.append("</query>").toString();
		default:
			return null;
		}
	}

	/** Every node of the organisation tree; a person is a leaf under each class or office they belong to. */
	private String tree() {
		StringBuilder b = new StringBuilder("<query xmlns=\"chatserver:iq:tree\" version=\"" + store.treeVersion + "\" name=\""
				+ esc(store.treeName) + "\">");
		for (Store.Node n : store.nodes) {
			Store.Account a = n.account == null ? null : store.accounts.get(n.account);
			String path = store.path(n);
			b.append("<node id=\"").append(n.id).append("\" parent=\"").append(n.parent).append("\" name=\"")
					.append(esc(store.displayName(n))).append("\" path=\"").append(path).append("\" isparent=\"")
					.append(store.children(n.id).isEmpty() ? "0" : "1").append("\" level=\"")
					.append(path.split("/").length - 1).append("\" jid=\"").append(a == null ? "" : esc(Store.jid(n.account)))
					.append("\" icantalk=\"").append(a == null ? "1" : a.icantalk).append("\"/>");
		}
		return b.append("</query>").toString();
	}

	/** The first child element with this local name (any name when null). */
	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}

	/** Writes to the client; false when the connection is gone. */
	synchronized boolean send(String xml) {
		try {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The account logged in again elsewhere: this stream ends with a conflict error. */
	void conflict() {
		send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
		try {
			socket.shutdownOutput(); // the client reads the error, then closes its side
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
