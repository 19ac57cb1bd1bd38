/*
 * Shows the ranked issues for one category. The category id comes from the fragment arguments and
 * is read during onCreate. setupDataAsync first loads the ranking for that id through
 * RankingProvider, then fetches the listed issues by id through IssueProvider. It pairs each
 * ranking entry with its issue and passes the result to the base list's replaceData.
 */
package jp.co.valvilio.magazine.fragment.ranking;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.base.BaseListFragment;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.RankingIssue;
import jp.co.valvilio.magazine.model.db.Ranking;
import jp.co.valvilio.magazine.model.db.RankingInfo;
import jp.co.valvilio.magazine.provider.DataCallback;
import app.home.RankingProvider;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.view.adapter.RankingIssueAdapter;
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;

public class RankingCategoryFragment extends BaseListFragment {
    /**
     * Holds "-1" when no id was passed; it is sent to loadRanking and also prefixes each logged
     * ranking line.
     */
    private String categoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs inside initialize, so this call must stay or the base fragment's
        // onCreate never runs.
        initialize(savedInstanceState);
    }

    /**
     * Stores the id under "CategoryId", the same key initialize reads back, so the id survives
     * when the system recreates the fragment from its arguments.
     */
    public static RankingCategoryFragment newInstance(String categoryId) {
        Bundle args = new Bundle();
        args.putString("CategoryId", categoryId);
        RankingCategoryFragment fragment = new RankingCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ranking_list;
    }

    @Override
    protected CornerBackgroundAdapter createBaseViewAdapter() {
        return new RankingIssueAdapter();
    }
    
    @Override
    protected View setupEmptyStateView(View v) {
        // Returns null, so no empty-state view is supplied.
        return null;
    }
    
    private void initialize(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both missing arguments and a missing key fall back to "-1".
        categoryId = getArguments() == null ? "-1" : getArguments().getString("CategoryId", "-1");
    }

    /**
     * get the description of ranking data as a string.
     *
     * @param rankingInfo instance of {@link RankingInfo} 
     * @return string that is a description of ranking data
     */
    private String formatRankingInfo(RankingInfo rankingInfo) {
        // For example, rank 3, issue id "A12" and title "X" give "3 : A12 : X".
        return rankingInfo.getRank() + " : " + rankingInfo.getIssueId() + " : " + rankingInfo.getTitleName();
    } 

    @Override
    protected void setupDataAsync() {
        RankingProvider.getInstance().loadRanking(categoryId, new DataCallback<Ranking>() {
            @Override
            public void onResult(final Ranking ranking, LoadStatus status, RemException e) {
                // Loading-status results are ignored, so only a finished load updates the list.
                if (status.isLoading()) {
                    // do nothing while loading data.
                    return;
                }

                // A null or empty ranking clears the list by passing null to replaceData.
                if (ranking == null || ranking.getItems().isEmpty()) {
                    RankingCategoryFragment.this.replaceData(null);
                } else {
                    // The ids are collected in ranking order and sent to the issue lookup in a
                    // single request.
                    final List<String> issueIds = new ArrayList<>();
                    for (RankingInfo info : ranking.getItems()) {
                        issueIds.add(info.getIssueId());
                        AppLogger.INSTANCE.log(categoryId + " : " + formatRankingInfo(info));
                    }

                    // Look up the issues listed in the ranking
                    IssueProvider.getInstance().fetchIssuesByIds(issueIds, new DataCallback<List<Issue>>() {
                        @Override
                        public void onResult(List<Issue> issues, LoadStatus status, RemException e) {
                            // Issues are indexed by id; a null result leaves the map empty, and a
                            // repeated id keeps the last issue.
                            Map<String, Issue> issueMap = new HashMap<>();
                            if (issues != null) {
                                for (Issue issue : issues) {
                                    issueMap.put(issue.getId(), issue);
                                }
                            }
                            
                            List<RankingIssue> rankingIssues = new ArrayList<>();
                            // Walks the ranking again so the output keeps the ranking's order and
                            // length; an entry whose issue was not returned gets a null issue.
                            for (RankingInfo info : ranking.getItems()){
                                rankingIssues.add(new RankingIssue(info, issueMap.get(info.getIssueId())));
                            }

                            RankingCategoryFragment.this.replaceData(rankingIssues);

                        }
                    });
                }
            }
        });
    }
}
