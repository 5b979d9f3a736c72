/*
 * Builds the organisation tree request and parses its answer. getChildElementXML sends an empty
 * query element in the chatserver:iq:tree namespace. parseIQ, called on the provider instance,
 * reads each node element into a TreeModel stamped with the signed-in JID and the answer's version
 * and tree name. It collects them in allNodesMap by node id, then swaps them into the database,
 * while an empty answer leaves the stored tree as it was.
 */
package com.obtelor.android.project.readKids.model.tree;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The organisation tree request and answer; the no-argument form is also its provider. A parsed
 * answer replaces the own tree's TreeModel rows before anyone reads it; Isparent is stored as
 * "true"/"false", the form the tree's readers ask for.
 */
public class IQTree extends IQ implements IQProvider {
	public static final String ELEMENTNAME = "query";
	public static final String NAMESPACE = "chatserver:iq:tree";

	/**
	 * Keyed by node id in answer order; a repeated id keeps the place of its first appearance but
	 * the values of the last.
	 */
	private final Map<String, TreeModel> allNodesMap = new LinkedHashMap<String, TreeModel>();

	public Map<String, TreeModel> getAllNodesMap() {
		return allNodesMap;
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENTNAME + " xmlns=\"" + NAMESPACE + "\"/>";
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQTree tree = new IQTree();
		String selfJID = AccountManager.getInstance().getSelfJID();
		String version = parser.getAttributeValue("", "version");
		String treeName = parser.getAttributeValue("", "name");
		// Reads up to the closing query tag; tags other than node are passed over.
		while (!(parser.next() == XmlPullParser.END_TAG && ELEMENTNAME.equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "node".equals(parser.getName())) {
				// Isparent is "true" only for isparent="1", and any other or missing value gives
				// "false"; the row key comes from System.nanoTime().
				TreeModel node = new TreeModel(System.nanoTime(), parser.getAttributeValue("", "jid"),
						String.valueOf("1".equals(parser.getAttributeValue("", "isparent"))), parser.getAttributeValue("", "id"),
						parser.getAttributeValue("", "name"), parser.getAttributeValue("", "path"),
						parser.getAttributeValue("", "parent"), parser.getAttributeValue("", "icantalk"),
						Integer.valueOf(parser.getAttributeValue("", "level")), selfJID, version, treeName);
				tree.allNodesMap.put(node.getNodeid(), node);
			}
		}
		if (!tree.allNodesMap.isEmpty()) {
			// The account's old rows are deleted and the new set inserted in one transaction, so
			// no node of an earlier answer remains.
			TreeModelDaoImpl.delete(new Property[] { TreeModelDao.Properties.OwnerJID }, new String[] { selfJID });
			GreenDaoHelper.getInstance().treeDao.insertInTx(tree.allNodesMap.values());
		}
		return tree;
	}
}
