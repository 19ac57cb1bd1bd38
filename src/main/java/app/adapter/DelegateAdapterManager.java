/*
 * Routes RecyclerView adapter calls to delegates keyed by layout id: getItemViewType returns the
 * key of the first delegate that claims a position, and onCreateViewHolder and onBindViewHolder
 * look that delegate up again by the same key.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kiosk.search.adapter.AdapterDelegate;

public class DelegateAdapterManager<T> {
    /**
     * SparseArrayCompat keeps its keys sorted, so when several delegates claim a position, the one
     * with the lowest layout id wins.
     */
    private SparseArrayCompat<AdapterDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewType(List<T> items, int pos) {
        int i;
        for (i = 0; i < this.delegates.size(); ++i) {
            if (this.delegates.valueAt(i).isForViewType(items, pos)) {
                return this.delegates.keyAt(i);
            }
        }
        throw new NullPointerException("No AdapterDelegate matches position=" + pos + " in items");
    }

    public DelegateAdapterManager<T> addDelegate(AdapterDelegate<T> delegate) {
        // A second delegate with the same layout id replaces the first.
        this.delegates.put(delegate.getLayoutId(), delegate);
        return this;
    }

    public void onBindViewHolder(List<T> items, RecyclerView.ViewHolder holder, int position) {
        this.delegates.get(holder.getItemViewType()).bindViewHolder(items, holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.delegates.get(viewType).createViewHolder(parent);
    }
}
