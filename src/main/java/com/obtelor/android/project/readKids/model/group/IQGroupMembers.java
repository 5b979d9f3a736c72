/*
 * Answers a group-members query by reading every member element into a GroupMembers list.
 */
package com.obtelor.android.project.readKids.model.group;

import com.obtelor.android.project.readKids.db.model.GroupMembers;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The members of one group, asked of the group's JID; the no-argument form is also its provider.
 */
public class IQGroupMembers extends IQ implements IQProvider {
	public static final String ELEMENTNAME = "query";
	public static final String NAMESPACE = "chatserver:iq:groupmembers";

	private final List<GroupMembers> groupMembers = new ArrayList<GroupMembers>();

	public List<GroupMembers> getGroupMembers() {
		return groupMembers;
	}

	@Override
	public String getChildElementXML() {
		// The request carries an empty query element; the group is chosen by the IQ's addressee.
		return "<" + ELEMENTNAME + " xmlns=\"" + NAMESPACE + "\"/>";
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQGroupMembers result = new IQGroupMembers();
		// Reads events until the closing query tag; each member start tag adds one entry from its
		// jid and name attributes, and other elements are skipped.
		while (!(parser.next() == XmlPullParser.END_TAG && ELEMENTNAME.equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "member".equals(parser.getName())) {
				// The id is 0 and the second field null, since the answer carries neither.
				result.groupMembers.add(new GroupMembers(0, null, parser.getAttributeValue("", "jid"),
						parser.getAttributeValue("", "name")));
			}
		}
		return result;
	}
}
