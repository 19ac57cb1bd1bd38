/*
 * Defines the sort dialog for the downloaded-files list. It offers six sort keys, labels each with
 * the key's string resource, and shows them through the base select dialog, which reports the
 * choice to the listener fragment.
 */
package jp.co.valvilio.magazine.fragment.mypage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.fragment.base.SelectDialogFragment;
import jp.co.valvilio.magazine.util.SortKey;

public class DownloadedZaveSortDialogFragment extends SelectDialogFragment<SortKey> {
    @Override
    protected List<SortKey> getItems() {
        // These six keys are the only choices offered. Others in SortKey can't be picked here.
        return new ArrayList<SortKey>() {
            {
                add(SortKey.DOWNLOADED_DATE_DESCEND);
                add(SortKey.DOWNLOADED_PERCENT_DESCEND);
                add(SortKey.DOWNLOADED_SIZE_DESCEND);
                add(SortKey.END_PUBLICATION_DATE_ASCEND);
                add(SortKey.PUBLICATION_DATE_DESCEND);
                add(SortKey.TITLE_ASCEND);
            }
        };
    }

    @Override
    protected int getItemNameRes(SortKey sortKey) {
        return sortKey.stringRes;
    }

    /**
     * Any dialog already added under the same tag is removed first, so opening it twice leaves one
     * dialog. The current key is passed in as the selected item.
     */
    public static void showSortDialog(Fragment listener, FragmentManager fragmentManager,
                                      SortKey selected) {
        Fragment fragment = (DownloadedZaveSortDialogFragment) fragmentManager.findFragmentByTag("zaveSortDialog");
        if (fragment != null && fragment.isAdded()) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        DownloadedZaveSortDialogFragment sortDialogFragment = new DownloadedZaveSortDialogFragment();
        sortDialogFragment.showDialog(fragmentManager, "zaveSortDialog", listener, selected);
    }
}
