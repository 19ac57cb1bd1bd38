/*
 * Shows title search results for one query string and sends a tapped issue either to the host
 * activity or to a newly started activity. The host receives items through OnItemSelectedListener,
 * captured in onAttach if the host implements it. A tap saves the layout state before leaving the
 * list, and loadNextPage restores it once results arrive. The first page's offset is kept in the
 * saved state for that reload.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.search2.TitleSearch;
import app.search2.TitleSearchImpl;
import app.cyneza.CyneZaManager;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;
import app.adapter.DelegateAdapterManager;
import items.ItemAdapter;
import items.ItemIdentifiable;
import kiosk.search.adapter.SearchCountDelegate;
import kiosk.search.adapter.SearchDividerDelegate;
import kiosk.search.adapter.SearchIssueDelegate;
import searchitems.IssueItem;

import java.util.List;

public class QuerySearchFragment extends BaseSearchFragment {
    private TitleSearch searchLoader;
    private String query;
    private int currentOffset;
    /**
     * Null when the host activity does not implement the interface; tapping an item with content
     * then only saves the scroll state.
     */
    private OnItemSelectedListener listener;

    public static QuerySearchFragment newInstance(String query) {
        Bundle args = new Bundle();
        args.putString("query", query);

        QuerySearchFragment fragment = new QuerySearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    ItemAdapter createAdapter() {
        SearchIssueDelegate.OnIssueClickListener clickListener = new SearchIssueDelegate.OnIssueClickListener() {
            @Override
            public void onIssueClick(IssueItem item) {
                // Saved before leaving so the next loadNextPage result can put the list back at
                // this position.
                savedRecyclerState = layoutManager.onSaveInstanceState();

                // Items carrying content go to the host; other items open a new activity with the
                // item id and the Issue class as extras.
                if (item.getContent() != null) {
                    // Let the host handle the item
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                } else {
                    // Display the issue
                    String id = item.getId();
                    Intent intent = CyneZaManager.getInstance().getIntentFactory().getSettingsIntent(getContext());
                    intent.putExtra("EXTRA_ITEM_ID", id);
                    intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);

                    ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    getContext().startActivity(intent);
                }
            }
        };

        View.OnClickListener recyclerScroller = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        };

        return new ItemAdapter() {
            @Override
            protected void setupDelegate(DelegateAdapterManager<ItemIdentifiable> chain) {
                // Registers count, issue and divider rows; a tap on a divider scrolls to the top.
                chain.addDelegate(new SearchCountDelegate())
                        .addDelegate(new SearchIssueDelegate(clickListener))
                        .addDelegate(new SearchDividerDelegate(recyclerScroller));
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Optional: hosts that do not implement the interface still work, but content items do
        // nothing on tap.
        if (context instanceof OnItemSelectedListener) {
            this.listener = (OnItemSelectedListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchLoader = new TitleSearchImpl(getContext());
        query = getArguments().getString("query");

        if (null != savedInstanceState) {
            // Read back before onCreateView's reload, which passes it to loadAll.
            currentOffset = savedInstanceState.getInt("currentOffset");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentOffset", currentOffset);
    }

    @Override
    void loadNextPage() {
        searchLoader.loadAll(query, calculateSpanCount(), currentOffset, new TitleSearch.TitleSearchListener() {
            @Override
            public void onResult(List<ItemIdentifiable> items, boolean hasMore, int offset, ConnectionError error) {
                QuerySearchFragment.this.hasMore = hasMore;
                showResults(items, error);
                // Restores the position saved on the last tap or on recreation, after the adapter
                // has been filled.
                layoutManager.onRestoreInstanceState(savedRecyclerState);
            }
        });
    }

    @Override
    void loadFirstPage() {
        searchLoader.loadPage(query, calculateSpanCount(), new TitleSearch.TitleSearchListener() {
            @Override
            public void onResult(List<ItemIdentifiable> items, boolean hasMore, int offset, ConnectionError error) {
                QuerySearchFragment.this.hasMore = hasMore;
                // Only the first page records the offset.
                QuerySearchFragment.this.currentOffset = offset;
                showResults(items, error);
            }
        });
    }

    /**
     * Implemented by the hosting activity to take over items that carry content.
     */
    public interface OnItemSelectedListener {

        void onItemSelected(IssueItem item);
    }
}
