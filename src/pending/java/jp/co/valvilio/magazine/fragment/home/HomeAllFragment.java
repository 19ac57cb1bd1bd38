package jp.co.valvilio.magazine.fragment.home;

import android.view.View;

import java.util.List;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.provider.DataCallback;
import jp.co.valvilio.magazine.provider.data.IssueProvider;
import jp.co.valvilio.magazine.view.adapter.base.BaseRecyclerAdapter;
import jp.co.valvilio.magazine.view.adapter.grid.AllIssuesAdapter;

/**
 * Display all issues.
 */
public class HomeAllFragment extends HomeGridFragment {

    @Override
    protected View createHeaderView(View parentView) {
        // No header above the grid.
        return null;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return new AllIssuesAdapter();
    }

    @Override
    public boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected void loadIssues() {
        // The callback receives the result together with a status and an exception; a missing
        // result is not shown, otherwise the result is passed to sorting.
        IssueProvider.getInstance().getAllIssues(new DataCallback<List<Issue>>() {
            @Override
            public void onLoaded(List<Issue> result, LoadStatus status, RemException e) {
                if (result == null) {
                    return;
                }
                // Issues are sorted by publication date before they are shown.
                Issue.sortByPublicationDate(result);
                HomeAllFragment.this.showIssues(result);
            }
        });
    }

}
