/*
 * Shows search results within one issue, identified by the query, issue, zave and reader
 * arguments, and opens a tapped page through the CyneZa deep-link handler. newInstance packs the
 * four strings into the arguments, and onCreate reads them back and resets the loader. The base
 * class then triggers loadFirstPage or loadNextPage. The first page records the offset returned by
 * the loader, which is saved with the instance state and passed to loadAll when the fragment is
 * recreated.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import resources.StringRes;
import app.search2.IssueSearch;
import app.search2.IssueSearchImpl;
import app.cyneza.CyneZaManager;
import com.ralvavan.cyneza.controller.CyneZaDeepLinkHandlerInterface;
import com.ralvavan.utils.service.error.ConnectionError;
import app.adapter.DelegateAdapterManager;
import items.ItemAdapter;
import items.ItemIdentifiable;
import kiosk.search.adapter.SearchCountDelegate;
import kiosk.search.adapter.SearchDividerDelegate;
import kiosk.search.adapter.SearchHeaderDelegate;
import kiosk.search.adapter.SearchPageDelegate;

import java.util.List;

public class DeepLinkSearchFragment extends BaseSearchFragment {
    private final CyneZaDeepLinkHandlerInterface deepLinkHandler;
    private IssueSearch loader;
    private String query;
    private String issueId;
    private String zaveId;
    private String readerId;
    /**
     * Offset returned with the first page; loadNextPage only reads it, and it survives recreation
     * through the saved state.
     */
    private int currentOffset;

    /**
     * The deep link handler is fetched when the fragment is constructed, so CyneZaManager must
     * already be set up by then, also when the system recreates the fragment.
     */
    public DeepLinkSearchFragment() {
        deepLinkHandler = CyneZaManager.getInstance().getDeepLinkHandler();
    }

    public static DeepLinkSearchFragment newInstance(String query, String issueId, String zaveId,
            String readerId) {
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putString("issueId", issueId);
        args.putString("zaveId", zaveId);
        args.putString("readerId", readerId);

        DeepLinkSearchFragment fragment = new DeepLinkSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    ItemAdapter createAdapter() {
        // Used by divider rows: a tap smooth-scrolls to the top through SearchLayoutManager's
        // fixed-duration scroll.
        View.OnClickListener recyclerScroller = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        };

        return new ItemAdapter() {
            @Override
            protected void setupDelegate(DelegateAdapterManager<ItemIdentifiable> chain) {
                chain.addDelegate(new SearchPageDelegate(new SearchPageDelegate.OnPageClickListener() {
                    boolean enabled = true;

                    @Override
                    public void onPageClick(String page) {
                        // Drops one leading slash so the link does not get three after the scheme:
                        // "/a/b" becomes "a/b", giving scheme + "://a/b".
                        if (!TextUtils.isEmpty(page) && page.startsWith("/")) {
                            page = page.substring(1, page.length());
                        }
                        String deeplink = getResources().getString(StringRes.deepLinkScheme) + "://" + page;
                        // Opened against the hosting activity; the handler's cancel is called from
                        // onPause.
                        deepLinkHandler.open(getActivity(), Uri.parse(deeplink), null, null);
                    }
                }))
                        .addDelegate(new SearchCountDelegate())
                        .addDelegate(new SearchDividerDelegate(recyclerScroller))
                        .addDelegate(new SearchHeaderDelegate());
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the adapter already exists; createAdapter does not touch
        // the loader or the arguments read below.
        loader = new IssueSearchImpl(getContext());

        query = getArguments().getString("query");
        issueId = getArguments().getString("issueId");
        zaveId = getArguments().getString("zaveId");
        readerId = getArguments().getString("readerId");

        // Restored before onCreateView calls loadNextPage for a saved state, which passes this
        // offset to the loader.
        if (null != savedInstanceState) {
            currentOffset = savedInstanceState.getInt("currentOffset");
        }

        // Start from a clean search state
        loader.reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        deepLinkHandler.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentOffset", currentOffset);
    }

    @Override
    void loadNextPage() {
        // Passes the span count and the saved offset, and leaves currentOffset unchanged.
        loader.loadAll(query, issueId, zaveId, readerId, calculateSpanCount(), currentOffset, new IssueSearch.IssueSearchListener() {
            @Override
            public void onResult(List<ItemIdentifiable> items, boolean hasMore, int offset, ConnectionError error) {
                DeepLinkSearchFragment.this.hasMore = hasMore;
                showResults(items, error);
                // Applied after showResults has filled the adapter so the saved position has rows
                // to land on.
                layoutManager.onRestoreInstanceState(savedRecyclerState);
            }
        });
    }

    @Override
    void loadFirstPage() {
        loader.loadPage(query, issueId, zaveId, readerId, calculateSpanCount(), new IssueSearch.IssueSearchListener() {
            @Override
            public void onResult(List<ItemIdentifiable> items, boolean hasMore, int offset, ConnectionError error) {
                DeepLinkSearchFragment.this.hasMore = hasMore;
                // Only the first page sets the offset, which a later recreation hands to loadAll.
                DeepLinkSearchFragment.this.currentOffset = offset;
                showResults(items, error);
            }
        });
    }
}
