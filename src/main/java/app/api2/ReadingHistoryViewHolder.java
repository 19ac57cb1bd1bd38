/*
 * Shows one reading-history entry as a large-thumbnail issue card with a last-read date, and maps
 * the entry to its Issue for each base hook that asks for one. Cover and description taps log
 * analytics events tagged with the issue title. The delete button removes the entry both from the
 * stored reading history and from the adapter list passed in at creation.
 */
package app.api2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.ReadingHistory;
import jp.co.valvilio.magazine.provider.ralvavan.ReadingHistoryProvider;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.view.adapter.base.DataListAdapter;
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder;

public class ReadingHistoryViewHolder extends BaseIssueViewHolder<ReadingHistory> {
    private final TextView readDateView;
    /**
     * This is the adapter that holds this row's list. The delete listener removes the entry from
     * it.
     */
    private final DataListAdapter adapter;

    public static ReadingHistoryViewHolder create(final ViewGroup parent, FragmentActivity childFragmentManager, DataListAdapter  adapter) {
        return new ReadingHistoryViewHolder(BaseIssueViewHolder.getItemView(
                parent, R.layout.list_reading_history_item), childFragmentManager, adapter);
    }

    private ReadingHistoryViewHolder(final View itemView, FragmentActivity childFragmentManager, DataListAdapter adapter) {
        // Uses the large thumbnail dimensions for this card.
        super(itemView, childFragmentManager, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height);
        this.readDateView = (TextView) itemView.findViewById(R.id.issue_read_date);
        this.adapter = adapter;
    }

    @Override
    protected void setupOriginalView(final ReadingHistory readingHistory) {
        // The date text is built from both the last-read date and the issue's end publication
        // date.
        this.readDateView.setText(DisplayTextUtil.formatLastReadDate(readingHistory.getLastReadDate(), readingHistory.getEndPublicationDate()));
    }

    @Override
    protected void clearOriginalView() {
        this.readDateView.setText("");
    }

    @Override
    protected Issue getIssueForIssueDetails(ReadingHistory readingHistory) {
        return readingHistory.getIssue();
    }

    @Override
    protected void onTapCoverView(final ReadingHistory readingHistory) {
        // The event records only the issue title, reached through toIssue.
        ReproHelper.trackTapIssue(ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_READING_HISTORY, toIssue(readingHistory).getTitle());
    }

    @Override
    protected void onTapDescription(final ReadingHistory readingHistory) {
        // Logs the same kind of title-only event as a cover tap, but with the description event
        // tag for reading history.
        ReproHelper.trackTapDescription(ReproHelper.TapDescriptionEvent.TAP_DESCRIPTION_VIA_READING_HISTORY, toIssue(readingHistory).getTitle());
    }

    @Override
    protected void initializeIcon(final ReadingHistory readingHistory) {
        // Do not have a icon for this card.
    }

    @Override
    protected Issue toIssue(final ReadingHistory readingHistory) {
        // Unwraps the history entry to its Issue, the same way getIssueForIssueDetails does.
        return readingHistory.getIssue();
    }

    @Override
    protected ItemClickListener getDeleteButtonClickListener() {
        return new BaseIssueViewHolder.ItemClickListener<ReadingHistory>() {
            @Override
            public void onAction(final ReadingHistory data) {
                // Storage removal is keyed by issue id. The same entry object is then dropped from
                // the adapter so that the list matches storage.
                ReadingHistoryProvider.getInstance2().remove(data.getIssueId());
                adapter.removeItem(data);
            }
        };
    }
}
