/*
 * Shows a list of ItemIdentifiable items in a RecyclerView by forwarding view-type lookup, holder
 * creation and binding to a DelegateAdapterManager that each subclass configures. setItems swaps
 * in a new list and uses DiffUtil, matching rows by getItemId and comparing their contents with
 * equals, so only rows that changed are notified.
 */
package items;

import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.DelegateAdapterManager;

public abstract class ItemAdapter extends RecyclerView.Adapter {

    /** The list of current items to display */
    private List<ItemIdentifiable> items = new ArrayList<>();

    /** The delegate which will handle inflating and displaying items */
    private DelegateAdapterManager<ItemIdentifiable> delegate;

    /**
     * setupDelegate runs from this constructor, so a subclass's own field initializers and
     * constructor body have not yet run when it is called.
     */
    public ItemAdapter() {
        delegate = new DelegateAdapterManager<>();
        setupDelegate(delegate);
    }

    /**
     * Method to be implemented to configure the adapter delegate.
     * @param delegate the delegate to configure
     */
    protected abstract void setupDelegate(DelegateAdapterManager<ItemIdentifiable> delegate);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(items, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegate.onBindViewHolder(items, holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

    /**
     * Change content of the list
     * @param newItems the items to display
     */
    public void setItems(final List<ItemIdentifiable> newItems) {
        // The diff is computed against the old contents before they are replaced, because the
        // callbacks read items; clearing first would make every row look new.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition).getItemId().equals(newItems.get(newItemPosition).getItemId());
            }
        });

        // The new items are copied into the adapter's own list before dispatchUpdatesTo, so the
        // notified positions match what getItemCount and onBindViewHolder then read.
        items.clear();
        items.addAll(newItems);

        diffResult.dispatchUpdatesTo(ItemAdapter.this);
    }
}
