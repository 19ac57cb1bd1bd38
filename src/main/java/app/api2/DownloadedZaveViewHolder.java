/*
 * Binds a downloaded ZaveFile to a list row with large thumbnail dimensions, showing the issue's
 * publication range, the cached size and either a completed label or a download percentage. The
 * download area, size and percentage views are enabled only when the download is complete, and
 * clearOriginalView leaves them blank and disabled. The delete button shows a non-cancelable
 * progress dialog, removes the cached file by issue id in a BackgroundTask2, and afterwards
 * dismisses the dialog, removes the row from the adapter and calls DeleteCallback.onDeleted. Taps
 * on the cover and description are reported through ReproHelper as coming from the downloaded
 * list.
 */
package app.api2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import background.BackgroundTask2;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.ZaveFile;
import jp.co.valvilio.magazine.provider.ralvavan.ZaveFileProvider;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.view.CustomProgressDialog;
import jp.co.valvilio.magazine.view.adapter.base.DataListAdapter;
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder;

/**
 * View holder for downloaded Zave content.
 */
public class DownloadedZaveViewHolder extends BaseIssueViewHolder<ZaveFile> {

    private final TextView issueDateView;
    private final View downloadArea;
    private final TextView percentageView;
    private final TextView sizeView;
    private final DeleteCallback deleteCallback;
    private final DataListAdapter adapter;
    /**
     * Stored so the delete listener can build its progress dialog from it.
     */
    private final FragmentActivity fragmentManager;

    /**
     * Private; create inflates list_zave_file_item and passes the activity, callback and adapter
     * through unchanged. deleteCallback is invoked later without a null check, so it must not be
     * null.
     */
    private DownloadedZaveViewHolder(final View itemView,
                                     final FragmentActivity fragmentManager,
                                     final DeleteCallback deleteCallback,
                                     final DataListAdapter adapter) {
        super(itemView, fragmentManager,
                R.dimen.issue_large_thumbnail_width,
                R.dimen.issue_large_thumbnail_height);

        issueDateView = itemView.findViewById(R.id.issue_date);
        downloadArea = itemView.findViewById(R.id.download_area);
        percentageView = itemView.findViewById(R.id.download_percentage);
        sizeView = itemView.findViewById(R.id.download_size);
        this.deleteCallback = deleteCallback;
        this.adapter = adapter;
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void clearOriginalView() {
        issueDateView.setText("");
        sizeView.setText("");
        percentageView.setText("");
        // Disabled is the reset state, matching what setupOriginalView sets for a download that is
        // not complete.
        downloadArea.setEnabled(false);
        percentageView.setEnabled(false);
        sizeView.setEnabled(false);
    }

    @Override
    protected void setupOriginalView(final ZaveFile item) {

        final Issue issue = toIssue(item);

        issueDateView.setText(DisplayTextUtil.formatPublishedRange(
                issue.getPublicationDate(), issue.getEndPublicationDate(),
                false));

        sizeView.setText(DisplayTextUtil.formatFileSize(item.getCacheSize()));

        // A complete download shows the download_completed text; otherwise download_not_completed
        // is filled with getDownloadPercent, e.g. 42 for a file that is 42 percent downloaded.
        if (item.isCompletelyDownload()) {
            percentageView.setText(R.string.download_completed);
        } else {
            Context context = MagazineApplication.getAppContext();
            percentageView.setText(context.getString(R.string.download_not_completed, item.getDownloadPercent()));
        }

        // Dim the download area unless the download is complete.
        downloadArea.setEnabled(item.isCompletelyDownload());
        sizeView.setEnabled(item.isCompletelyDownload());
        percentageView.setEnabled(item.isCompletelyDownload());
    }

    /**
     * Generates a view holder instance.
     *
     * @param parent           list view item that will be passed to parent.
     * @param fragmentManager  fragment manager override.
     * @param deleteCallback   deletion callback.
     * @param adapter          adapter holding the item.
     * @return zave file view holder.
     */
    public static DownloadedZaveViewHolder
    create(final ViewGroup parent, final FragmentActivity fragmentManager,
           final DeleteCallback deleteCallback, final DataListAdapter adapter) {
        return new DownloadedZaveViewHolder(getItemView(parent,
                R.layout.list_zave_file_item), fragmentManager,
                deleteCallback, adapter);
    }

    /**
     * Called when a Zave file has been deleted.
     */
    public interface DeleteCallback {

        /**
         * Notification that a Zave file has been deleted.
         */
        void onDeleted();

    }

    @Override
    protected Issue getIssueForIssueDetails(ZaveFile item) {
        return item.getIssue();
    }

    @Override
    protected void initializeIcon(ZaveFile item) {
        // nothing to do
    }

    @Override
    protected ItemClickListener getDeleteButtonClickListener() {
        return new ItemClickListener<ZaveFile>() {
            @Override
            public void onAction(ZaveFile item) {
                final Issue issue = toIssue(item);
                // The dialog is created per tap and made non-cancelable, so it stays up until
                // onPostExecute hides and dismisses it.
                final CustomProgressDialog progDialog = new CustomProgressDialog(fragmentManager);
                progDialog.setCancelable(false);
                progDialog.show();
                new BackgroundTask2() {
                    @Override
                    protected void doInBackground() {
                        // Removal is keyed by the issue id rather than by the ZaveFile itself; the
                        // 200 ms sleep that follows delays onPostExecute by at least that much,
                        // and an interruption during it is only printed.
                        ZaveFileProvider.getInstance().remove(issue.getId());
                        try {
                            Thread.sleep(200);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    protected void onPostExecute() {
                        // After removal the dialog is closed, then the row leaves the adapter, and
                        // only then is the callback told, so a callback that reads the adapter
                        // sees the item already gone.
                        progDialog.hide();
                        progDialog.dismiss();
                        adapter.removeItem(item);
                        deleteCallback.onDeleted();
                    }
                }.execute();
            }
        };
    }

    @Override
    protected void onTapCoverView(ZaveFile item) {
        // Records the cover tap with the issue title under TAP_ISSUE_VIA_DOWNLOADED; no other work
        // is done here.
        ReproHelper.trackTapIssue(
                ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_DOWNLOADED,
                toIssue(item).getTitle());
    }

    @Override
    protected void onTapDescription(ZaveFile item) {
        ReproHelper.trackTapDescription(
                ReproHelper.TapDescriptionEvent.TAP_DESCRIPTION_VIA_DOWNLOADED,
                toIssue(item).getTitle());
    }

    @Override
    protected Issue toIssue(ZaveFile item) {
        return item.getIssue();
    }
}
