package com.obtelor.android.project.readKids.model.noticeLogic;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A notice, an office notice, or a read or reply report on a sent notice, as the server pushes it:
 * {@code <notice xmlns="chatserver:notice" kind="notice|office|read|reply" id="…" …>text</notice>}.
 * The attributes are kept by name, the element's text is the notice's body or the reply's text.
 * One class is both the extension and its provider; the no-argument constructor serves the
 * provider role.
 */
public class NoticePacketExtension implements PacketExtension, PacketExtensionProvider {
	public static final String ELEMENTNAME = "notice";
	public static final String NAMESPACE = "chatserver:notice";

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private String text = "";

	/**
	 * The attribute's value; "" when it is missing.
	 */
	public String get(String name) {
		String value = attributes.get(name);
		return value == null ? "" : value;
	}

	public String getText() {
		return text;
	}

	@Override
	public String getElementName() {
		return ELEMENTNAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENTNAME).append(" xmlns=\"").append(NAMESPACE).append("\"");
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			buf.append(" ").append(a.getKey()).append("=\"").append(StringUtils.escapeForXML(a.getValue())).append("\"");
		}
		buf.append(">").append(StringUtils.escapeForXML(text)).append("</").append(ELEMENTNAME).append(">");
		return buf.toString();
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		NoticePacketExtension notice = new NoticePacketExtension();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			notice.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		notice.text = parser.nextText();
		return notice;
	}
}
