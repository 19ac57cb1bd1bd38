/*
 * Binds one Issue into a home grid cell with a cover and a publication-date label, each reacting
 * to taps, and dims the cell and blocks reading for preview users. Setup formats the short start
 * date, wires both click handlers and applies preview dimming, while clearing only blanks the
 * label. Analytics depend on the optional planning-slot model. A non-null slot flagged as a
 * planning slot logs a planning-slot click with its slot and adapter positions, and any other
 * state logs a home click instead.
 */
package app.api2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.PlaningSlotModel;
import jp.co.valvilio.magazine.util.CircularProgressBar;
import jp.co.valvilio.magazine.util.DisplayType;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.MagazineAnalytics;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.ViewDisplayHelper;
import jp.co.valvilio.magazine.util.UiUtil;
import jp.co.valvilio.magazine.util.Navigator;
import jp.co.valvilio.magazine.view.holder.base.BaseHolder;
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder;

public class PlaningSlotIssueHolder extends BaseHolder {

    /**
     * May be null. Null, or a slot that is not a planning slot, makes cover taps count as ordinary
     * home clicks.
     */
    private final PlaningSlotModel planingSlot;
    private final TextView publicationView;

    public static PlaningSlotIssueHolder create(ViewGroup parent, PlaningSlotModel planingSlot, FragmentActivity childFragmentManager) {
        return new PlaningSlotIssueHolder(BaseIssueViewHolder.getItemView(parent, R.layout.list_new_home_grid_item), planingSlot, childFragmentManager);
    }

    private PlaningSlotIssueHolder(View itemView, PlaningSlotModel planingSlot, FragmentActivity childFragmentManager) {
        super(itemView, childFragmentManager);
        this.publicationView = (TextView) itemView.findViewById(R.id.item_publication);
        this.planingSlot = planingSlot;
    }

    @Override
    protected Issue getIssueForIssueDetails(Issue issue) {
        return issue;
    }

    @Override
    public void setupOriginalView(final Issue issue) {
        // Only the start of the publication date is shown, in short form.
        this.publicationView.setText(DisplayTextUtil.formatPublishedShortStart(issue.getPublicationDate()));
        this.publicationView.setOnClickListener((view) -> onPublicationClicked(issue, view));
        showCover().setOnClickListener((view) -> onCoverClicked(issue, view));
        applyDisplayState(showCover());
    }

    // Preview users see the item dimmed.
    private void applyDisplayState(FrameLayout itemView) {
        // For users who are not preview users, nothing is changed here.
        if (LoginManager.getInstance().isPreviewUser()) {
            ViewDisplayHelper.applyDisplayType(this.publicationView, DisplayType.SHOW_ALPHA_ON_UI);
            ViewDisplayHelper.applyDisplayType(itemView, DisplayType.ENABLE_AND_SHOW_ALPHA_ON_UI);
        }
    }

    /**
     * A label tap opens the issue's detail screen without checking preview state, unlike a cover
     * tap.
     */
    private void onPublicationClicked(Issue issue, View view) {
        Navigator.getInstance().openIssueDetail(issue, this.activity);
    }

    private void onCoverClicked(Issue issue, View view) {
        // Preview users get a dialog instead of reading or downloading.
        if (LoginManager.getInstance().isPreviewUser()) {
            UiUtil.getInstance().showPreviewDialog(this.activity.getSupportFragmentManager());
            return;
        }

        // Analytics are recorded before the read or download action starts, and only once the
        // preview check has let the tap through.
        handleIssueTap(issue);
        performReadDownloadAction(issue);
    }

    private void handleIssueTap(Issue issue) {
        // This is the exact negation of the check in onTapCoverView, so for a given planingSlot
        // state only one of the two analytics events can fit.
        if (this.planingSlot == null || !this.planingSlot.isPlaningSlot()) {
            MagazineAnalytics.INSTANCE.trackHomeClick(issue);
        }
    }

    @Override
    protected void onTapCoverView(Issue issue) {
        if (this.planingSlot != null && this.planingSlot.isPlaningSlot()) {
            // Logs the issue id with both this holder's adapter position and the slot's own
            // position.
            MagazineAnalytics.INSTANCE.trackPlanningSlotIdClick(issue.getId(), getAdapterPosition(), this.planingSlot.getSlotPosition());
        }
    }

    @Override
    protected Issue toIssue(Issue issue) {
        return issue;
    }

    /**
     * Opens the issue first, then records the planning-slot analytics through onTapCoverView.
     */
    private void onCoverTapped(Issue issue) {
        Navigator.getInstance().showIssue(issue, this.activity);
        onTapCoverView(issue);
    }

    @Override
    protected BaseIssueViewHolder.ItemClickListener<Issue> getCoverImageShortClickListener() {
        // Short clicks on the cover image that come through the base hook are routed to
        // onCoverTapped.
        return (issue) -> onCoverTapped(issue);
    }

    @Override
    public MsDialogFragment.MsDialogHelperListener getLpCallbackListener(boolean ignoreNetworkCheck, Issue data) {
        // Only errors and ticket use react. Close, logout, retry and cancel do nothing.
        return new MsDialogFragment.MsDialogHelperListener() {
            @Override
            public void onError(RemException remException) {
                UiUtil.getInstance().showRemExceptionOnly(activity, remException);
            }

            @Override
            public void onUseTicket() {
                // Completes the flow for the issue passed into getLpCallbackListener, which the
                // anonymous class captures.
                onLpCompleted(data);
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onRetry() {
            }

            @Override
            public void onCancel() {
            }
        };
    }

    @Override
    protected void clearOriginalView() {
        // Blanks the label so that a reused view shows no stale date.
        publicationView.setText("");
    }

    @Override
    public CircularProgressBar getDownloadProgressBar() {
        // Uses the base holder's circular progress bar as the download indicator.
        return getCircularProgressBar();
    }
}
