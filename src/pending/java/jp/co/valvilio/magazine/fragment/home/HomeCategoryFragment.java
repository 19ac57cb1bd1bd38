/*
 * Grid page for one category: newInstance stores the category id in the arguments under
 * "CategoryId", and loadIssues reads it back to fetch that category's issues, sort them by
 * publication date and show them. It adds no header view and enables pull to refresh.
 */
package jp.co.valvilio.magazine.fragment.home;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.provider.DataCallback;
import jp.co.valvilio.magazine.provider.data.IssueProvider;
import jp.co.valvilio.magazine.view.adapter.base.BaseRecyclerAdapter;
import jp.co.valvilio.magazine.view.adapter.grid.CategoryIssuesAdapter;

/**
 * Display list of all issues in selected category.
 */
public class HomeCategoryFragment extends HomeGridFragment {

    @Override
    protected View createHeaderView(View parentView) {
        return null;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return new CategoryIssuesAdapter();
    }

    @Override
    public boolean isPullToRefreshEnabled() {
        return true;
    }

    /**
     * Return new instance of HomeCategoryFragment
     * @param categoryId category id to be passed on bundle
     * @return new instance of HomeCategoryFragment
     */
    public static HomeGridFragment newInstance(String categoryId) {
        // The id travels in the arguments bundle, which Android restores when it recreates the
        // fragment; a plain field would be lost.
        Bundle data = new Bundle();
        data.putString("CategoryId", categoryId);

        HomeCategoryFragment fragment = new HomeCategoryFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected void loadIssues() {
        // The fragment must be created through newInstance, since this reads the "CategoryId" key
        // it wrote.
        String categoryId = getArguments().getString("CategoryId");
        IssueProvider.getInstance().getIssuesByCategory(categoryId, new DataCallback<List<Issue>>() {
            @Override
            public void onLoaded(List<Issue> result, LoadStatus status, RemException e) {
                // A missing result is not shown.
                if (result == null) {
                    return;
                }
                // The status and exception are not consulted, so a non-null result is shown
                // whatever they say.
                Issue.sortByPublicationDate(result);
                HomeCategoryFragment.this.showIssues(result);
            }
        });
    }

}
