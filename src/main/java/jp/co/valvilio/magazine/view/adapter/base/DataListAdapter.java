package jp.co.valvilio.magazine.view.adapter.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sqisland.android.recyclerview.AutofitRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.R;

/**
 * This class encapsulates a list of data shown in a {@link RecyclerView}.
 *
 * @param <T> The type of {@link RecyclerView.ViewHolder} that will be the populated view holder
 * @param <E> The type of object stored in the data list
 */
public abstract class DataListAdapter<T extends RecyclerView.ViewHolder, E> extends RecyclerView.Adapter<T> {

    protected List<E> data;

    protected FragmentActivity activity;
    protected ProgressBar progressBar;
    protected RecyclerView recyclerView;
    protected LinearLayout loadMoreDataProgressBar;
    protected View emptyStateView;
    protected int resourceIdx;

    public DataListAdapter() {
        data = new ArrayList<>();
    }

    private void hideLoadMoreDataProgressBar() {
        if (loadMoreDataProgressBar != null && loadMoreDataProgressBar.getVisibility() == View.VISIBLE) {
            loadMoreDataProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the current list in place to match the new one, notifying each changed position.
     *
     * @param newData new list to show
     */
    private void modifyItem(List<E> newData) {
        int i = 0;
        // Compares by position only: a single insertion at the front marks every later item
        // changed and adds one at the end.
        while (i < data.size() || i < newData.size()) {
            if (i >= data.size()) {
                // add data
                data.add(newData.get(i));
                notifyItemInserted(i);
            } else if (i >= newData.size()) {
                // delete data
                data.remove(i);

                notifyItemRemoved(i);
                // Skips i++ because the removal shifted the next item down to index i.
                continue;
            } else {
                // check data
                E oldData = data.get(i);
                E newDatum = newData.get(i);
                if (!isDataEqual(oldData, newDatum)) {
                    data.set(i, newDatum);
                    notifyItemChanged(i);
                }
            }
            i++;
        }
    }

    /**
     * Notify the end of the list that new data has been added
     *
     * @param newData data to append to the list
     */
    public void addNewData(List<E> newData) {
        hideLoadMoreDataProgressBar();

        int oldSize = data.size();
        if (newData != null) {
            data.addAll(newData);
            if (recyclerView instanceof AutofitRecyclerView) {
                // In a grid the last partial row is redrawn: with span 3 and old size 10, the
                // changed range starts at 7 and covers the 3 old items; the new items are inserted.
                int changedStart = Math.max(0, oldSize - ((AutofitRecyclerView) recyclerView).getSpanCount());
                notifyItemRangeChanged(changedStart, oldSize - changedStart);
                notifyItemRangeInserted(oldSize, newData.size());
            } else {
                notifyItemRangeInserted(oldSize, newData.size());
            }
        }
    }

    protected abstract boolean isDataEqual(E oldData, E newData);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // used to maintain reference from other forms of the RecyclerView
        // example: AutofitRecyclerView
        this.recyclerView = recyclerView;
        progressBar = (ProgressBar) ((ViewGroup) recyclerView.getParent()).findViewById(R.id.progress_bar);
        loadMoreDataProgressBar = (LinearLayout) ((ViewGroup) recyclerView.getParent()).findViewById(R.id.progress_bar_load_more);
    }

    @Override
    public abstract T onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(T holder, int position);

    @Override
    public int getItemCount() {
        return data.size();
    }

    public LinearLayout getLoadMoreDataProgressBar() {
        return loadMoreDataProgressBar;
    }

    /**
     * Remove the item matching the data passed in the entire list of data.
     *
     * @param object the data to be removed
     */
    public void removeItem(E object) {
        for (int i = 0; i < data.size(); i++) {
            // Only the first matching item is removed.
            if (isDataEqual(data.get(i), object)) {
                data.remove(i);
                notifyItemRemoved(i);
                if (recyclerView != null && emptyStateView != null && data.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyStateView.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public void setActivity(FragmentActivity context) {
        this.activity = context;
    }

    public List<E> getData() {
        return data;
    }

    public void setData(List<E> newData) {
        if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

        if (recyclerView != null && emptyStateView != null) {
            boolean isEmpty = (newData == null || newData.size() == 0);
            recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyStateView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }

        // The home adapter adopts the list itself, so later changes to newData change the shown
        // data.
        if (isHomeContentAdapter()) {
            data = newData;
            notifyDataSetChanged();
        } else {
            if (newData == null) {
                data.clear();
                notifyDataSetChanged();
            } else {
                modifyItem(newData);
            }
        }
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public boolean isHomeContentAdapter() {
        return false;
    }

    public void setEmptyStateView(View emptyStateView) {
        this.emptyStateView = emptyStateView;
    }
}
