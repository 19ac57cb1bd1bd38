/*
 * Shows the user's favorite titles as a grid on the home page. setupDataAsync asks the
 * favorite-title provider singleton for the list, takes the Issue held by each FavoriteTitle,
 * sorts those issues by publication date and hands them to replaceData from the base class.
 * setupEmptyStateView and createBaseViewAdapter supply the empty-state content and the adapter
 * that the base grid works with.
 */
package jp.co.valvilio.magazine.fragment.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.base.HomeGridFragment;
import jp.co.valvilio.magazine.model.FavoriteTitle;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.ralvavan.FavoriteTitleProvider;
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;

import issuelist.FavoriteTitleAdapter;

/**
 * This fragment creates a grid view for home page that presents users' favorite titles
 * sorted by publication date.
 *
 */
public class HomeFavoriteTitleFragment extends HomeGridFragment {

    /**
     * Fills the shared empty-state layout with the favorites icon and both a large and a small
     * message. It then returns the empty_state_view child, so the caller gets that child rather
     * than the view passed in.
     */
    @Override
    protected View setupEmptyStateView(View emptyView) {
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_lg));

        TextView textView = emptyView.findViewById(R.id.empty_large_text);
        textView.setText(R.string.no_favorite_title_title);

        textView = emptyView.findViewById(R.id.empty_small_text);
        textView.setText(R.string.no_favorite_title_message);

        return emptyView.findViewById(R.id.empty_state_view);
    }

    @Override
    protected CornerBackgroundAdapter createBaseViewAdapter() {
        return new FavoriteTitleAdapter();
    }

    @Override
    protected void setupDataAsync() {
        // The data reaches the grid only through this callback; setupDataAsync itself returns
        // nothing and does not wait for the load.
        FavoriteTitleProvider
                .Companion
                .getInstance()
                .loadFavorites(new LoadListener<List<FavoriteTitle>>() {
                    @Override
                    public void onLoaded(final List<FavoriteTitle> favoriteTitles, final LoadStatus loadStatus, final RemException exception) {
                        List<Issue> issues = new ArrayList<>();
                        // A null result from the provider is treated like having no favorites: an
                        // empty list still goes to replaceData and replaces whatever was shown.
                        if (favoriteTitles != null) {
                            for (FavoriteTitle currentFavoriteTitle : favoriteTitles) {
                                issues.add(currentFavoriteTitle.getIssue());
                            }
                        }
                        // The sort is called for its effect on the list and its return value is
                        // not used, so issues must be a mutable list, which the ArrayList above
                        // is.
                        Issue.sortByPublicationDate(issues);
                        HomeFavoriteTitleFragment.this.replaceData(issues);
                    }
                });
    }

    @Override
    public boolean isGridLayout() {
        return true;
    }
}
