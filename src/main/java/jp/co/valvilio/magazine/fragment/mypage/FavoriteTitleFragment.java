/*
 * Shows the user's favorite titles from FavoriteTitleProvider, sorted by registration date, with
 * its own empty-state image and texts. Each successful load also goes to the Repro profile, and
 * each resume is tracked as a screen view.
 */
package jp.co.valvilio.magazine.fragment.mypage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.base.BaseListFragment;
import jp.co.valvilio.magazine.model.FavoriteTitle;
import jp.co.valvilio.magazine.provider.ralvavan.FavoriteTitleProvider;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;

import adapter.FavoriteTitleAdapter;

public class FavoriteTitleFragment extends BaseListFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, not only the first display, so switching back to this tab
        // counts again.
        ReproHelper.trackScreen(ReproHelper.ScreenEvent.MY_PAGE_FAVORITE_TITLE);
    }

    @Override
    protected View setupEmptyStateView(View rootView) {
        ImageView emptyImage = (ImageView) rootView.findViewById(R.id.empty_image);
        emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_0_favorite_title));
        TextView emptyLargeText = (TextView) rootView.findViewById(R.id.empty_large_text);
        emptyLargeText.setText(R.string.no_favorite_title_title);
        TextView emptySmallText = (TextView) rootView.findViewById(R.id.empty_small_text);
        emptySmallText.setText(R.string.no_favorite_title_message);
        return rootView.findViewById(R.id.empty_state_view);
    }

    @Override
    protected CornerBackgroundAdapter createBaseViewAdapter() {
        return new FavoriteTitleAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_farovite_title;
    }

    @Override
    protected void setupDataAsync() {
        // A failed load (an exception) is skipped. Otherwise the sort, the adapter and the profile
        // update all get the items as delivered (null when there are no favorites).
        FavoriteTitleProvider.Companion.getInstance().loadFavorites((items, status, exception) -> {
            if (exception != null) {
                return;
            }
            FavoriteTitle.sortByRegisteredDate(items);
            replaceData(items);
            // The profile gets the list after it has been sorted in place, so it sees the same
            // order as the screen.
            ReproHelper.ReproProfiles.sendFavoriteTitles(items);
        });
    }
}
