/*
 * Writes and reads the received element in the hilink:message:extension namespace, which carries a
 * message id, type and timestamp. A sender builds it around an RCVBean and toXML writes the three
 * attributes. The provider instance's parseExtension reads them back into a new extension, and
 * getEXBean hands the bean to callers.
 */
package com.obtelor.android.project.readKids.service;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The receipt that answers a pushed message's request; the no-argument form is its provider.
 */
public class MessageRCVOldExtension extends MessageExtentionDF implements PacketExtensionProvider {
	public static final String ELEMENTNAME = "received";
	public static final String NAMESPACE = "hilink:message:extension";

	/**
	 * Null in the provider instance; toXML needs it set.
	 */
	private RCVBean rcvBean;

	public MessageRCVOldExtension() {
	}

	public MessageRCVOldExtension(RCVBean rcvBean) {
		this.rcvBean = rcvBean;
	}

	/**
	 * A non-static inner class, so creating one needs an enclosing instance, which parseExtension
	 * has in this.
	 */
	public class RCVBean extends MessageExtentionBaseBean {
		public String id;
		public String timestamp;
		public String type;

		public RCVBean(String id, String timestamp, String type) {
			this.id = id;
			this.timestamp = timestamp;
			this.type = type;
		}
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
	public MessageExtentionBaseBean getEXBean() {
		return rcvBean;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENTNAME).append(" xmlns=\"").append(NAMESPACE).append("\"");
		buf.append(" id=\"").append(rcvBean.id).append("\"");
		buf.append(" type=\"").append(rcvBean.type).append("\"");
		// Attributes are written in the order id, type, timestamp, unlike the constructor's id,
		// timestamp, type.
		buf.append(" timestamp=\"").append(rcvBean.timestamp).append("\"/>");
		return buf.toString();
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		// A missing attribute comes back from the parser as null and is kept as null in the bean.
		return new MessageRCVOldExtension(new RCVBean(parser.getAttributeValue("", "id"),
				parser.getAttributeValue("", "timestamp"), parser.getAttributeValue("", "type")));
	}
}
