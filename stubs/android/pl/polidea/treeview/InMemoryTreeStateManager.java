// Stand-in for the tree-view-list library (pl.polidea.treeview; not served by any registry, and
// the app calls a changed API): the tree held in memory; new nodes start collapsed.
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the tree in memory, where an id that was never added gives a NullPointerException, unlike
 * the library, which throws its NodeNotInTreeException.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private final List<T> roots = new ArrayList<T>();
	private final Map<T, Node<T>> nodes = new HashMap<T, Node<T>>();

	private static class Node<T> {
		final int level;
		final List<T> children = new ArrayList<T>();
		boolean expanded;

		Node(int level) {
			this.level = level;
		}
	}

	@Override
	public void addChild(T parent, T child) {
		if (parent == null) {
			roots.add(child);
			nodes.put(child, new Node<T>(0));
		} else {
			Node<T> parentNode = nodes.get(parent);
			parentNode.children.add(child);
			nodes.put(child, new Node<T>(parentNode.level + 1));
		}
	}

	@Override
	public List<T> getVisibleList() {
		List<T> visible = new ArrayList<T>();
		addVisible(roots, visible);
		return visible;
	}

	private void addVisible(List<T> ids, List<T> visible) {
		for (T id : ids) {
			visible.add(id);
			Node<T> node = nodes.get(id);
			if (node.expanded) {
				addVisible(node.children, visible);
			}
		}
	}

	@Override
	public TreeNodeInfo<T> getNodeInfo(T id) {
		Node<T> node = nodes.get(id);
		return new TreeNodeInfo<T>(id, node.level, !node.children.isEmpty(), node.expanded);
	}

	@Override
	public void setExpanded(T id, boolean expanded) {
		nodes.get(id).expanded = expanded;
	}
}
