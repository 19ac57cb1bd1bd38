/*
 * Base class for one level of a tree: it holds one list of items at a fixed left indent, serves
 * them through the ITreeAdapter contract, and lazily builds and caches one child adapter per item.
 * Subclasses supply the row views and decide how a child level is built, while getView pads every
 * row by depth so nested levels appear indented.
 */
package app.treelist;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.framework.utils.widgets.treelist.ITreeAdapter;

import java.util.List;

import view.utils.Pixels;

abstract public class AbstractTreeAdapter<T> implements ITreeAdapter {

    /**
     * Left padding in pixels applied to each row of this level; each child level gets this value
     * plus Pixels.toPixels(15).
     */
    protected int depth;
    protected List<T> items;
    protected Context context;
    protected SparseArray<AbstractTreeAdapter<T>> subAdapters = new SparseArray<>();

    public AbstractTreeAdapter(Context context, List<T> items, int depth) {
        this.context = context;
        this.items = items;
        this.depth = depth;
    }

    /**
     * Returns the child adapter for the item at <code>position</code>, creating it on first use.
     * @param position Index of the expanded item
     * @return An adapter for the items of the sub-adapter
     */
    @Override
    public ITreeAdapter getChildAdapter(int position) {
        // Cached by local position, so re-expanding an item reuses its child adapter and whatever
        // that adapter has cached below it.
        if (subAdapters.indexOfKey(position) < 0) {
            subAdapters.put(position, createChildAdapter(position, depth + Pixels.toPixels(15)));
        }
        return subAdapters.get(position);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, int localposition, View convertView, ViewGroup parent) {
        View view = createView(position, localposition, convertView, parent);

        // Only the left padding is overwritten; the other sides keep whatever the subclass view
        // already set.
        view.setPadding(
                depth, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()
        );

        return view;
    }

    abstract public View createView(int globalPosition, int localPosition, View convertView, ViewGroup parent);

    abstract public AbstractTreeAdapter<T> createChildAdapter(int position, int depth);

}
