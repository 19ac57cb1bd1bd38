package jp.co.valvilio.magazine.view.holder.base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.download.DownloadUtil;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.mvvm.model.MsInfoModel;
import jp.co.valvilio.magazine.util.CircularProgressBar;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.MsInfoPresenter;

/**
 * Grid cell of one issue on the home screens: a cover frame (R.id.cover_frame) with a download
 * button made of a circular progress bar (R.id.progress), its background (R.id.background_image)
 * and icon (R.id.download_icon). A tap reads a downloaded issue or starts its download; a member
 * of a plan (isMsAvailable) first passes the plan's check, whose answers go to the subclass's
 * {@link #getLpCallbackListener(boolean, Issue)}.
 */
public abstract class BaseHolder extends BaseIssueViewHolder<Issue> {

    private final FrameLayout coverFrame;
    private final CircularProgressBar progressBar;
    private final ImageView backgroundImage;
    private final ImageView downloadIcon;

    protected BaseHolder(View itemView, FragmentActivity activity) {
        super(itemView, activity, R.dimen.issue_thumbnail_width, R.dimen.issue_thumbnail_height);
        coverFrame = itemView.findViewById(R.id.cover_frame);
        progressBar = itemView.findViewById(R.id.progress);
        backgroundImage = itemView.findViewById(R.id.background_image);
        downloadIcon = itemView.findViewById(R.id.download_icon);
    }

    /**
     * The progress bar that shows this cell's download.
     */
    public abstract CircularProgressBar getDownloadProgressBar();

    /**
     * Receives the answers of the plan's dialogs for the issue of this cell.
     */
    public abstract MsDialogFragment.MsDialogHelperListener getLpCallbackListener(boolean isReadButton, Issue issue);

    protected FrameLayout coverFrame() {
        return coverFrame;
    }

    protected FrameLayout showCover() {
        coverFrame.setVisibility(View.VISIBLE);
        return coverFrame;
    }

    protected CircularProgressBar progressBar() {
        return progressBar;
    }

    protected CircularProgressBar getCircularProgressBar() {
        return progressBar;
    }

    @Override
    protected void initializeIcon(Issue issue) {
        DownloadUtil.Companion.getInstance().updateButtonState(issue, getDownloadProgressBar(), backgroundImage, downloadIcon);
    }

    /**
     * Reads the issue when it is downloaded, else starts (or cancels) its download. A plan member
     * is checked first; the plan's listener goes on through {@link #onLpCompleted(Issue)}.
     */
    protected void performReadDownloadAction(Issue issue) {
        if (LoginManager.getInstance().isMsAvailable()) {
            boolean isReadButton = issue.isFullyDownloaded();
            MsInfoModel model = new MsInfoModel(activity,
                    LoginManager.getInstance().isMsTargetMagazine(issue.getId()),
                    isReadButton, !isReadButton, issue, null,
                    getDownloadProgressBar().getVisibility(),
                    proceedingWith(getLpCallbackListener(isReadButton, issue), issue));
            new MsInfoPresenter(activity, activity.getSupportFragmentManager()).loadMsInfoData(model);
        } else {
            onLpCompleted(issue);
        }
    }

    /**
     * The subclass's listener, which also reads or downloads the issue when the plan's check
     * finds that no dialog is needed.
     */
    private MsDialogFragment.MsDialogHelperListener proceedingWith(final MsDialogFragment.MsDialogHelperListener listener, final Issue issue) {
        return new MsDialogFragment.MsDialogHelperListener() {
            @Override
            public void onUseTicket() {
                listener.onUseTicket();
            }

            @Override
            public void onRetry() {
                listener.onRetry();
            }

            @Override
            public void onLogout() {
                listener.onLogout();
            }

            @Override
            public void onClose() {
                listener.onClose();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(RemException error) {
                listener.onError(error);
            }

            @Override
            public void onLoading() {
                listener.onLoading();
            }

            @Override
            public void onUpdated() {
                listener.onUpdated();
            }

            @Override
            public void onProceed() {
                listener.onProceed();
                onLpCompleted(issue);
            }
        };
    }

    /**
     * Reads or downloads the issue once nothing more stands in the way.
     */
    protected void onLpCompleted(Issue issue) {
        DownloadUtil.Companion.getInstance().onDownloadClicked(issue, activity, getDownloadProgressBar(), backgroundImage, downloadIcon);
    }

    protected void retryAction(Issue issue) {
        performReadDownloadAction(issue);
    }

    public void showProgress() {
        DownloadUtil.Companion.getInstance().showDownloadingState(getDownloadProgressBar(), backgroundImage, downloadIcon);
    }

    public void updateProgress(int progress) {
        DownloadUtil.Companion.getInstance().setDownloadProgress(getDownloadProgressBar(), progress);
    }

    public void hideProgress() {
        DownloadUtil.Companion.getInstance().showInitState(getDownloadProgressBar(), backgroundImage, downloadIcon);
    }

    public void showCompleted() {
        DownloadUtil.Companion.getInstance().showOpenState(getDownloadProgressBar(), backgroundImage, downloadIcon);
    }
}
