/*
 * Shows the issues currently downloading as a row of overlapping cover banners. In grid layout it
 * also pushes each issue's download state into the list as partial item updates. A download
 * observer is registered in onStart and removed in onStop; its progress callback redraws every
 * banner, and the completion, failure and cancel callbacks clear the row once no download remains.
 * Each callback then looks up the issue by id in the adapter and notifies the matching rows with a
 * payload object whose class tells the row which state to show.
 */
package jp.co.valvilio.magazine.fragment.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.ArrayList;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.util.CircularProgressBar;
import jp.co.valvilio.magazine.util.download.DownloadManager;
import jp.co.valvilio.magazine.util.ImageLoader;

import issuelist.IssueAdapter2;

public abstract class DownloadBannerFragment extends AQFScreenFragment {
    /**
     * Set from the layout in setupOriginalView and null before the view exists; every banner
     * method writes into it.
     */
    public FrameLayout bannerContainer = null;
    public enum DownloadStatus {
        ON_PROGRESS_CHANGED,
        ON_CANCELED,
        ON_COMPLETED,
        ON_EXCEPTION_OCCURRED,
    }


    /**
     * These payload classes carry the state to the item's partial bind; only the progress payload
     * holds data, the value reported by the download manager.
     */
    public class OnProgressChangedPayload {
        public int progress;
        OnProgressChangedPayload(int progress) {
            this.progress = progress;
        }
    }

    public class OnCanceledPayload {}

    public class OnCompletedPayload {}

    public class OnExceptionOccurredPayload {}

    /**
     * Observer of the download manager.
     */
    private DownloadManager.DownloadObserver downloadListener = new DownloadManager.DownloadObserver() {
        @Override
        public void onFirstPartCompleted2(final String idIssue) {
        }

        @Override
        public void onProgressChanged2(final String idIssue, final int progressValue, int downloadingCount, final IssueKiosk issueKiosk, final ArrayList<Issue> downloadingIssues) {
            DownloadBannerFragment.this.updateBanners(downloadingCount, progressValue, downloadingIssues);
            DownloadBannerFragment.this.notifyIssueStatus(idIssue, progressValue, DownloadStatus.ON_PROGRESS_CHANGED);
        }


        @Override
        public void onCompleted2(final String idIssue, int downloadingCount) {
            clearBannersIfIdle(downloadingCount);
            DownloadBannerFragment.this.notifyIssueStatus(idIssue, 0, DownloadStatus.ON_COMPLETED);
        }

        @Override
        public void onFailed(final String idIssue, final Exception e, int downloadingCount) {
            clearBannersIfIdle(downloadingCount);
            DownloadBannerFragment.this.notifyIssueStatus(idIssue, 0, DownloadStatus.ON_EXCEPTION_OCCURRED);
        }

        @Override
        public void onCanceled2(final String idIssue, int downloadingCount) {
            clearBannersIfIdle(downloadingCount);
            DownloadBannerFragment.this.notifyIssueStatus(idIssue, 0, DownloadStatus.ON_CANCELED);
        }
    };

    private void updateBanners(int downloadingCount, int currentProgress, ArrayList<Issue> downloadingIssues) {
        // The row is rebuilt from scratch on every progress event.
        bannerContainer.removeAllViews();
        // Banners are added from the last index down, so index 0 is added last and lies on top in
        // the FrameLayout; with three downloads and a padding of 10 px, the left margins are 20,
        // 10 and 0.
        for (int i = downloadingCount - 1; i >= 0; i--) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(
                getBannerPadding() * i,
                0,
                0,
                0
            );
            frameLayout.setLayoutParams(params);

            View child = LayoutInflater.from(getContext()).inflate(R.layout.content_progress_icons_views, null);
            final CircularProgressBar progressBar = (CircularProgressBar) child.findViewById(R.id.progress);
            ImageView rootImageView = (ImageView) child.findViewById(R.id.background_image);
            ImageView downloadIconImageView = (ImageView) child.findViewById(R.id.download_icon);
            // Only the top banner shows the current progress; the ones beneath hide their download
            // icon.
            if (i == 0) {
                progressBar.setProgress(currentProgress);
            } else {
                downloadIconImageView.setVisibility(View.INVISIBLE);
            }
            // downloadingIssues must hold at least downloadingCount entries, since index i is read
            // for every banner.
            ImageLoader.loadImage(
                downloadingIssues.get(i).getCoverImageUrl(),
                rootImageView,
                rootImageView.getWidth(),
                rootImageView.getHeight()
            );
            frameLayout.setId(i);
            frameLayout.addView(child);
            bannerContainer.addView(frameLayout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DownloadManager.getInstance().addObserver(downloadListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing 0 always empties the row, so banners do not linger while the observer is
        // detached.
        clearBannersIfIdle(0);
        DownloadManager.getInstance().removeObserver(downloadListener);
    }

    @Override
    protected void setupOriginalView(View origin) {
        super.setupOriginalView(origin);

        bannerContainer = (FrameLayout) origin.findViewById(R.id.root_framelayout);
    }

    public abstract boolean isGridLayout();

    public void notifyIssueStatus(String idIssue, int progressValue, DownloadStatus downloadStatus) {
        // Only grid layouts get per-item updates, and there the adapter must be an IssueAdapter2.
        if (isGridLayout()) {
            IssueAdapter2 issueAdapter = (IssueAdapter2) adapter;
            int indexOfIssue = 0;
            // The scan does not stop at the first match, so every row with this issue id is
            // notified.
            for (; indexOfIssue < issueAdapter.getData().size(); indexOfIssue++) {
                if (issueAdapter.getData().get(indexOfIssue).getId().equals(idIssue)) {
                    switch (downloadStatus) {
                        case ON_COMPLETED:
                            issueAdapter.notifyItemChanged(indexOfIssue, new OnCompletedPayload());
                            break;
                        case ON_EXCEPTION_OCCURRED:
                            issueAdapter.notifyItemChanged(indexOfIssue, new OnExceptionOccurredPayload());
                            break;
                        case ON_CANCELED:
                            issueAdapter.notifyItemChanged(indexOfIssue, new OnCanceledPayload());
                            break;
                        case ON_PROGRESS_CHANGED:
                            issueAdapter.notifyItemChanged(indexOfIssue, new OnProgressChangedPayload(progressValue));
                            break;
                    }
                }
            }
        }
    }

    private void clearBannersIfIdle(int downloadingCount) {
        // A nonzero count keeps the current banners, which the next progress event replaces.
        if (downloadingCount == 0) {
            bannerContainer.removeAllViews();
        }
    }

    private int getBannerPadding() {
        return getResources().getDimensionPixelSize(R.dimen.circular_progress_padding_left);
    }

    @Override
    protected ViewType getViewType() {
        return isGridLayout() ? ViewType.GRID : ViewType.LIST;
    }
}
