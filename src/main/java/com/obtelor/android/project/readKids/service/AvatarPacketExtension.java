/*
 * Acts as both the Smack extension and its provider for an avatar hash. toXML writes an x element
 * with a hash child, and parseExtension reads that child back into a new instance.
 */
package com.obtelor.android.project.readKids.service;

import com.obtelor.android.project.readKids.httpUtils.L;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class AvatarPacketExtension implements PacketExtension, PacketExtensionProvider{

	public static final String ELEMENTNAME = "x";
	public static final String NAMESPACE = "zhg.contact.avatar";
	public static final String AVATAR_PRESENCE_PREBRO = "prebro.chatserver.example";

	/**
	 * Starts empty so that toXML never writes "null"; the value is appended without escaping.
	 */
	private String hash = "";

	public AvatarPacketExtension(){
	}
	public AvatarPacketExtension(String hash){
		this.hash = hash;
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
		buf.append(">");
		buf.append("<hash>").append(hash).append("</hash>");
		buf.append("</").append(ELEMENTNAME).append(">");
		L.i("message_request_extention", buf.toString());
		return buf.toString();
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		String hash = "";
		// Only the very next parser event is checked, so if it is not a hash start tag, for
		// example a whitespace text event, the hash stays empty.
		if (parser.next() == XmlPullParser.START_TAG && parser.getName().equals("hash")) {
			hash = parser.nextText();
		}
		return new AvatarPacketExtension(hash);
	}
	public String getHash() {
		return hash;
	}
}
