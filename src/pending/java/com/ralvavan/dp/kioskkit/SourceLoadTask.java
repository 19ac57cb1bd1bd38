package com.ralvavan.dp.kioskkit;

import android.util.Log;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.UserSource;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import java.sql.SQLException;

/**
 * Stores a downloaded source with its user copy, or rebuilds it from the database when the request
 * failed.
 */
class SourceLoadTask extends BaseAsyncTask<Object, Object, Object> {
    final SourceLoadCallback callback;
    private final ConnectionError error;
    Source source;
    final SourceInfo sourceInfo;

    SourceLoadTask(SourceLoadCallback callback, ConnectionError connectionError, SourceInfo sourceInfo) {
        this.callback = callback;
        this.error = connectionError;
        this.sourceInfo = sourceInfo;
    }

    @Override
    protected Void doInBackground(Object... params) {
        if (ConnectionError.isSuccess(this.error)) {
            this.source = new Source(this.callback.runnable.issue, this.sourceInfo);
            this.callback.runnable.kioskKitController.saveSource(this.source);
            // The user copy is stored under the current account's user id.
            this.callback.runnable.kioskKitController.dbHelper.getUserSourceStore().save(new UserSource(this.callback.runnable.kioskKitController.getSettings().getAccount().getUserId(), this.source));
        } else {
            // Offline: rebuild the source from the local database
            try {
                // source stays null if the row is missing, and setDRM or saveSource would then
                // fail on it.
                this.source = (Source) this.callback.runnable.kioskKitController.dbHelper.getSourceStore().getDao().queryForId(Source.getInternalId(this.callback.runnable.issue.getId(), this.callback.runnable.sourceKey));
                UserSource userSource = (UserSource) this.callback.runnable.kioskKitController.dbHelper.getUserSourceStore().getDao().queryForId(UserSource.getInternalId(this.callback.runnable.kioskKitController.getSettings().getAccount().getUserId(), this.callback.runnable.issue.getId(), this.callback.runnable.sourceKey));
                if (userSource != null) {
                    // Only non-null user values override the stored source, so a null DRM or URL
                    // keeps the source's own value.
                    if (userSource.getDrm() != null) {
                        this.source.setDRM(userSource.getDrm());
                    }
                    if (userSource.getUrl() != null) {
                        this.source.setUrl(userSource.getUrl());
                    }
                }
                this.callback.runnable.kioskKitController.saveSource(this.source);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        try {
            // The issue's sources are refreshed on both paths, so they reflect what was just
            // saved.
            this.callback.runnable.issue.getForeignSources().refreshCollection();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException nullPointerException) {
            if (this.callback.runnable.issue != null) {
                Log.v(KioskKitController.class.getSimpleName(), "NullPointerException for issue id " + this.callback.runnable.issue.getId());
            }
            nullPointerException.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Issues are only announced as updated after a successful download, not after an offline
        // rebuild.
        if (ConnectionError.isSuccess(this.error)) {
            this.callback.runnable.kioskKitController.notifyIssuesUpdated();
        }
        if (this.callback.runnable.listener != null) {
            this.callback.runnable.listener.onIssueSourceLoaded(this.callback.runnable.issue, this.source, this.error);
        }
    }
}
