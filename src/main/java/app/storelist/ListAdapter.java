package app.storelist;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.videobanner.ModelBindable;

import com.ralvavan.cyneza.data.DataRequest;

import java.util.List;

/**
 * Adapter over DataRequest items. Each item's getType is its view type, and its getData is bound
 * to the view.
 */
public class ListAdapter extends RecyclerView.Adapter {
    private List<? extends DataRequest> items;
    private ViewHolderFactory factory;

    public ListAdapter(List<? extends DataRequest> items, ViewHolderFactory factory) {
        this.items = items;
        this.factory = factory;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of the list fall back to the base view type instead of throwing.
        if (position < items.size()) {
            return items.get(position).getType();
        }

        return super.getItemViewType(position);
    }

    /**
     * Subclasses override this to bind from another source. onBindViewHolder always goes through
     * here.
     */
    public void bindItem(ListAdapter.ItemViewHolder holder, int position) {
        holder.getModel().updateModel(items.get(position).getData());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come from ViewHolderFactory, whose return type is ItemViewHolder, so this cast
        // holds.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the value returned by getItemViewType, which is the item's getType.
        return factory.createViewHolder(parent, viewType);
    }

    /**
     * Returns a custom view holder for each items in the adapter.
     */
    public interface ViewHolderFactory {
        /**
         * Returns a proper view holder according to the type of the item.
         *
         * @param type The type of the related item view.
         */
        ListAdapter.ItemViewHolder createViewHolder(ViewGroup parent, int type);
    }

    /**
     * Holder for the view of an item in an adapter.
     *
     * @param <V> The view type.
     */
    public static class ItemViewHolder<V extends View & ModelBindable> extends RecyclerView.ViewHolder {
        /**
         * The view.
         */
        protected V view;

        /**
         * Constructor.
         *
         * @param view The view.
         */
        public ItemViewHolder(final V view) {
            super(view);
            this.view = view;
        }

        /**
         * @return the {@link ModelBindable} of the related view.
         */
        public ModelBindable getModel() {
            // V is both a View and a ModelBindable, so the row view itself is the target of
            // updateModel.
            return view;
        }
    }
}
