/*
 * Renders a related issue as a detail-grid card that shows its end publication date, and unwraps
 * the RelatedIssue to its Issue for the base hooks. Cover short clicks and info-container clicks
 * both go to the listener supplied at creation, each through a fresh listener object. Description
 * taps log a related-issues analytics event, and no icon is set up.
 */
package app.api2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import adapter.RelatedIssueAdapter;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.RelatedIssue;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder;

public class RelatedIssueHolder extends BaseIssueViewHolder<RelatedIssue> {

    private final TextView endDateView;
    /**
     * This listener receives the RelatedIssue itself, not the unwrapped Issue, on both click
     * paths.
     */
    private final RelatedIssueAdapter.OnRelatedIssueClickListener listener;

    public static RelatedIssueHolder create(ViewGroup parent, FragmentActivity childFragmentManager, RelatedIssueAdapter.OnRelatedIssueClickListener listener) {
        return new RelatedIssueHolder(BaseIssueViewHolder.getItemView(parent, R.layout.list_issue_detail_grid_item), childFragmentManager, listener);
    }

    private RelatedIssueHolder(View itemView, FragmentActivity childFragmentManager, RelatedIssueAdapter.OnRelatedIssueClickListener listener) {
        // Uses the detail-screen thumbnail dimensions for this card.
        super(itemView, childFragmentManager,
                R.dimen.issue_detail_thumbnail_width,
                R.dimen.issue_detail_thumbnail_height);
        this.endDateView = (TextView) itemView.findViewById(R.id.issue_end_date);
        this.listener = listener;
    }

    @Override
    protected Issue getIssueForIssueDetails(RelatedIssue issue) {
        return issue.getIssue();
    }

    @Override
    protected void setupOriginalView(final RelatedIssue issue) {
        // Shows the wrapped issue's end date rather than any date held on the RelatedIssue.
        this.endDateView.setText(DisplayTextUtil.formatPublishedEnd(issue.getIssue().getEndPublicationDate()));
    }

    @Override
    protected void onTapDescription(RelatedIssue issue) {
        // The event carries no issue data, only the related-issues tag.
        ReproHelper.trackTapOther(ReproHelper.TapOtherEvent.TAP_RELATED_ISSUES);
    }


    @Override
    protected Issue toIssue(RelatedIssue data) {
        return data.getIssue();
    }

    private BaseIssueViewHolder.ItemClickListener<RelatedIssue> createItemClickListener() {
        // A new instance is built on each call, so the two click hooks never share one object.
        return new BaseIssueViewHolder.ItemClickListener<RelatedIssue>() {
            @Override
            public void onAction(RelatedIssue data) {
                listener.onRelatedIssueClick(data);
            }
        };
    }

    @Override
    protected BaseIssueViewHolder.ItemClickListener<RelatedIssue> getCoverImageShortClickListener() {
        // A short click on the cover goes to the same listener call as an info-container click.
        return createItemClickListener();
    }

    @Override
    protected BaseIssueViewHolder.ItemClickListener<RelatedIssue> getInfoContainerClickListener() {
        return createItemClickListener();
    }

    @Override
    protected void clearOriginalView() {
        // Blanks the end date so that a reused view shows no stale value.
        endDateView.setText("");
    }

    @Override
    protected void initializeIcon(RelatedIssue data) {
        // Do not have a icon for this card.
    }
}
