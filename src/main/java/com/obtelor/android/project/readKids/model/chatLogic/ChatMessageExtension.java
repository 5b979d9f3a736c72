package com.obtelor.android.project.readKids.model.chatLogic;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The fields of a delivered chat message, named as the web API's sendMessage form names them; the
 * no-argument form is also its provider.
 */
public class ChatMessageExtension implements PacketExtension, PacketExtensionProvider {
	public static final String ELEMENTNAME = "msg";
	public static final String NAMESPACE = "chatserver:message";

	private final Map<String, String> fields = new HashMap<String, String>();

	/** The field's value, "" when the message doesn't carry it. */
	public String get(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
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
		StringBuilder buf = new StringBuilder("<" + ELEMENTNAME + " xmlns=\"" + NAMESPACE + "\"");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			buf.append(" ").append(field.getKey()).append("=\"").append(field.getValue()).append("\"");
		}
		return buf.append("/>").toString();
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		ChatMessageExtension extension = new ChatMessageExtension();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			extension.fields.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		return extension;
	}
}
