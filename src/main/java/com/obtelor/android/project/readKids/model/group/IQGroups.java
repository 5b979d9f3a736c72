/*
 * Parses the group service's answer into GroupModel rows, one per group element.
 */
package com.obtelor.android.project.readKids.model.group;

import com.obtelor.android.project.readKids.db.model.GroupModel;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The groups the user belongs to, asked of the group service; the no-argument form is also its
 * provider.
 */
public class IQGroups extends IQ implements IQProvider {
	public static final String ELEMENTNAME = "query";
	public static final String NAMESPACE = "chatserver:iq:groups";

	private final List<GroupModel> groups = new ArrayList<GroupModel>();

	public List<GroupModel> getGroups() {
		return groups;
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENTNAME + " xmlns=\"" + NAMESPACE + "\"/>";
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQGroups result = new IQGroups();
		// Loops until the closing query tag; each group start tag yields one model, and other tags
		// are ignored.
		while (!(parser.next() == XmlPullParser.END_TAG && ELEMENTNAME.equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "group".equals(parser.getName())) {
				// The id is left null; jid, name and owner come from the attributes, and a missing
				// attribute yields null.
				result.groups.add(new GroupModel(null, parser.getAttributeValue("", "jid"),
						parser.getAttributeValue("", "name"), parser.getAttributeValue("", "owner")));
			}
		}
		return result;
	}
}
