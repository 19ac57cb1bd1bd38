/*
 * Maps each My Page tab, identified by its title string resource, to a new fragment for that
 * screen. The search tab's fragment depends on saveKeywordPage: home, result or update.
 * updateSearchArguments writes a keyword, a page key and a deep-link tab index into the shared
 * arguments, bumps a counter and notifies the pager. getItemPosition and getItemId then make the
 * pager drop the old search fragment and build one for the current page.
 */
package jp.co.valvilio.magazine.fragment.mypage;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.base.FixedTabPagerAdapter;
import jp.co.valvilio.magazine.util.ConstUtil;

public class MyPagePagerAdapter extends FixedTabPagerAdapter {

    /**
     * This is the Bundle passed in, not a copy, so updateSearchArguments writes into the host's
     * arguments when it supplied some.
     */
    private Bundle arguments;

    public ConstUtil.SaveKeywordPage saveKeywordPage = ConstUtil.SaveKeywordPage.MS_HOME_PG;

    /**
     * Counts search updates. getItemId adds it to the search tab's id so each update gets a new
     * id.
     */
    private int searchPages;

    MyPagePagerAdapter(FragmentManager fm, Bundle arguments) {
        super(fm);
        this.arguments = arguments;
    }

    private Fragment createSearchFragment() {
        Fragment searchFragment;
        // MS_HOME_PG and any other value fall to the default search home screen. All three screens
        // get the same shared arguments.
        switch (saveKeywordPage) {
            case MS_RESULT_PG:
                searchFragment = MySearchResultFragment.newInstance(this.arguments);
                break;
            case MS_UPDATE_PG:
                searchFragment = MySearchUpdateFragment.newInstance(this.arguments);
                break;
            default:
                searchFragment = MySearchHomeFragment.newInstance(this.arguments);
        }
        return searchFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // The tab's title resource, not its position, picks the fragment. Unknown ids fall back to
        // reading history.
        int titleRes = items.get(position);
        switch (titleRes) {
            case R.string.favorite_page:
                return new BookmarkFragment();
            case R.string.downloaded_zave:
                return new DownloadedZaveFragment();
            case R.string.reading_history:
                return new ReadingHistoryFragment();
            case R.string.favorite_title:
                return new FavoriteTitleFragment();

            case R.string.my_search:
                return createSearchFragment();
            default:
                return new ReadingHistoryFragment();
        }
    }

    public void updateSearchArguments(ConstUtil.Page page, ConstUtil.SaveKeywordPage msPageKey, String keyword) {
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString("keyword", keyword);
        arguments.putSerializable("MsPageKey", msPageKey);
        // The page must be a key of getPageTabMap(), because the Integer it returns is unboxed to
        // an int.
        int tabIndex = ConstUtil.INSTANCE.getPageTabMap().get(page);
        arguments.putInt("DeepLinkPages", tabIndex);
        searchPages++;
        // Notifying makes the pager call getItemPosition for each live page, which is where a
        // stale search fragment is dropped.
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // A search fragment of a type other than the current saveKeywordPage is removed. For
        // example, with MS_RESULT_PG set, a MySearchHomeFragment gets POSITION_NONE and getItem
        // builds a MySearchResultFragment. Every other fragment stays.
        if (object instanceof MySearchHomeFragment && this.saveKeywordPage != ConstUtil.SaveKeywordPage.MS_HOME_PG) {
            return POSITION_NONE;
        } else if (object instanceof MySearchResultFragment && this.saveKeywordPage != ConstUtil.SaveKeywordPage.MS_RESULT_PG) {
            return POSITION_NONE;
        } else if (object instanceof MySearchUpdateFragment && this.saveKeywordPage != ConstUtil.SaveKeywordPage.MS_UPDATE_PG) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    /**
     * The search tab's item id counts its pages, so that the pager (which finds a page's fragment by
     * its id) makes each new page's fragment (a second keyword's results too) in place of the one
     * that getItemPosition dropped.
     */
    @Override
    public long getItemId(int position) {
        // With 5 tabs and two search updates, the search tab's id is 5 + 2 = 7, while the other
        // tabs keep their position as their id.
        return items.get(position) == R.string.my_search ? getCount() + searchPages : position;
    }

    @Override
    protected List<Integer> getTabResourceIds() {
        // The order sets each tab's position: favorite page at 0, downloaded at 1, reading history
        // at 2 (MyPageFragment's default), favorite title at 3 and search at 4.
        final List<Integer> resIds = new ArrayList<Integer>() {
            {
                add(R.string.favorite_page);
                add(R.string.downloaded_zave);
                add(R.string.reading_history);
                add(R.string.favorite_title);
                add(R.string.my_search);
            }
        };
        return resIds;
    }
}
