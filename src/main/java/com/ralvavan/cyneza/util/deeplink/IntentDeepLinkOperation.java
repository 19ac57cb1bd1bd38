/*
 * Resolves one deep link into an app Intent with a LinkParams parser and reports through an
 * OperationCallback. start() stores the URI and branches on the parsed host. Reader links with an
 * issue id run a TaskHandle whose TaskCallback delivers a read-issue intent. Oauth links send the
 * token to the data connection and answer in notifyResult, and other hosts are mapped by
 * createIntentForUri to category, issue, store-model, title or buy intents. The intent builders
 * read the uri field, so they rely on start() having set it, and unmapped links end in onFallback
 * so the caller can try another route.
 */
package com.ralvavan.cyneza.util.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.deeplink.LinkParams;
import app.deeplink.ReaderLinkParser;
import app.deeplink2.DeepLinkHandler;
import app.resources.StringRes;
import app.cyneza.CyneZaManager;
import app.support.QuestionCallback;

import com.ralvavan.dp.connection.model.ConnectionAccount;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.service.error.ConnectionError;

import connection.service.DataConnection;
import app.issue.IssueManager;
import kiosk2.KioskIntentFactory;
import task.TaskHandle;
import task.TaskRunner;

public class IntentDeepLinkOperation implements DeepLinkOperation {

    protected IssueManager preferences;
    protected LinkParams parser;
    protected Context appContext;
    protected Uri uri;
    protected QuestionCallback callback;
    /**
     * Task started for reader links; start() clears it first, so cancel() only reaches a task from
     * the latest call.
     */
    protected TaskHandle task;

    /**
     * Turns task events into OperationCallback calls; onSuccess and onComplete both build the
     * read-issue intent, and the delivered flag passes it on only the first time.
     */
    protected class TaskCallback implements TaskHandle.TaskListener {

        protected DeepLinkOperation.OperationCallback callback;
        protected boolean delivered = false;

        public TaskCallback(OperationCallback operation) {
            this.callback = operation;
        }

        private void deliverOnce(Intent intent) {
            if (!delivered) {
                callback.onIntentReady(intent);
                delivered = true;
            }
        }

        @Override
        public void onError(ConnectionError error) {
            callback.onError(appContext.getString(StringRes.connectionErrorTitle), appContext.getString(StringRes.connectionErrorMessage));
            callback.onFinished();
        }

        @Override
        public void onTimeout() {
            callback.onFinished();
            Toast.makeText(appContext, appContext.getString(StringRes.connectionErrorMessage), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(int params) {
            Intent preparedIntent = createReadIssueIntent();
            deliverOnce(preparedIntent);
            if ((params & 4) == 4) {
                Toast.makeText(appContext, appContext.getString(StringRes.downloadFinishedToast), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(appContext, appContext.getString(StringRes.downloadInProgressToast), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProgress(int params) {
        }

        @Override
        public void onComplete(int requestCode) {
            Intent preparedIntent = createReadIssueIntent();
            deliverOnce(preparedIntent);
        }

        @Override
        public void onFinished(int params) {
            callback.onFinished();
        }

        @Override
        public void onCancel() {
            callback.onFinished();
        }
    }

    public IntentDeepLinkOperation(Context context, QuestionCallback callback, LinkParams linkParser) {
        this.appContext = context.getApplicationContext();
        this.callback = callback;
        this.parser = linkParser;
        preferences = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
    }

    @Override
    public void start(Activity activity, Uri uri, DeepLinkHandler.DeepLinkSource deepLinkSource, OperationCallback callback) {
        task = null;
        this.uri = uri;
        String host = parser.resolveHost(uri);

        if ("reader".equals(host)) {
            String issueId = parser.extractParam(parser.getIssueKey(), uri);
            if (!TextUtils.isEmpty(issueId)) {
                // The task receives this.callback, the QuestionCallback field, not the
                // OperationCallback parameter, along with the reader location built by
                // ReaderLinkParser.
                task = createTask(callback);
                task.start(
                        activity,
                        issueId,
                        ReaderLinkParser.buildReaderLocation(parser, this.uri),
                        7,
                        this.callback);
            } else if (callback != null) {
                callback.onFallback();
            }

        } else if ("oauth".equals(host)) {
            // An authError takes precedence over an authToken and is shown as the dialog message.
            // With neither, the link falls back. Unlike the other branches, callback is used here
            // without a null check, so callers must pass one.
            String authError = uri.getQueryParameter("authError");
            String authToken = uri.getQueryParameter("authToken");
            if (!TextUtils.isEmpty(authError)) {
                callback.onError(appContext.getString(StringRes.authErrorTitle), authError);
            } else if (!TextUtils.isEmpty(authToken)) {

                CyneZaManager instance = CyneZaManager.getInstance();
                DataConnection dataConnection = instance.getServiceFactory().getPreferences();
                String endpoint = dataConnection.getEndpoint();

                dataConnection.sendRequest(String.valueOf(authToken),
                        ConnectionAccount.ConnectionType2.ExternalType,
                        endpoint,
                        error -> notifyResult(instance, callback, error));
            } else {
                callback.onFallback();
            }
        } else {
            // Flags apply only when an intent was built and a source is known; a null intent turns
            // into a fallback.
            Intent intent = createIntentForUri();
            if (intent != null && deepLinkSource != null) {
                applyFlags(intent, deepLinkSource);
            }
            if (callback != null) {
                if (intent != null) {
                    callback.onIntentReady(intent);
                } else {
                    callback.onFallback();
                }
            }
        }
    }

    /**
     * A success reply builds the intent from the stored URI, and any other reply builds an issue
     * intent carrying the error message. Either result goes to onIntentReady, even when it is
     * null.
     */
    private void notifyResult(CyneZaManager instance, OperationCallback callback, ConnectionError error) {

        Intent intent;

        if (ConnectionError.isSuccess(error)) {
            intent = createIntentForUri();
        } else {

            intent = instance.getIntentFactory().getIssueIntent(appContext, error.getMessage());
        }

        callback.onIntentReady(intent);
    }

    /**
     * Only links from outside the app get NEW_TASK plus CLEAR_TASK, and setFlags replaces flags
     * already on the intent; other sources leave the intent unchanged.
     */
    protected void applyFlags(Intent intent, DeepLinkHandler.DeepLinkSource deepLinkSource) {
        switch (deepLinkSource) {
            case deepLinkFromExternal:
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
        }
    }

    @Override
    public void cancel() {
        // Only a reader task can be stopped; the other branches leave nothing to cancel.
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Settings-screen intent tagged as a Category; null when the parser cannot put an item id from
     * the URI under the category key, which makes start() fall back.
     */
    protected Intent createCategoryIntent(KioskIntentFactory intentFactory) {
        Intent intent = intentFactory.getSettingsIntent(appContext);
        if (parser.putItemIdExtra(intent, uri, parser.getCategoryKey())) {
            intent.putExtra("EXTRA_ITEM_CLASS", Category.class);
        } else {
            intent = null;
        }
        return intent;
    }

    /**
     * General form of the category builder: id is the parser key to read, and itemClass is stored
     * as EXTRA_ITEM_CLASS.
     */
    protected Intent createIntent(KioskIntentFactory intentFactory, String id, Class itemClass) {
        Intent intent = intentFactory.getSettingsIntent(appContext);
        if (parser.putItemIdExtra(intent, uri, id)) {
            intent.putExtra("EXTRA_ITEM_CLASS", itemClass);
        } else {
            intent = null;
        }
        return intent;
    }

    /**
     * Issue intent with the read flag set; a null from createIntent passes straight through.
     */
    protected Intent createReadIssueIntent() {
        KioskIntentFactory intentFactory = getIntentFactory();
        Intent intent = createIntent(intentFactory, parser.getIssueKey(), Issue.class);
        if (intent != null) {
            intent.putExtra("INTENT_READ_ISSUE_KEY", true);
        }
        return intent;
    }

    /**
     * The host is lowercased before matching, so "Issue" maps like "issue". A null URI, an empty
     * host or an unlisted host gives null. A buy link is an issue intent plus the buy flag.
     */
    protected Intent createIntentForUri() {
        if (uri != null) {
            String host = parser.resolveHost(uri);
            if (!TextUtils.isEmpty(host)) {
                String normalizedHost = host.toLowerCase();
                KioskIntentFactory intentFactory = getIntentFactory();
                switch (normalizedHost) {
                    case "category":
                        return createCategoryIntent(intentFactory);
                    case "issue":
                        return createIntent(intentFactory, parser.getIssueKey(), Issue.class);
                    case "storemodel":
                        return createStoreModelIntent(intentFactory);
                    case "title":
                        return createTitleIntent(intentFactory);
                    case "buy":
                        Intent intent = createIntent(intentFactory, parser.getIssueKey(), Issue.class);
                        if (intent != null) {
                            intent.putExtra("INTENT_BUY_ISSUE_KEY", true);
                        }
                        return intent;
                }
            }
        }
        return null;
    }

    protected Intent createStoreModelIntent(KioskIntentFactory intentFactory) {
        // Reads the id directly instead of through putItemIdExtra, and stores whatever the
        // language key yields as the locale extra.
        String id = parser.extractParam(parser.getStoreModelKey(), uri);
        Intent intent = null;
        if (!TextUtils.isEmpty(id)) {
            intent = intentFactory.getSettingsIntent(appContext);
            intent.putExtra("EXTRA_ITEM_ID", id);
            intent.putExtra("EXTRA_ITEM_CLASS", Stitch.class);
            intent.putExtra("EXTRA_ITEM_LOCALE", parser.extractParam(parser.getLanguageKey(), uri));
        }
        return intent;
    }

    /**
     * Same pattern as the category builder, keyed by the title key and tagged as Title.
     */
    protected Intent createTitleIntent(KioskIntentFactory intentFactory) {
        Intent intent = intentFactory.getSettingsIntent(appContext);
        if (parser.putItemIdExtra(intent, uri, parser.getTitleKey())) {
            intent.putExtra("EXTRA_ITEM_CLASS", Title.class);
        } else {
            intent = null;
        }
        return intent;
    }

    protected TaskHandle createTask(OperationCallback callback) {
        // Each call pairs a new TaskRunner with a fresh TaskCallback, so the delivered flag starts
        // false for every task.
        return new TaskRunner<>(new TaskCallback(callback));
    }

    protected KioskIntentFactory getIntentFactory() {
        // Fetched from CyneZaManager on each call rather than cached.
        return CyneZaManager.getInstance().getIntentFactory();
    }
}
