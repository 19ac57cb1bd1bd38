/*
 * Shows recommended issues as a grid on the home page. setupDataAsync asks the recommendation
 * provider singleton for issues, sorts the delivered list by publication date and passes that same
 * list to replaceData. The empty state and the adapter come from the two factory overrides.
 */
package jp.co.valvilio.magazine.fragment.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.home.RecommendationProvider;

import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.base.HomeGridFragment;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;

import issuelist.RecommendationAdapter;

/**
 * This fragment creates a grid view for home page that presents recommended issues
 * for users sorted by publication date.
 *
 */
public class HomeRecommendationFragment extends HomeGridFragment {

    /**
     * Unlike the favorites grid, only the small message text is set here; the large text view
     * keeps whatever the layout gives it.
     */
    @Override
    protected View setupEmptyStateView(View emptyView) {
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_mag_recom));

        TextView textView = emptyView.findViewById(R.id.empty_small_text);
        textView.setText(R.string.no_user_recommendation_message);

        return emptyView.findViewById(R.id.empty_state_view);
    }

    @Override
    protected CornerBackgroundAdapter createBaseViewAdapter() {
        return new RecommendationAdapter();
    }

    @Override
    protected void setupDataAsync() {
        RecommendationProvider.getInstance().loadIssues(new LoadListener<List<Issue>>() {
            @Override
            public void onLoaded(List<Issue> issueList, LoadStatus loadStatus, RemException exception) {
                // The list from the provider is sorted as delivered and passed on without copying,
                // so the grid receives that same list object.
                Issue.sortByPublicationDate(issueList);
                HomeRecommendationFragment.this.replaceData(issueList);
            }
        });
    }

    @Override
    public boolean isGridLayout() {
        return true;
    }
}
