/*
 * Turns a receipt-request element on an incoming message into a new MessageReqOldExtension whose
 * ReqBean holds the element's id, type and timestamp attributes. The one instance registered with
 * ProviderManager only parses, so parsed values never land on it.
 */
package com.obtelor.android.project.readKids.service;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The request a pushed message carries, asking for a receipt; the no-argument form is its provider.
 */
public class MessageReqOldExtension extends MessageReqExtention implements PacketExtensionProvider {
	public static final String ELEMENTNAME = "request";
	public static final String NAMESPACE = "hilink:message:extension";

	public MessageReqOldExtension() {
		ElementName = ELEMENTNAME;
		NameSpace = NAMESPACE;
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		MessageReqOldExtension extension = new MessageReqOldExtension();
		// ReqBean is an inner class, so it is built through the new extension it belongs to. Any
		// attribute the element lacks comes back from the parser as null.
		ReqBean bean = extension.new ReqBean();
		bean.id = parser.getAttributeValue("", "id");
		bean.type = parser.getAttributeValue("", "type");
		bean.timestamp = parser.getAttributeValue("", "timestamp");
		extension.reqBean = bean;
		return extension;
	}
}
