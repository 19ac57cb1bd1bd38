/*
 * Backs a filterable list of annotation search results. The full list sits in allItems, while the
 * superclass field _dataItems holds the items currently shown. SearchFilter matches the query
 * against each annotation's text, title and note without regard to case. publishResults then swaps
 * _dataItems and refreshes the view. lastQuery, kept across passes, lets a query that extends the
 * previous one narrow the current results instead of scanning the full list again.
 */
package annotation.markup;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchAdapter
 */
public class AnnotationSearchAdapter extends AFGenAdapter<AnnotationSearchItem> implements Filterable {

    /**
     * Full, unfiltered list given to the constructor. An empty query restores it, and a query that
     * does not extend the last one searches it.
     */
    private List<AnnotationSearchItem> allItems;
    /**
     * Previous constraint, empty at first. It is updated only after a filtering pass that ran with
     * non-null _dataItems.
     */
    private String lastQuery = "";

    public AnnotationSearchAdapter(Context context, List<AnnotationSearchItem> dataItems, Class<?> viewItemImplementor) {
        super(context, dataItems, viewItemImplementor);

        this.allItems = dataItems;
    }

    private SearchFilter filter;
    @Override
    public Filter getFilter() {
        // Created on first request and reused for every later call.
        if (this.filter == null) {
            this.filter = new SearchFilter();
        }
        return this.filter;
    }


    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    public class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (_dataItems != null) {
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = allItems;
                    filterResults.count = allItems.size();
                }
                else {
                    // When the new query does not contain the last one, the search restarts from the
                    // full list; otherwise it narrows the previous results.
                    List<AnnotationSearchItem> source = _dataItems;
                    // Example: after "ca", the query "cat" contains it and filters the current
                    // results. After "cat", the queries "ca" and "dog" do not, so the search goes
                    // back to allItems.
                    if (!TextUtils.isEmpty(lastQuery)){
                        if (!constraint.toString().toUpperCase().contains(lastQuery.toUpperCase())){
                            if (allItems != null) {
                                source = allItems;
                            }
                        }
                    }
                    // A query is defined
                    List<AnnotationSearchItem> matchingItems = new ArrayList<>();
                    for (AnnotationSearchItem item : source) {
                        IAnnotation annotation = item.getAnnotation();

                        String annotationText = annotation.getText();
                        String annotationNote = annotation.getNote();
                        String annotationTitle = annotation.getTitle();

                        String query = constraint.toString().toUpperCase();

                        boolean matching = false;

                        // Each line ORs in one field, and a null or empty field never matches. An
                        // annotation whose only match is in its note is still kept.
                        matching = !TextUtils.isEmpty(annotationText) && annotationText.toUpperCase().contains(query) || matching;
                        matching = !TextUtils.isEmpty(annotationTitle) && annotationTitle.toUpperCase().contains(query) || matching;
                        matching = !TextUtils.isEmpty(annotationNote) && annotationNote.toUpperCase().contains(query) || matching;

                        if(matching){
                            matchingItems.add(item);
                        }
                    }
                    filterResults.count = matchingItems.size();
                    filterResults.values = matchingItems;

                }

                lastQuery = constraint == null ? "" : constraint.toString();
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When _dataItems was null, performFiltering left values unset, so the shown list
            // stays null.
            _dataItems = (List<AnnotationSearchItem>)results.values;
            notifyDataSetChanged();
        }
    }
}
