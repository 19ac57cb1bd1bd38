/*
 * Binds each RankingIssue to a list_b2b_magazine_item row through a private holder with
 * middle-size covers. onCreateViewHolder ignores the view type, so every row gets the same holder
 * kind. The holder hides the favorite icon, writes the rank before the formatted name and date,
 * and leaves the icon setup empty.
 */
package jp.co.valvilio.magazine.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.RankingIssue;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder;

/**
 * The ranked issues of a ranking category, one row each, the row starting with the issue's rank.
 * The ranking list uses it.
 */
public class RankingIssueAdapter extends CornerBackgroundAdapter<RankingIssue> {

    @Override
    public BaseIssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankingIssueHolder(BaseIssueViewHolder.getItemView(parent, R.layout.list_b2b_magazine_item), activity);
    }

    @Override
    protected boolean isDataEqual(RankingIssue lhs, RankingIssue rhs) {
        // Equal rank and equal issue id make the same row, so the same issue at a new rank counts
        // as changed. getIssueId must not be null on lhs.
        return lhs.getRank() == rhs.getRank() && lhs.getIssueId().equals(rhs.getIssueId());
    }

    private static class RankingIssueHolder extends BaseIssueViewHolder<RankingIssue> {

        private final View favoriteIcon;
        private final TextView issueNameAndDate;

        RankingIssueHolder(View v, FragmentActivity activity) {
            super(v, activity, R.dimen.issue_middle_thumbnail_width, R.dimen.issue_middle_thumbnail_height);
            favoriteIcon = v.findViewById(R.id.favorite_icon);
            issueNameAndDate = v.findViewById(R.id.issue_name_and_date);
        }

        @Override
        protected void clearOriginalView() {
            // Only the text is cleared; the favorite icon is hidden again on each bind.
            issueNameAndDate.setText("");
        }

        @Override
        protected void setupOriginalView(RankingIssue item) {
            // The favorite toggle is hidden on every bind, as MagazineItemHolder hides it.
            favoriteIcon.setVisibility(View.GONE);
            Issue issue = item.getIssue();
            if (issue != null) {
                // For example, rank 3 gives "3 " followed by the formatted name and date. Without
                // an issue, the text stays empty from clearOriginalView.
                issueNameAndDate.setText(item.getRank() + " "
                        + DisplayTextUtil.formatIssueNamePublished(issue.getName(), issue.getPublicationDate()));
            }
        }

        @Override
        protected void initializeIcon(RankingIssue item) {
        }

        @Override
        protected Issue toIssue(RankingIssue item) {
            // The base class loads this issue's cover, and a null issue gives the placeholder.
            return item.getIssue();
        }
    }
}
