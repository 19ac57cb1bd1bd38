/*
 * Shows annotations in a recycler list backed by a sorted list, ordered by page index and then by
 * position within the page, and supports text search over them. The sorted list's callback passes
 * each insert, remove, move and change on to the adapter so that rows update in place. The first
 * non-empty query copies the current rows into filteredItems, and each later query removes that
 * copy from the list and adds back only the matching rows. An empty query restores the copy and
 * clears it. When an empty view is set, it replaces the list while there are no rows.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.annotation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.util.SortedList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralvavan.dp.reader.glasspane.annotationview.AnnotationItemDecoration;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationLayoutElement;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.dp.reader.widget.recyclerview.RecyclerItem;
import com.ralvavan.dp.reader.widget.undo.UndoableRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * This list view displays a list of annotations
 * in a SortedList, sorted by pages
 */
public class AnnotationListView extends UndoableRecyclerView<RecyclerItem> implements Filterable {

    /**
     * Copy of every row, taken on the first non-empty query, and null while no filter is active.
     * Queries match against this copy rather than against the rows currently shown, so narrowing
     * and then widening a query still finds all matches.
     */
    protected List<RecyclerItem> filteredItems;
    private String query;
    /**
     * Created lazily by getFilter and reused for every query.
     */
    private AnnotationFilter filter;

    /**
     * Shown in place of the list when the adapter has no rows; while it is null, updateEmptyView
     * leaves visibility alone.
     */
    private View emptyView;

    public AnnotationListView(Context context) {
        super(context);
    }

    public AnnotationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnotationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnnotationListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView.addItemDecoration(new AnnotationItemDecoration(getContext()));
    }

    @Override
    protected SortedList<RecyclerItem> createSortedList() {
        return new SortedList<>(RecyclerItem.class, new SortedList.Callback<RecyclerItem>() {
            @Override
            public int compare(RecyclerItem o1, RecyclerItem o2) {
                return comparePages(o1, o2);
            }

            /** Compare two RecyclerItem their annotation page
             * and their position in the page
             */
            public int comparePages(RecyclerItem o1, RecyclerItem o2) {
                AnnotationLayoutElement annotationLE1 = (AnnotationLayoutElement) o1.getData();
                AnnotationLayoutElement annotationLE2 = (AnnotationLayoutElement) o2.getData();

                // Items without an annotation, or whose location is not a page position, compare
                // as equal to the other item. A null first location is also caught below, because
                // instanceof is false for null.
                if (annotationLE1.getAnnotation() == null ||
                        annotationLE2.getAnnotation() == null ||
                        annotationLE2.getAnnotation().getLocation() == null) {
                    return 0;
                }

                if (!(annotationLE1.getAnnotation().getLocation() instanceof PagePositionLocation)) {
                    return 0;
                }
                if (!(annotationLE2.getAnnotation().getLocation() instanceof PagePositionLocation)) {
                    return 0;
                }
                PagePositionLocation pageLocation1 = (PagePositionLocation) annotationLE1.getAnnotation().getLocation();
                PagePositionLocation pageLocation2= (PagePositionLocation) annotationLE2.getAnnotation().getLocation();

                // Example: page 3 against page 5 gives -2, so the first item sorts earlier; on the
                // same page, positions 40 and 12 give 28, so the second item comes first.
                int pageCompare = pageLocation1.getPageIndex() - pageLocation2.getPageIndex();

                if (pageCompare == 0) {
                    return pageLocation1.getPositionInPage() - pageLocation2.getPositionInPage();
                }
                return pageCompare;
            }

            // These callbacks forward the sorted list's changes to the adapter as range
            // notifications, keeping rows and list in step.
            @Override public void onInserted(int position, int count) {adapter.notifyItemRangeInserted(position, count);}
            @Override public void onRemoved(int position, int count) {adapter.notifyItemRangeRemoved(position, count);}
            @Override public void onMoved(int fromPosition, int toPosition) {adapter.notifyItemMoved(fromPosition, toPosition);}
            @Override public void onChanged(int position, int count) {adapter.notifyItemRangeChanged(position, count);}
            @Override public boolean areItemsTheSame(RecyclerItem item1, RecyclerItem item2) {
                return sameAnnotation(item1, item2);
            }
            @Override public boolean areContentsTheSame(RecyclerItem oldItem, RecyclerItem newItem) {
                return sameContent(oldItem, newItem);
            }
            public boolean sameAnnotation(RecyclerItem item1, RecyclerItem item2) {
                AnnotationLayoutElement annotationLE1 = (AnnotationLayoutElement) item1.getData();
                AnnotationLayoutElement annotationLE2 = (AnnotationLayoutElement) item2.getData();
                // Two rows are the same item when their layout elements are equal, so re-adding an
                // equal element is treated as the same item.
                return annotationLE1.equals(annotationLE2);
            }
            // Returning false marks every matched pair as changed, so the adapter rebinds the row
            // on each update.
            public boolean sameContent(RecyclerItem item1, RecyclerItem item2) {return false;}
        });
    }

    @Override
    protected GenericRecyclerAdapter.ViewHolderFactory createAdapter() {
        return new GenericRecyclerAdapter.ViewHolderFactory() {
            @Override
            public GenericRecyclerAdapter.GenericViewHolder createViewHolder(ViewGroup parent, int type) {
                // Only view type 100 is built, as an AnnotationItemView wired to itemListener; any
                // other type yields null.
                switch (type) {
                    // annotation item type
                    case 100:
                        AnnotationItemView view = new AnnotationItemView(getContext(), itemListener);
                        return new GenericRecyclerAdapter.GenericViewHolder<>(view);
                    default:
                        return null;
                }
            }
        };
    }

    public void refreshItems() {
        // Rebinds every row without changing which rows are in the list.
        adapter.notifyItemRangeChanged(0, getAdapter().getItemCount());
    }

    @Override
    public void updateEmptyView() {
        if (emptyView != null) {
            // A count of zero or less hides the list and shows the empty view, and any positive
            // count does the reverse.
            if (adapter.getItemCount() <= 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Override the text wrapper method
     * because we wrap a general View and not a TextView
     */
    @Override
    protected TextView getTextFromEmptyView() {
        return null;
    }

    @Override
    public void setEmptyView(View view) {
        // The view is only stored here; updateEmptyView does the visibility switching.
        this.emptyView = view;
    }

    public void setFilterText(String query) {
        this.query = query;
        // Android's Filter runs performFiltering on a worker thread and then publishResults on the
        // UI thread, so the list changes after this call returns.
        getFilter().filter(this.query);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AnnotationFilter();
        }
        return filter;
    }

    /**
     * Filter class for annotations list view
     */
    public class AnnotationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty query returns the saved copy, which is null when no filter was
            // active; publishResults then leaves the list unchanged.
            if (constraint == null || constraint.length() == 0) {
                results.values = filteredItems;
                results.count = filteredItems == null ? 0 : filteredItems.size();

            } else {
                // The copy is taken only once, from the adapter's current rows, so later queries
                // search the full set rather than the previous result.
                if (filteredItems == null) {
                    filteredItems = new ArrayList<>();
                    int size =  adapter.items.size();
                    for (int i = 0; i < size; i++) {
                        filteredItems.add(adapter.items.get(i));
                    }
                }

                // Collects the matching rows from the copy in its stored order.
                List<RecyclerItem> array = new ArrayList<>();

                for (RecyclerItem item : filteredItems) {
                    if (matchesFilter(item, constraint)) {
                        array.add(item);
                    }
                }
                results.values = array;
                results.count = array.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<RecyclerItem> result = (List<RecyclerItem>) results.values;
            if (result != null) {
                // Every row that can be on screen belongs to the saved copy, so removing the copy
                // clears the shown rows before the result is added and no row is listed twice.
                AnnotationListView.super.removeItems(filteredItems);
                if (constraint == null || constraint.length() == 0) {
                    // An empty query ends filtering: the full copy is about to be re-added as the
                    // result, so the copy is dropped and the next query takes a fresh one.
                    filteredItems = null;
                }
                AnnotationListView.super.addItems(result);
            }
        }
    }

    /**
     * Check if the item math the filter query
     *
     * param item to check
     * param filter query
     * @return true if the item match the query, false if not
     */
    private boolean matchesFilter(RecyclerItem item, CharSequence constraint) {

        // Assumes each row's data is an AnnotationLayoutElement that has an annotation.
        IAnnotation annotation = ((AnnotationLayoutElement) item.getData()).getAnnotation();
        String annotationText = annotation.getText();
        String annotationTitle = annotation.getTitle();
        String annotationNote = annotation.getNote();

        // The query and the fields are both lowercased, so the match ignores case; for example,
        // the query "Note" matches the title "my notes".
        String filter = constraint.toString().toLowerCase();

        // Null or empty fields are skipped, and a match in any one of text, title or note is
        // enough.
        return (!TextUtils.isEmpty(annotationText) && annotationText.toLowerCase().contains(filter) ||
                !TextUtils.isEmpty(annotationTitle) && annotationTitle.toLowerCase().contains(filter) ||
                !TextUtils.isEmpty(annotationNote) && annotationNote.toLowerCase().contains(filter));
    }

}
