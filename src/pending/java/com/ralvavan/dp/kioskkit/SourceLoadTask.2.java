package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.UserSource;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import java.sql.SQLException;

import kiosk.service.listener.IssueSourceListener;

/**
 * Background step run once the source request returns: it saves or reloads the issue's source,
 * then reports it to the listener on the UI thread.
 */
class SourceLoadTask extends BaseAsyncTask<Object, Object, Object> {

    Source source;

    final SourceCallback callback;
    final ConnectionError error;
    final SourceInfo sourceInfo;

    @Override
    protected Void doInBackground(Object... params) {
        // On success the server's info is turned into a fresh Source and stored, along with a
        // per-user link keyed by the current account's user id.
        if (ConnectionError.isSuccess(error)) {
            source = new Source(callback.runnable.issue, sourceInfo);
            callback.runnable.kioskKitController.saveSource(source);
            callback.runnable.kioskKitController.dbHelper.getUserSourceTable().save(new UserSource(callback.runnable.kioskKitController.getSettings().getAccount().getUserId(), source));
        }
        else {
            try {
                // On failure fall back to the cached Source and UserSource rows, both looked up by
                // the issue id and the first request value.
                source = callback.runnable.kioskKitController.dbHelper.getSourceTable().getDao().queryForId(Source.getInternalId(callback.runnable.issue.getId(), callback.runnable.first));
                UserSource userSource = callback.runnable.kioskKitController.dbHelper.getUserSourceTable().getDao().queryForId(UserSource.getInternalId(callback.runnable.kioskKitController.getSettings().getAccount().getUserId(), callback.runnable.issue.getId(), callback.runnable.first));
                // Per-user DRM and URL override the shared row only when present, so a null field
                // keeps the cached value.
                if (userSource != null)
                {
                    if (userSource.getDrm() != null)
                    {
                        source.setDRM(userSource.getDrm());
                    }
                    if (userSource.getUrl() != null){
                        source.setUrl(userSource.getUrl());
                    }
                }
                // If no cached Source exists, source is null here and the copy calls above would
                // throw before this save.
                callback.runnable.kioskKitController.saveSource(source);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Runs on both paths so the issue's foreign source collection reflects what was just
        // written.
        try {
            callback.runnable.issue.getForeignSources().refreshCollection();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Stored data changed only on success; the listener still hears failures, with whatever
        // cached source was found, possibly null.
        if (ConnectionError.isSuccess(error)) {
            callback.runnable.kioskKitController.notifyDataChanged();
        }
        IssueSourceListener listener = callback.runnable.listener;
        if (listener != null) {
            listener.onIssueSourceResult(callback.runnable.issue, source, error);
        }
    }

    SourceLoadTask(SourceCallback paramKioskConnectionHelper2, ConnectionError paramConnectionError, SourceInfo paramSourceInfo) {
        this.callback = paramKioskConnectionHelper2;
        this.error = paramConnectionError;
        this.sourceInfo = paramSourceInfo;
    }
}
