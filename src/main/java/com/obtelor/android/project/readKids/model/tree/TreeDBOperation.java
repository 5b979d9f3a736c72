package com.obtelor.android.project.readKids.model.tree;

import android.text.TextUtils;

import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reads the signed-in account's organisation tree from the stored TREE_MODEL rows.
 */
public class TreeDBOperation {

	/**
	 * The own tree's parent nodes in tree order, each one right after its parent and siblings by
	 * node id, the order in which TreeBuilder.sequentiallyAddNextNode takes them.
	 */
	public static List<TreeModel> getAllFatherNodes() {
		List<TreeModel> fatherNodes = query("true");
		Set<String> nodeIDs = new HashSet<String>();
		for (TreeModel node : fatherNodes) {
			nodeIDs.add(node.getNodeid());
		}
		List<TreeModel> ordered = new ArrayList<TreeModel>(fatherNodes.size());
		for (TreeModel node : fatherNodes) {
			// a node whose parent is no stored parent node is a top-level node
			if (!nodeIDs.contains(node.getParentnodeid())) {
				addWithChildren(fatherNodes, node, ordered);
			}
		}
		return ordered;
	}

	/**
	 * The own tree's person nodes by node id; a person under several nodes is in it once for each.
	 */
	public static List<TreeModel> getAllContactNodes() {
		List<TreeModel> contactNodes = query("false");
		for (Iterator<TreeModel> it = contactNodes.iterator(); it.hasNext();) {
			// a leaf without a person is an empty class or office
			if (TextUtils.isEmpty(it.next().getBytalkjid())) {
				it.remove();
			}
		}
		return contactNodes;
	}

	private static List<TreeModel> query(String isParent) {
		return TreeModelDaoImpl.query(new Property[] { TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Isparent },
				new String[] { AccountManager.getInstance().getSelfJID(), isParent });
	}

	private static void addWithChildren(List<TreeModel> nodes, TreeModel node, List<TreeModel> ordered) {
		ordered.add(node);
		for (TreeModel child : nodes) {
			if (node.getNodeid().equals(child.getParentnodeid())) {
				addWithChildren(nodes, child, ordered);
			}
		}
	}
}
