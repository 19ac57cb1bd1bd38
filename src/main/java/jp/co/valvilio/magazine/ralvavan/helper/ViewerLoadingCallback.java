/*
 * Drives the UI around opening an issue in the viewer. onStart shows a full-screen progress dialog
 * with a cancel action, onProgress updates it, and onReady or onError dismiss it. dialogShowing
 * records whether the dialog was actually added, and the other methods check it before touching
 * the dialog. On ready, the issue is opened and a viewer download queued only while the dialog is
 * still resumed; otherwise any such download for the issue is cancelled.
 */
package jp.co.valvilio.magazine.ralvavan.helper;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import app.cyneza.CyneZaManager;
import app.issue.IssueManager;
import jp.co.valvilio.magazine.activity.BaseToolbarActivity;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.dialog.FullScreenProgressDialogFragment;
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment;
import jp.co.valvilio.magazine.fragment.dialog.SubscriptionDialogFragment;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.NetworkUtil;
import jp.co.valvilio.magazine.util.UiUtil;
import jp.co.valvilio.magazine.util.download.DownloadManager;
import com.ralvavan.dp.kioskkit.model.Source;

public class ViewerLoadingCallback implements RalvavanViewerHelper.ViewerCallback {
    private BaseToolbarActivity activity;
    private FullScreenProgressDialogFragment loadingDialog;
    private boolean dialogShowing = false;

    public ViewerLoadingCallback(FragmentActivity activity) {
        // The cast requires a BaseToolbarActivity; any other FragmentActivity throws
        // ClassCastException here.
        this.activity = (BaseToolbarActivity) activity;
    }
    @Override
    public void onStart() {
        // Tapping cancel removes the dialog and asks the helper to stop loading.
        loadingDialog = FullScreenProgressDialogFragment.newInstance(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
                RalvavanViewerHelper.requestCancel();
            }
        });

        // Committing a fragment transaction after the activity has saved its state throws
        // IllegalStateException, so when the activity is not resumed the load is cancelled instead
        // of shown.
        if (activity.isActivityResumed()) {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, loadingDialog).commit();
            dialogShowing = true;
        } else {
            RalvavanViewerHelper.requestCancel();
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress arriving before onStart, or when the dialog was never added, is ignored.
        if (dialogShowing) {
            loadingDialog.setProgress(progress);
        }
    }

    @Override
    public void onError(RemException e) {
        dismissLoadingDialog();
        // Order of precedence: preview users, then the Ms dialog, then, only while resumed, the
        // trial-expired or general error dialog; otherwise nothing is shown. e may be null.
        if (LoginManager.getInstance().isPreviewUser()) {
            UiUtil.getInstance().showPreviewExceptionDialog(activity.getSupportFragmentManager());
        } else if (LoginManager.getInstance().isMsAvailable()) {
            MsDialogFragment.Companion.showWithListener(activity.getSupportFragmentManager(),
                    MsDialogFragment.DialogType.ERROR, null);
        } else if (activity.isActivityResumed()) {
            if (e != null && e.getType() == RemException.Type.TRIAL_EXPIRED) {
                SubscriptionDialogFragment.show(activity.getSupportFragmentManager(),
                        SubscriptionDialogFragment.DialogType.TRIAL_EXPIRED,
                        SubscriptionDialogFragment.ScreenType.VIEWER, null, null, null);
            } else {
                UiUtil.getInstance().showRemExceptionOnly(activity, e);
            }
        }
    }

    @Override
    public void onReady(FragmentActivity activity, IssueKiosk issue, Source recordId) {
        dismissLoadingDialog();
        startDownload(activity, issue, recordId);
    }

    @Override
    public void onCancel() {
    }

    private void dismissLoadingDialog() {
        if (dialogShowing) {
            // Allows state loss so the dismissal still works after the activity has saved its
            // state.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    private void startDownload(FragmentActivity activity, final IssueKiosk issue,
                               final Source cellInfoRecord) {
        // A dismissed or paused dialog is not resumed, so cancelling or leaving the screen before
        // this point skips opening the issue.
        if (dialogShowing && loadingDialog.isResumed()) {
            IssueManager api = getApi();
            api.openIssue(activity, issue,
                  cellInfoRecord.getId(), null,
                  new IssueManager.OpenCallback() {
                      @Override
                      public void onReady() {
                          // The download is queued only if the device is connected when openIssue
                          // reports ready.
                          if (NetworkUtil.getInstance().isConnected()) {
                              DownloadManager.getInstance().addDownload(
                                      DownloadManager.DownloadType.DOWNLOAD_WITH_VIEWER, issue, null, null);
                          }
                      }
                  });
        } else {
            // Drops any viewer download queued for this issue.
            DownloadManager.getInstance().cancelByType(
                    DownloadManager.DownloadType.DOWNLOAD_WITH_VIEWER, issue.getId(), null);
        }
    }

    private IssueManager getApi() {
        CyneZaManager cyneZaManager = CyneZaManager.getInstance();
        // The issue service is looked up from the singleton on each call.
        return cyneZaManager.getKioskKitFactory().getDownloadService();
    }
}
