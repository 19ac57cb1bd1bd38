/*
 * Both public constructors delegate to one private constructor. It copies the controller, issue,
 * key and listener out of the runnable, so the task keeps no link to its callback. On failure the
 * DRM and URL of the user copy replace the stored ones. After either branch the issue's foreign
 * sources are refreshed. onPostExecute refreshes the controller only on success and then calls the
 * listener.
 */
package com.ralvavan.dp.kioskkit;

import android.util.Log;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.UserSource;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import java.sql.SQLException;

import kiosk.service.listener.IssueSourceListener;

/**
 * Stores a downloaded source with its user copy, or rebuilds it from the database when the request
 * failed. Run once the source request returns (by key, or by theme and orientation, whose first
 * value is the key); the listener hears the result on the UI thread.
 */
class SourceLoadTask extends BaseAsyncTask<Object, Object, Object> {
    private final KioskKitController kioskKitController;
    private final Issue issue;
    private final String sourceKey;
    private final IssueSourceListener listener;
    private final ConnectionError error;
    /**
     * Set in doInBackground and read in onPostExecute. It stays null when the database read throws
     * before assignment, and the listener then receives null.
     */
    Source source;
    final SourceInfo sourceInfo;

    SourceLoadTask(SourceLoadCallback callback, ConnectionError connectionError, SourceInfo sourceInfo) {
        this(callback.runnable.kioskKitController, callback.runnable.issue, callback.runnable.sourceKey, callback.runnable.listener, connectionError, sourceInfo);
    }

    SourceLoadTask(SourceCallback paramKioskConnectionHelper2, ConnectionError paramConnectionError, SourceInfo paramSourceInfo) {
        // Only the first request value builds the cache ids read on failure.
        this(paramKioskConnectionHelper2.runnable.kioskKitController, paramKioskConnectionHelper2.runnable.issue, paramKioskConnectionHelper2.runnable.first, paramKioskConnectionHelper2.runnable.listener, paramConnectionError, paramSourceInfo);
    }

    private SourceLoadTask(KioskKitController kioskKitController, Issue issue, String sourceKey, IssueSourceListener listener, ConnectionError connectionError, SourceInfo sourceInfo) {
        this.kioskKitController = kioskKitController;
        this.issue = issue;
        this.sourceKey = sourceKey;
        this.listener = listener;
        this.error = connectionError;
        this.sourceInfo = sourceInfo;
    }

    @Override
    protected Void doInBackground(Object... params) {
        if (ConnectionError.isSuccess(this.error)) {
            this.source = new Source(this.issue, this.sourceInfo);
            this.kioskKitController.saveSource(this.source);
            // The user copy is keyed by the controller's user id, and the failure branch reads it
            // back with the same user id, issue id and source key.
            this.kioskKitController.dbHelper.getUserSourceDao().createOrUpdate(new UserSource(this.kioskKitController.getUserId(), this.source));
        } else {
            // Offline: rebuild the source from the local database
            try {
                this.source = this.kioskKitController.dbHelper.getSourceDao().getDao().queryForId(Source.getInternalId(this.issue.getId(), this.sourceKey));
                UserSource userSource = this.kioskKitController.dbHelper.getUserSourceDao().getDao().queryForId(UserSource.getInternalId(this.kioskKitController.getUserId(), this.issue.getId(), this.sourceKey));
                // Only non-null fields of the user copy override the source. For example, a user
                // record holding just a URL leaves the source's stored DRM in place.
                if (userSource != null) {
                    if (userSource.getDrm() != null) {
                        this.source.setDRM(userSource.getDrm());
                    }
                    if (userSource.getUrl() != null) {
                        this.source.setUrl(userSource.getUrl());
                    }
                }
                this.kioskKitController.saveSource(this.source);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        try {
            // Runs after both branches so the issue's source collection reflects the source that
            // was just saved or restored.
            this.issue.getForeignSources().refreshCollection();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException nullPointerException) {
            // The log names the issue id only when the issue itself is set.
            if (this.issue != null) {
                Log.v(KioskKitController.class.getSimpleName(), "NullPointerException for issue id " + this.issue.getId());
            }
            nullPointerException.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A failed request skips notifyRefreshed even when a cached source was restored. The
        // listener still gets the issue, the source and the original error.
        if (ConnectionError.isSuccess(this.error)) {
            this.kioskKitController.notifyRefreshed();
        }
        if (this.listener != null) {
            this.listener.onIssueSourceResult(this.issue, this.source, this.error);
        }
    }
}
