package com.obtelor.android.project.readKids.model.group;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Asks the server for the address of its group service; the no-argument form is also its provider.
 */
public class IQGroupService extends IQ implements IQProvider {
	public static final String ELEMENTNAME = "query";
	public static final String NAMESPACE = "chatserver:iq:groupservice";

	private String serviceName;

	public String getServiceName() {
		return serviceName;
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENTNAME + " xmlns=\"" + NAMESPACE + "\"/>";
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQGroupService result = new IQGroupService();
		result.serviceName = parser.getAttributeValue("", "service");
		return result;
	}
}
