/*
 * Runs after the files are deleted on a yes to download again, and requests a new download with
 * the listener's activity, issue and source, and no result listener.
 */
package app.issue.presenter;

class RetryDownloadCallback implements IssuePresenter.CompletionCallback2{
   final ConfirmDownloadListener listener;

   RetryDownloadCallback(ConfirmDownloadListener listener) {
       this.listener = listener;
   }

   @Override
   public void onComplete() {
       ConfirmDownloadListener confirmDownloadListener = this.listener;
       confirmDownloadListener.presenter.requestDownload(confirmDownloadListener.activity, confirmDownloadListener.kiosk, confirmDownloadListener.sourceId, null);
   }
}
