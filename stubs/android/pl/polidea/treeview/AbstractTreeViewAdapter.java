// Stand-in for the tree-view-list library (pl.polidea.treeview; not served by any registry, and
// the app calls a changed API): the adapter of a TreeViewList. Each row is indented by its level,
// and a click on a node with children expands or collapses it.
package pl.polidea.treeview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private final Activity activity;
	private final TreeStateManager<T> manager;
	private final int indent;
	private boolean collapsible = true;

	/** numberOfLevels is the tree's depth; rows are indented by their own level. */
	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
		this.activity = activity;
		this.manager = treeStateManager;
		this.indent = (int) (20 * activity.getResources().getDisplayMetrics().density);
	}

	public abstract View getNewChildView(int position, TreeNodeInfo<T> treeNodeInfo);

	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo, int position);

	@Override
	public int getCount() {
		return manager.getVisibleList().size();
	}

	@Override
	public Object getItem(int position) {
		return manager.getVisibleList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeNodeInfo<T> info = manager.getNodeInfo((T) getItem(position));
		FrameLayout row;
		if (convertView == null) {
			row = new FrameLayout(activity);
			row.addView(getNewChildView(position, info));
		} else {
			row = (FrameLayout) convertView;
			updateView(row.getChildAt(0), info, position);
		}
		row.setPadding(info.getLevel() * indent, 0, 0, 0);
		return row;
	}

	/** Expands a collapsed node with children; collapses an expanded one when the list is collapsible. */
	@SuppressWarnings("unchecked")
	public void handleItemClick(View view, Object id, int position) {
		TreeNodeInfo<T> info = manager.getNodeInfo((T) id);
		if (info.isWithChildren() && (collapsible || !info.isExpanded())) {
			manager.setExpanded((T) id, !info.isExpanded());
			notifyDataSetChanged();
		}
	}

	void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}
}
