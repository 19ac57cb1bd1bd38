/*
 * Shows a single-choice dialog of inquiry categories and returns the choice to the target
 * fragment. It reuses a dialog already registered under its tag, or creates one. The base select
 * dialog renders the list from getItems and takes each label from getItemNameRes.
 */
package jp.co.valvilio.magazine.fragment.userinquiry;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.activity.UserInquiryActivity.Category;
import jp.co.valvilio.magazine.fragment.base.SelectDialogFragment;

public class UserInquiryCategorySelectFragment extends SelectDialogFragment<Category> {

    public static void showCategorySelect(Fragment target, FragmentManager fragmentManager,
        Category checkedCategory) {
        // The same tag is used for the lookup and for showing, so a dialog that is already
        // attached is found again.
        String tag = "UserInquiryCategorySelectFragment";
        UserInquiryCategorySelectFragment fragment =
            (UserInquiryCategorySelectFragment) fragmentManager.findFragmentByTag(tag);
        // Reuse an already attached dialog instead of stacking a new one
        fragment = fragment == null ? new UserInquiryCategorySelectFragment() : fragment;
        fragment.showDialog(fragmentManager, tag, target, checkedCategory);
    }

    @Override
    protected List<Category> getItems() {
        // The order of the adds is the order shown. Category.DEFAULT is not in the list, so it can
        // never be picked here.
        return new ArrayList<Category>() {
            {
                add(Category.TITLE);
                add(Category.SUBSCRIPTION);
                add(Category.FEATURE);
                add(Category.UI);
                add(Category.ERROR);
                add(Category.OTHERS);
            }
        };
    }

    @Override
    protected int getItemNameRes(Category item) {
        return item.stringRes;
    }
}
