/*
 * Binds a SortedList of ListItem entries to RecyclerView rows. Each item's type is used as the
 * view type, and the injected ViewHolderFactory turns that type into an ItemHolder wrapping an
 * ItemView. Binding then pushes the item's theme and value into that view. addItem, appendItem and
 * prependItem each go through SortedList.add, so the list's ordering decides where an item lands,
 * not the method that was called.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.List;

public class GenericRecyclerAdapter<T extends ListItem> extends RecyclerView.Adapter {

    /**
     * Public so GenericRecyclerView.removeItem can remove entries from it directly.
     */
    public SortedList<T> items;
    protected ViewHolderFactory viewHolderFactory;

    public static class ItemHolder<V extends ItemView> extends RecyclerView.ViewHolder {
        protected V itemView;

        public ItemHolder(V itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public V getItemView() {
            return itemView;
        }
    }

    public interface ViewHolderFactory {
        ItemHolder createViewHolder(ViewGroup parent, int viewType);
    }

    /**
     * Applies the theme before the value, so an ItemView's setData can rely on the theme already
     * being set; position must be a valid index in items.
     */
    public void bindItem(ItemHolder holder, int position) {
        holder.getItemView().applyTheme(items.get(position).getTheme());
        holder.getItemView().setData(items.get(position).getValue());
    }

    public GenericRecyclerAdapter(SortedList<T> data, ViewHolderFactory factoryBuilder) {
        items = data;
        viewHolderFactory = factoryBuilder;
    }

    /**
     * Items are added between beginBatchedUpdates() and endBatchedUpdates(), and the end runs in finally, so the closing call happens
     * even if an add throws partway through.
     */
    public void replaceItems(List<T> newItems) {
        items.beginBatchedUpdates();
        try {
            items.clear();
            for (T eachItem : newItems) {
                items.add(eachItem);
            }
        } finally {
            items.endBatchedUpdates();
        }
    }

    public void addItems(List<T> newItems) {
        items.addAll(newItems);
    }

    public void addItem(T item) {
        items.add(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }


    /**
     * Same as addItem: SortedList.add places the item by its ordering, so it is not forced to the
     * end.
     */
    public void appendItem(T item) {
        items.add(item);
    }

    public void removeItem(int position) {
        items.removeItemAt(position);
    }

    /**
     * Does not force the item to the front; the SortedList ordering decides its position.
     */
    public void prependItem(T item) {
        items.add(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns what the factory builds, and the
        // factory type returns ItemHolder.
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderFactory.createViewHolder(parent, viewType);
    }
}
