package com.ralvavan.framework.utils.widgets.treelist;

import android.view.View;
import android.view.ViewGroup;

/**
 * Interface used as an adapter for the {@link TreeList}.
 */
public interface ITreeAdapter {

    /**
     * Gets the number of items in the list.
     *
     * @return the number of items in the list.
     */
    public int getCount();

    /**
     * Get the data item associated with the specified position in the {@link TreeList}.
     *
     * @param groupPosition the position of the group within the {@link TreeList}.
     * @return the data item associated with the position.
     */
    public Object getItem(int groupPosition);

    /**
     * Get the row id associated with the specified position in the {@link TreeList}.
     *
     * @param groupPosition the position of the group withing the {@link TreeList}.
     * @return The id of the group at the specified position
     */
    public long getItemId(int groupPosition);

    /**
     * Get a {@link View} that displays the data at the specified position in the {@link TreeList}.
     *
     * @param groupPosition the position of the item
     * @param groupState      state value of the group
     * @param convertView     the old view to reuse, if possible
     * @param viewGroup       the parent ViewGroup that is used for inflation
     * @return a {@link View} that displays the data at the specified position in the {@link TreeList}
     */
    public View getView(int groupPosition, int groupState, View convertView, ViewGroup viewGroup);

    /**
     * Get the adapter of the child at the position specified in parameters.
     *
     * @param position index used to look for the children adapter.
     * @return children adapter.
     */
    public ITreeAdapter getChildAdapter(int position);
}
