/*
 * Feeds a RecyclerView with widget models split into sticky headers and ordinary cells.
 * updateWidgets treats every enabled widget except the last as a header. The remaining widgets
 * become the adapter's rows through a diff, while the headers are kept aside together with a map
 * that links each cell to the id of the header before it. The sticky-header methods use that map
 * to create and bind the header view for a given row. Views come from a factory taken from the
 * service locator, chosen by each widget's badge type, and selections reported through the factory
 * are forwarded to the presenter.
 */
package app.widget3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapter2.AdapterDelegate;
import app.listupdate.ListUpdater;
import app.widget.chain.WidgetHandler;
import app.widget.view.AbsWidgetView;
import app.view.contract.CellViewFactoryContract;
import app.widget4.StitchWidgetListener;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StitchWidgetAdapter extends RecyclerView.Adapter<StitchWidgetAdapter.WidgetViewHolder> implements AdapterDelegate<StitchWidgetAdapter.WidgetViewHolder> {


    public static class WidgetViewHolder extends RecyclerView.ViewHolder {

        /**
         * Returns null when the factory built some other kind of View. The binding code in this
         * class relies on the factory producing AbsWidgetView instances.
         */
        public AbsWidgetView getWidgetView() {
            if (itemView instanceof AbsWidgetView) {
                return (AbsWidgetView) itemView;

            } else {
                return null;
            }
        }

        WidgetViewHolder(View v) {
            super(v);
        }
    }


    private final CellViewFactoryContract viewFactory;
    private final List<StitchWidgetInterface> items;  // item that you want to display
    /**
     * After each update this holds only the header widgets, and it is the list findWidgetById
     * searches.
     */
    private final List<StitchWidgetInterface> allWidgets;
    private StitchWidgetListener presenter;
    /**
     * Maps each header to null and each cell that follows a header to that header's id. Cells
     * before the first header get no entry.
     */
    private final Map<StitchWidgetInterface, String> headerIds;

    protected Context context;

    public StitchWidgetAdapter(Context context) {
        this.context = context;
        viewFactory = ServiceLocator.getInstance().getService(CellViewFactoryContract.class);
        items = new ArrayList<>();
        allWidgets = new ArrayList<>();
        headerIds = new HashMap<>();
    }

    /**
     * Compares ids ignoring case and does not stop at the first hit, so with duplicate ids the
     * last match wins. A null id matches nothing and yields null.
     */
    private StitchWidgetInterface findWidgetById(String widgetId) {
        StitchWidgetInterface swi = null;
        for (StitchWidgetInterface widget : allWidgets) {
            if (widget.getId().equalsIgnoreCase(widgetId)) {
                swi = widget;
            }
        }
        return swi;
    }

    /**
     * Splits widgets into headers (enabled, not last) and cells, diffs the cells into the
     * adapter, stores the headers, then maps each cell to the id of the header before it.
     */
    private void updateStickyHeaders(List<StitchWidgetInterface> allItems) {

        final List<StitchWidgetInterface> stickyHeaders = new ArrayList<>(allItems);
        final List<StitchWidgetInterface> otherCells = new ArrayList<>(allItems);

        // The loop stops one short of the end, so the last widget stays a cell even when it is
        // enabled. remove drops only the first equal element.
        for (int i = 0; i < allItems.size() - 1; i++) {
            StitchWidgetInterface item = allItems.get(i);
            if (item.isEnabled()) {
                otherCells.remove(item);
            }
        }

        ListUpdater.AdapterListUpdateCallback callback = new ListUpdater.AdapterListUpdateCallback(this);
        ListUpdater.applyDiff(callback, items, otherCells, 0, items.size());

        // removeAll takes out every element equal to any cell, which leaves only the headers, in
        // their original order.
        stickyHeaders.removeAll(otherCells);

        allWidgets.clear();
        allWidgets.addAll(stickyHeaders);

        headerIds.clear();
        String lastHeader = null;

        // Example: given A, B, C, D, E with A, C and E enabled, A and C become headers and B, D
        // and E become cells. The map then holds A to null, B to A's id, C to null, D to C's id
        // and E to C's id.
        for (int i = 0; i < allItems.size(); i++) {
            StitchWidgetInterface swi = allItems.get(i);
            if (swi.isEnabled() && i != allItems.size() - 1) {
                if (swi.isEnabled() && i < allItems.size() - 1) {
                    headerIds.put(swi, null);
                    lastHeader = swi.getId();
                }

            } else {
                // A cell seen before any header gets no entry, so later lookups treat it as having
                // no header.
                if (lastHeader != null) {
                    headerIds.put(swi, lastHeader);
                }
            }
        }
    }

    @Override
    public String getViewTypeName(int position) {

        // Returns the header id of the cell at this position, or null for a cell without a header.
        // An out-of-range position is logged at debug level and also yields null.
        String viewTypeStr = null;
        try {
            StitchWidgetInterface swi = items.get(position);
            viewTypeStr = headerIds.containsKey(swi) ? headerIds.get(swi) : null;
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.DEBUG, "WidgetAdapter", "getHeaderId(" + position + ")", e);
        }
        return viewTypeStr;
    }

    /**
     * Binds the header view with the header widget found through the cell's stored header id.
     */
    public void bindHeaderViewHolder(WidgetViewHolder holder, int itemPosition) {
        StitchWidgetInterface swi = items.get(itemPosition);

        if (swi != null && headerIds.containsKey(swi)) {

            String headerId = headerIds.get(swi);
            swi = findWidgetById(headerId);

            holder.getWidgetView().updateModel(swi);
        }
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder viewHolder, int index) {
        // Positions at or past the end are ignored instead of causing a throw.
        if (index < items.size()) {
            StitchWidgetInterface swi = items.get(index);
            viewHolder.getWidgetView().updateModel(swi);
        }
    }

    public WidgetViewHolder createHeaderViewHolder(ViewGroup parent, int itemPosition) {

        if (itemPosition < items.size()) {
            StitchWidgetInterface swi = items.get(itemPosition);

            // The factory receives -1 when the cell has no header or its header id matches no
            // stored header.
            int viewType = -1;

            if (swi != null && headerIds.containsKey(swi)) {

                String headerId = headerIds.get(swi);
                swi = findWidgetById(headerId);
                if (swi != null) {
                    viewType = swi.getBadge().getType();
                }
            }

            final View v = viewFactory.createView(parent.getContext(), viewType);
            final WidgetViewHolder viewHolder = new WidgetViewHolder(v);
            viewHolder.getWidgetView().getStickyHeaderGestureDispatcher().setTarget(parent);
            return viewHolder;
        }
        // Returns null when the position is out of range.
        return null;
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the badge type returned by getItemViewType, so the factory must handle every
        // badge type.
        final View v = viewFactory.createView(parent.getContext(), viewType);
        return new WidgetViewHolder(v);
    }

    /**
     * Removes the previous handler from the factory first, so the factory never holds two handlers
     * from this adapter. With a null presenter, no new handler is registered.
     */
    public void setPresenter(StitchWidgetListener presenter) {
        this.presenter = presenter;

        if (this.widgetActionListener != null) {
            viewFactory.removeListener(this.widgetActionListener);
        }

        if (presenter != null) {
            this.widgetActionListener = new WidgetHandler() {
                @Override
                protected boolean handleSelf(Context ctx, StitchWidgetInterface model) {
                    StitchWidgetAdapter.this.presenter.onWidgetSelected(model);
                    return true;
                }
            };

            viewFactory.addListener(this.widgetActionListener);
        }
    }

    /**
     * Default handler held by the field. setPresenter asks the factory to remove whatever handler
     * is stored here before installing a new one.
     */
    private WidgetHandler widgetActionListener = new WidgetHandler() {
        @Override
        protected boolean handleSelf(Context ctx, StitchWidgetInterface model) {
            StitchWidgetAdapter.this.presenter.onWidgetSelected(model);
            return true;
        }

    };


    /**
     * Returns the live row list, not a copy, so changing it directly skips the adapter's change
     * notifications.
     */
    public List<StitchWidgetInterface> getItems() {
        return items;
    }

    /**
     * Replaces both lists; the cells go through a diff, so the adapter gets granular change notifications.
     */
    public void updateWidgets(List<StitchWidgetInterface> widgets) {

        updateStickyHeaders(widgets);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The badge type serves as the view type and reaches onCreateViewHolder unchanged.
        return items.get(position).getBadge().getType();
    }
}
