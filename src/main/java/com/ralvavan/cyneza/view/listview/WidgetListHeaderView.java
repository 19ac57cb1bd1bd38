/*
 * Shows a titled list of kiosk items under a header, with progress and no-content states.
 * bindHeader puts the view into a loading state with no items, and updateModel later fills the
 * builder's item list from the model and refreshes the adapter. The adapter picks one of two cell
 * layouts by item type. Every instance with the same Context shares one RecycledViewPool, held in
 * a static map that a single application-wide lifecycle callback empties when that Activity is
 * destroyed.
 */
package com.ralvavan.cyneza.view.listview;

import app.kiosk.catalog.IssueItem;
import app.kiosk.catalog.KioskItem;
import res.KioskSearchLayouts;
import app.cyneza.view2.AbsCyneZaListView;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.stitch.presentation.view.recyclerview.RecyclerViewHorizontal;
import com.ralvavan.cyneza.view.cellview.IssueCellView;
import com.ralvavan.cyneza.view.cellview.CyneZaCellView;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetListHeaderView extends AbsCyneZaListView<CyneZaGenericListHeaderModel, KioskItem> {

    /**
     * This is process-wide and is set by the first instance, so the cleaner is registered with the
     * Application only once.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Pools are keyed by each view's Context, and only the cleaner removes entries, using the
     * destroyed Activity as the key. A pool is therefore released only when the view's context is
     * that Activity itself.
     */
    private static Map<Context, RecyclerView.RecycledViewPool> recycledPools = new HashMap<>();

    /**
     * Holds the last model passed to updateModel and stays null until then.
     */
    protected CyneZaGenericListHeaderModel model;

    public WidgetListHeaderView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        registerLifecycleCallbacks();
    }

    /**
     * Resets to a loading state: the progress bar shows, a null title becomes empty, and the items
     * are cleared and the adapter notified, so cells from a previous widget disappear before new
     * data arrives.
     */
    public void bindHeader(String title, boolean visible) {
        setProgressBar(true);
        titleView.setText(title != null ? title : "");
        builder.setHeaderVisible(visible);
        builder.reset();
        builder.getItems().clear();
        builder.getAdapter().notifyDataSetChanged();
    }

    public void registerLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new RecycledPoolCleaner();
            ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Override
    public void updateModel(CyneZaGenericListHeaderModel listHeaderModel) {
        this.model = listHeaderModel;

        setProgressBar(false);

        // On an error nothing is replaced, so the items already shown stay, along with the old
        // title and header visibility.
        if (ConnectionError.isSuccess(listHeaderModel.getError())) {
            // A null item list on success keeps the current items but still updates the title and
            // header visibility.
            if (listHeaderModel.getItems() != null) {
                builder.getItems().clear();
                builder.getItems().addAll(listHeaderModel.getItems());
                builder.getAdapter().notifyDataSetChanged();

                if (builder.getRecyclerView() instanceof RecyclerViewHorizontal) {
                    ((RecyclerViewHorizontal) builder.getRecyclerView()).setUniqueId(listHeaderModel.getId());
                }
            }

            titleView.setText(listHeaderModel.getTitle() != null ? listHeaderModel.getTitle() : "");
            builder.setHeaderVisible(listHeaderModel.isHeaderVisible());
        }

        // Refresh the no-content state on success, or when no items are shown
        if (ConnectionError.isSuccess(listHeaderModel.getError()) || builder.getItems().isEmpty())
            setNoContent(listHeaderModel.getError());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //No need to set the recycledViewPool if we are in EditMode
        if (isInEditMode()) {
            return;
        }

        builder.setHeaderVisible(false);

        // One shared pool per context for both cell view types
        final Context context = getContext();
        // The first view inflated for a context creates the pool, and later views with the same
        // context reuse it, so cells can move between lists on one screen.
        if (recycledPools.get(context) == null) {
            final RecyclerView.RecycledViewPool recycledPool = new RecyclerView.RecycledViewPool();
            // Keeps up to 12 spare views for each of the two view types returned by
            // CellAdapter.getItemViewType, so these type numbers must stay in step with it.
            recycledPool.setMaxRecycledViews(2, 12);
            recycledPool.setMaxRecycledViews(52, 12);
            recycledPools.put(context, recycledPool);
        }
        builder.getRecyclerView().setRecycledViewPool(recycledPools.get(context));

    }

    public void setOnSKCellViewClickListener(CyneZaCellView.OnSKCellViewClickListener clickListener) {
        // Does nothing if the adapter is not a CellAdapter, for example when a subclass's
        // createAdapter returns another type. Otherwise the listener reaches each cell when it is
        // next bound.
        if (builder != null && builder.getAdapter() instanceof WidgetListHeaderView.CellAdapter) {
            ((CellAdapter) builder.getAdapter()).setClickListener(clickListener);
        }
    }

    @Override
    public CyneZaGenericListHeaderModel getModel() {
        return model;
    }

    @Override
    public RecyclerView.Adapter createAdapter(List<KioskItem> items) {
        return new CellAdapter(items);
    }

    public View getHeaderView() {
        return headerContainer;
    }

    /**
     * Wraps one cell view and exposes it typed to its cell class.
     */
    public static class CellViewHolder<V extends CyneZaCellView> extends RecyclerView.ViewHolder {

        protected V cellView;

        public CellViewHolder(V cellView) {
            super(cellView);
            this.cellView = cellView;
        }

        public V getCellView() {
            return cellView;
        }
    }

    /**
     * This is an inner class, so inflation uses the enclosing view's context.
     */
    public class CellAdapter<DTO extends KioskItem> extends RecyclerView.Adapter<CellViewHolder> {

        protected List<DTO> items;
        protected CyneZaCellView.OnSKCellViewClickListener clickListener;

        public CellAdapter(List<DTO> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {
            // The listener is set on every bind, so a listener changed through setClickListener
            // reaches cells as they are rebound.
            holder.getCellView().setOnSKCellViewClickListener(clickListener);
            holder.getCellView().updateModel(items.get(position));
        }

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CellViewHolder viewHolder = null;
            // View type 2 inflates the generic store kit cell and 52 the issue cell. Any other
            // type yields a null holder, but getItemViewType produces only these two.
            if (viewType == 2) {
                viewHolder = new CellViewHolder<CyneZaCellView>((CyneZaCellView) LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.STORE_KIT_CELL, parent, false));
            } else if (viewType == 52) {
                viewHolder = new CellViewHolder<IssueCellView>((IssueCellView) LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.ISSUE_CELL, parent, false));
            }
            return viewHolder;
        }

        public void setClickListener(CyneZaCellView.OnSKCellViewClickListener listener) {
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * An IssueItem or any subclass maps to 52, and every other KioskItem maps to 2.
         */
        @Override
        public int getItemViewType(int position) {
            // 52: issue cells, 2: generic store kit cells
            if (items.get(position) instanceof IssueItem) {
                return 52;
            } else {
                return 2;
            }
        }
    }

    /**
     * Only onActivityDestroyed acts: it clears and drops the pool stored under that Activity.
     */
    private static class RecycledPoolCleaner implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Do nothing
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Do nothing
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Do nothing
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Release the pool shared by the destroyed activity
            RecyclerView.RecycledViewPool recycledPool = recycledPools.get(activity);
            if (recycledPool != null) {
                recycledPool.clear();
            }
            // Removing after the clear also covers a missing entry, since remove on an absent key
            // does nothing.
            recycledPools.remove(activity);
        }
    }
}
