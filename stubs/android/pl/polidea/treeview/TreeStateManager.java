// Stand-in for the tree-view-list library (pl.polidea.treeview; not served by any registry, and
// the app calls a changed API): a tree of nodes, each expanded or collapsed.
package pl.polidea.treeview;

import java.util.List;

public interface TreeStateManager<T> {

	/** Adds child as the last child of parent, or as the last root when parent is null. */
	void addChild(T parent, T child);

	/** The nodes shown: the roots, and the children of every expanded node shown, in tree order. */
	List<T> getVisibleList();

	TreeNodeInfo<T> getNodeInfo(T id);

	void setExpanded(T id, boolean expanded);
}
