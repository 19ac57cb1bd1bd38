/*
 * Lists the issues of one category, ordered by a sort key taken from its arguments and updated by
 * local broadcasts. For publication date or title, issues come from the issue provider and are
 * wrapped as ListMagazineInfo and sorted in sortInfos. For article ranking, ranked issues come
 * from the ranking provider and keep the order they arrive in. A receiver registered in onCreate
 * and removed in onDestroy feeds new keys to onSortKeyChanged, which reloads through loadData;
 * categoryId and sortKey are the state these paths share.
 */
package jp.co.valvilio.magazine.fragment.listmagazine;

import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.home.RankingProvider;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.base.BaseListFragment;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.ListMagazineInfo;
import jp.co.valvilio.magazine.model.RankingIssue;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;

import issuelist.CategoryListAdapter;

/**
 * A fragment to list issues under a certain category.
 *
 */
public class ListMagazineCategoryFragment extends BaseListFragment {
    /**
     * Category to load; set in onCreate from the CategoryId argument, or "-1" when it is not
     * there.
     */
    protected String categoryId;
    /**
     * Current ordering; read by setupDataAsync and loadData to pick the provider and by the issue
     * callback to sort, and replaced by onSortKeyChanged.
     */
    protected SortKey sortKey;

    /**
     * Wraps every loaded issue with no ranking entry and the flag false. It then sorts by the key
     * that is current when the result arrives, not the one current when the load started.
     */
    private LoadListener<List<Issue>> issueLoadedCallback = new LoadListener<List<Issue>>() {
        @Override
        public void onLoaded(final List<Issue> issueList, final LoadStatus loadStatus, RemException exception) {
            List<ListMagazineInfo> infos = new ArrayList<>();
            for (Issue issue : issueList) {
                infos.add(new ListMagazineInfo(issue, null, false));
            }

            replaceData(sortInfos(ListMagazineCategoryFragment.this.sortKey, infos));
        }
    };

    /**
     * Forwards the key broadcast by ListMagazineFragment into this fragment's own
     * onSortKeyChanged.
     */
    private ListMagazineFragment.SortKeyChangeReceiver sortKeyReceiver = new ListMagazineFragment.SortKeyChangeReceiver() {

        @Override
        public void onSortKeyChanged(SortKey newKey) {
            ListMagazineCategoryFragment.this.onSortKeyChanged(newKey);
        }
    };

    protected RankingIssueListener rankingListener = (issueList) -> onRankingLoaded(issueList);

    private List<ListMagazineInfo> toMagazineInfos (final List<Issue> issues) {
        List<ListMagazineInfo> ret = new ArrayList<>();
        for (Issue issue : issues) {
            ret.add(new ListMagazineInfo(issue, null, false));
        }
        return ret;
    }

    /**
     * Pairs each ranked issue with its RankingIssue and the flag true. The list is not re-sorted,
     * so the ranking order is kept; a null list yields an empty page.
     */
    private void onRankingLoaded(final List<RankingIssue> issueList) {
        List<ListMagazineInfo> infos = new ArrayList<>();
        if (issueList != null) {
            for (RankingIssue rankingIssue : issueList) {
                infos.add(new ListMagazineInfo(rankingIssue.getIssue(), rankingIssue, true));
            }
        }

        replaceData(infos);
    }

    public enum SortKey {
        PUBLICATION_DATE,
        TITLE_NAME,
        ARTICLE_RANKING;
    }

    public interface RankingIssueListener {
        void onRankingIssues(List<RankingIssue> issues);
    }

    /**
     * The keys "CategoryId" and "SortKey" must match what onCreate reads back.
     */
    public static ListMagazineCategoryFragment newInstance(String categoryId, SortKey sortKey) {
        Bundle args = new Bundle();

        args.putString("CategoryId", categoryId);
        args.putSerializable("SortKey", sortKey);
        ListMagazineCategoryFragment fragment = new ListMagazineCategoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void registerSortReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(sortKeyReceiver, sortKeyReceiver.createIntentFilter());
    }

    private void unregisterSortReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(sortKeyReceiver);
    }

    /**
     * A repeated key does nothing. A new key is always stored, but when the adapter holds no data
     * yet nothing is reloaded, and the next setupDataAsync uses the stored key.
     */
    private void onSortKeyChanged(SortKey sortKey) {
        if (this.sortKey == sortKey) {
            return;
        }
        this.sortKey = sortKey;

        List data = adapter.getData();
        if (data == null || data.isEmpty()) {
            return;
        }

        loadData(this.sortKey);
    }

    private List<Issue> toIssues(List<ListMagazineInfo> magazineInfos) {
        List<Issue> ret = new ArrayList<>();
        for (ListMagazineInfo info : magazineInfos) {
            ret.add(info.getIssue());
        }
        return ret;
    }

    /**
     * Converts to plain issues, sorts them and rebuilds the infos, which drops any ranking entry.
     * For example, TITLE_NAME on three infos yields three new infos in title order, each with a
     * null ranking and the flag false. ARTICLE_RANKING falls to the default branch and returns the
     * list passed in, unsorted.
     */
    private List<ListMagazineInfo> sortInfos(SortKey key, List<ListMagazineInfo> infos) {
        List<Issue> issues = toIssues(infos);

        List<ListMagazineInfo> ret = infos;

        switch (key) {
            case PUBLICATION_DATE:
                Issue.sortByPublicationDate(issues);
                ret = toMagazineInfos(issues);
                break;
            case TITLE_NAME:
                Issue.sortByTitleName(issues);
                ret = toMagazineInfos(issues);
                break;

            default:
                break;
        }

        return ret;
    }

    /**
     * Scrolls back to the top before a reload, so the scroll listener does not page the old list
     * against the new data.
     */
    private void prepareReload() {
        scrollToTop();
    }

    /**
     * Scrolls to the top first, then starts the load for the key. Results arrive later through
     * issueLoadedCallback or rankingListener, which replace the data.
     */
    protected void loadData(SortKey key) {
        prepareReload();

        switch (key) {
            case PUBLICATION_DATE:
            case TITLE_NAME:
                loadIssuesByCategory(categoryId);
                break;
            case ARTICLE_RANKING:
                RankingProvider.getInstance().loadRanking(categoryId, rankingListener);
                break;
            default:
                break;
        }

        List isTemp = adapter.getData();
        adapter.setData(isTemp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to "-1" both when there are no arguments and when CategoryId is absent.
        categoryId = getArguments() != null ? getArguments().getString("CategoryId", "-1") : "-1";
        sortKey = (SortKey) getArguments().getSerializable("SortKey");
        // Registered here and removed in onDestroy, so sort changes are received for the whole
        // fragment lifetime, including while its view is gone.
        registerSortReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterSortReceiver();
    }

    @Override
    protected void setupDataAsync() {
        // Same branching as loadData but without scrolling to the top; ARTICLE_RANKING bypasses
        // sortInfos, so ranking order is kept.
        switch (sortKey) {
            case PUBLICATION_DATE:
            case TITLE_NAME:
                loadIssuesByCategory(categoryId);
                break;
            case ARTICLE_RANKING:
                RankingProvider.getInstance().loadRanking(categoryId, rankingListener);
                break;
            default:
                break;
        }
    }

    public void loadIssuesByCategory(String categoryId) {
        IssueProvider.getInstance().getIssuesForCategory(categoryId, issueLoadedCallback);
    }

    @Override
    protected CornerBackgroundAdapter createBaseViewAdapter() {
        return new CategoryListAdapter();
    }

    @Override
    protected View setupEmptyStateView(View view) {
        // Category pages provide no empty-state view.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_magazine_page;
    }
}
