// Stand-in for the tree-view-list library (pl.polidea.treeview; not served by any registry, and
// the app calls a changed API): builds a tree from nodes given in order with their levels.
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder<T> {

	private final TreeStateManager<T> manager;
	/** The node added last at each level, down to the one added last of all. */
	private final List<T> path = new ArrayList<T>();

	public TreeBuilder(TreeStateManager<T> manager) {
		this.manager = manager;
	}

	/**
	 * Adds id at level: a root at level 0, else a child of the node added last one level up (or
	 * of the node added last, when the level skips one).
	 */
	public void sequentiallyAddNextNode(T id, int level) {
		int depth = Math.max(0, Math.min(level, path.size()));
		manager.addChild(depth == 0 ? null : path.get(depth - 1), id);
		while (path.size() > depth) {
			path.remove(path.size() - 1);
		}
		path.add(id);
	}
}
