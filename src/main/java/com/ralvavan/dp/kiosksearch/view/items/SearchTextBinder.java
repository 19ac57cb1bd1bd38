/*
 * Fills the title, subtitle and date views of a search row, used by SearchHeaderView and
 * SearchIssueItemView. Two integer resources each pick the IssueDisplayField that a view shows.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import com.ralvavan.cyneza.data.IssueDisplayField;

import dates.DateFormatUtils;

import kiosksearch.R;

class SearchTextBinder {

    static void bind(String mName, String mTitleName, long publicationLong, TextView mTitleView, TextView mSubtitleView, TextView mDateView) {
        Context context = mTitleView.getContext();
        IssueDisplayField title = IssueDisplayField.fromId(context.getResources().getInteger(R.integer.display_title_field));
        IssueDisplayField subTitle = IssueDisplayField.fromId(context.getResources().getInteger(R.integer.display_subtitle_field));

        // The title shows the name or the formatted date; any other field hides it.
        if (title == IssueDisplayField.name) {
            mTitleView.setText(mName);
        } else if (title == IssueDisplayField.date) {
            mTitleView.setText(formatDate(context, publicationLong));
        } else {
            mTitleView.setVisibility(View.GONE);
        }

        // The subtitle gets the title name but is then hidden, whatever the settings.
        mSubtitleView.setText(mTitleName);

        mSubtitleView.setVisibility(View.GONE);

        // The date view shows the name only when the title does not already show it, or else the
        // date if that is chosen; otherwise it is hidden.
        if (subTitle == IssueDisplayField.name && title != IssueDisplayField.name) {
            mDateView.setText(mName);
        } else if (subTitle == IssueDisplayField.date) {
            mDateView.setText(formatDate(context, publicationLong));
        } else {
            mDateView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes milliseconds since the epoch and formats them with DateFormatUtils for the given
     * context.
     */
    static String formatDate(Context context, long time) {
        return DateFormatUtils.format(context,new Date(time));
    }
}
