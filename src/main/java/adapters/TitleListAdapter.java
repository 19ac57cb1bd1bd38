/*
 * Pairs a list of TitleListItem with a ViewHolderFactory. The factory makes the row holders by
 * view type, and binding pushes the item at each position into its holder's model.
 */
package adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.storelist.ListAdapter;

import com.ralvavan.cyneza.data.TitleListItem;

import java.util.List;

/**
 * Adapter over title rows: each row view made by the factory is bound to its TitleListItem.
 */
public class TitleListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> {

    /**
     * The caller's list itself is kept, so the count and the bound items follow its contents at
     * each call.
     */
    private final List<TitleListItem> items;
    private final ListAdapter.ViewHolderFactory factory;

    public TitleListAdapter(List<TitleListItem> items, ListAdapter.ViewHolderFactory factory) {
        this.items = items;
        this.factory = factory;
    }

    @Override
    public ListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return factory.createViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ListAdapter.ItemViewHolder holder, int position) {
        // Binding only passes the row's item to updateModel on the holder's existing model, so a
        // position past the list's end throws from List.get.
        holder.getModel().updateModel(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
