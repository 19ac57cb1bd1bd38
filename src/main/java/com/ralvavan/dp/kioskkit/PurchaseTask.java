/*
 * Records a purchase result on the stored issue and tells the settings listener. In the background
 * it looks up the issue by id. A found issue is marked acquired on success, has buying cleared in
 * every case, and is saved. Afterwards a success stores the key through onKeyStored and refreshes
 * the controller, while a failure reports onSettingFailed with the callback's flag.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import kiosk.service.listener.SettingsListener;

class PurchaseTask extends BaseAsyncTask<Void, Void, Issue> {
    final PurchaseCallback callback;
    private final String issueId;
    private final ConnectionError error;
    /**
     * The foreign token from the purchase result, handed to the listener as the key.
     */
    final String key;

    PurchaseTask(PurchaseCallback callback, String issueIdSuffix, ConnectionError error, String foreignToken) {
        this.callback = callback;
        this.issueId = issueIdSuffix;
        this.error = error;
        this.key = foreignToken;
    }

    @Override
    protected Issue doInBackground(Void... params) {
        // When no issue is found nothing is saved, and onPostExecute still reports the outcome
        // based on the error alone.
        Issue issue = this.callback.kioskKitController.getIssueIfAvailable(this.issueId);
        if (issue != null) {
            if (ConnectionError.isSuccess(this.error)) {
                issue.setAcquired(true);
            }
            issue.setBuying(false);
            this.callback.kioskKitController.saveIssue(issue, true);
        }
        return issue;
    }

    @Override
    protected void onPostExecute(Issue result) {
        super.onPostExecute(result);
        if (ConnectionError.isSuccess(this.error)) {
            SettingsListener listener = this.callback.listener;
            if (listener != null) {
                listener.onKeyStored(this.key, this.issueId);
            }
            this.callback.kioskKitController.notifyRefreshed();
        } else if (this.callback.listener != null) {
            this.callback.listener.onSettingFailed(this.key, this.error, this.callback.flag);
        }
    }
}
