/*
 * Routes an incoming deep link URI either to an outside app or to an in-app DeepLinkOperation.
 * open() rewrites aqfDeeplink URIs with normalizeUri and tries to launch them directly, then asks
 * canHandleExternal whether the link leaves the app. If it stays in the app, open() starts a
 * ReaderLinkParser-based operation, and a fallback from that operation starts a
 * QueryLinkParser-based one in openWithFallback. Running operations sit in pendingOperations,
 * keyed by URI string, until they report onFinished, and each open() first cancels those still
 * listed. The context field is set only in open(), so createOperation, createAlternateOperation
 * and the fallback dialog need open() to have run first.
 */
package com.ralvavan.cyneza.util.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.account.ConnectionManager;
import app.deeplink.QueryLinkParser;
import app.deeplink.ReaderLinkParser;
import app.deeplink2.DeepLinkHandler;
import app.deeplink2.IntentCallback;
import app.resources.StringRes;
import app.resources.StyleIds;
import app.support.QuestionCallback;

import com.ralvavan.cyneza.controller.CyneZaDeepLinkHandlerInterface;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.support.IntentSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyneZaDeepLinkHandler implements CyneZaDeepLinkHandlerInterface {

    public static final String[] SCHEMES = new String[]{
            "http://",
            "https://",
            "ftp://",
            "tel:",
            "mailto"
    };

    /**
     * Application context taken from the activity in open(); it stays null until open() is first
     * called.
     */
    protected Context context;

    /**
     * Running operations keyed by URI string; a second put with the same key replaces the earlier
     * entry, and cancel() stops operations without removing them.
     */
    protected Map<String, DeepLinkOperation> pendingOperations = new HashMap<>();

    /**
     * Returns the VIEW intent only when the package manager finds at least one default activity
     * for it, otherwise null, which open() hands to the callback unchanged.
     */
    private Intent createViewIntent(Uri uri) {
        Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(defaultBrowser, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = list.size() > 0;
        if (isIntentSafe) {
            return defaultBrowser;
        } else {
            return null;
        }
    }

    private boolean hasKnownScheme(String url) {
        boolean hasKnownScheme = false;
        for (String scheme : SCHEMES) {
            if (url.startsWith(scheme)) {
                hasKnownScheme = true;
                break;
            }
        }

        return hasKnownScheme;
    }

    // Rebuilds aqfDeeplink://scheme/host/path as scheme://host/path
    private Uri normalizeUri(Uri uri) {
        Uri.Builder uriBuilder = new Uri.Builder();
        if (!TextUtils.isEmpty(uri.getHost()))
            uriBuilder.scheme(uri.getHost());
        List<String> paths = uri.getPathSegments();
        if (paths.size() > 0) {
            String firstPath = paths.get(0);
            uriBuilder.authority(firstPath);
            String noFirstPath = uri.getEncodedPath();
            if (uri.getHost() != null) {
                int pos = noFirstPath.indexOf('/', 1);
                if (pos > 0) {
                    noFirstPath = noFirstPath.substring(pos);
                    uriBuilder.encodedPath(noFirstPath);
                }
                uriBuilder.encodedQuery(uri.getEncodedQuery());
            }
        }

        return uriBuilder.build();
    }

    @Override
    public void open(final Activity activity, Uri uri, final IntentCallback callback, DeepLinkHandler.DeepLinkSource deepLinkSource) {
        this.context = activity.getApplicationContext();
        cancel();
        if (isAqfDeeplink(uri)) {
            Uri normalizedUri = normalizeUri(uri);
            // A normalized link outside the app's own scheme is launched at once when some
            // activity accepts it, and open() ends there.
            if (!hasCustomScheme(context, normalizedUri)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, normalizedUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentSupport.isIntentAvailable(activity, intent)) {
                    activity.startActivity(intent);
                    return;
                } else {
                    // No app handles the link: route it through the base URL instead
                    ConnectionManager connectionManager = ConnectionManager.getInstance(context);
                    String baseHostViewer = connectionManager.getAppSettings().getSettings().getBaseUrl();
                    if (uri.getHost() != null && uri.getHost().length() > 0) {
                        uri = Uri.parse(baseHostViewer + "/" + uri.getHost() + uri.getPath());
                    } else {
                        uri = normalizedUri;
                    }
                }
            } else {
                uri = normalizedUri;
            }
        }

        // External links end here: a known scheme yields a VIEW intent, or null when nothing
        // resolves it. Any other link shows the unsupported-link dialog and gives the callback
        // null.
        if (canHandleExternal(context, uri)) {
            if (hasKnownScheme(uri.toString())) {
                if (callback != null) {
                    callback.handleIntent(createViewIntent(uri));
                }
            } else {
                showMessage(activity, context.getString(StringRes.unsupportedLinkTitle), context.getString(StringRes.unsupportedLinkMessage));
                if (callback != null) {
                    callback.handleIntent(null);
                }
            }
            return;
        }

        QuestionCallback questionCallback = new QuestionCallback() {
            @Override
            public void onQuestion(int requestCode, String title, String message, DialogUtils.SimpleQuestionListener listener) {
                showQuestion(activity, title, message, listener);
            }
        };
        final DeepLinkOperation operation = createOperation(questionCallback);
        // uri is reassigned above and so is not effectively final; this copy lets the anonymous
        // callback use it as both the map key and the fallback target.
        final Uri originalUri = uri;
        // Registered before start() so that an operation which finishes during start() can still
        // remove its own entry in onFinished.
        pendingOperations.put(uri.toString(), operation);
        operation.start(activity, uri, deepLinkSource, new DeepLinkOperation.OperationCallback() {
            @Override
            public void onIntentReady(Intent intent) {
                if (callback != null) {
                    callback.handleIntent(intent);
                }
            }

            @Override
            public void onFinished() {
                pendingOperations.remove(originalUri.toString());
            }

            @Override
            public void onFallback() {
                // The same URI is retried with the alternate, query-based operation.
                openWithFallback(activity, originalUri, deepLinkSource, callback);
            }

            @Override
            public void onError(String title, String message) {
                showMessage(activity, title, message);
            }
        });
    }

    @Override
    public boolean canHandleExternal(Context context, Uri uri) {
        String host = uri.getHost();
        boolean mayBeUrl = !TextUtils.isEmpty(host);
        if (!mayBeUrl) {
            return true;
        }
        mayBeUrl &= hasCustomScheme(context, uri);
        if (!mayBeUrl) {
            return true;
        }
        boolean isOnlyLetters = host.matches("[a-zA-Z]+");
        return !(isInternalHost(uri) || !isOnlyLetters);
    }

    @Override
    public void cancel() {
        for (DeepLinkOperation operation : pendingOperations.values()) {
            if (operation != null) {
                operation.cancel();
            }
        }
    }

    /**
     * Exact, case-sensitive match; an empty or null host is never internal.
     */
    protected boolean isInternalHost(Uri uri) {
        String host = uri.getHost();
        return !TextUtils.isEmpty(host) && (host.equals("issue")
                || host.equals("storemodel")
                || host.equals("category")
                || host.equals("reader")
                || host.equals("title")
                || host.equals("buy")
                || host.equals("oauth")
        );
    }

    /**
     * True only when the scheme equals the app's deep-link scheme resource exactly.
     */
    protected boolean hasCustomScheme(Context context, Uri uri) {
        String scheme = uri.getScheme();
        return !TextUtils.isEmpty(scheme) && scheme.equals(context.getResources().getString(StringRes.deepLinkScheme));
    }

    /**
     * Second attempt for a URI the first operation could not place. It uses the same URI key, so
     * it replaces the first operation's map entry. Null intents are dropped rather than forwarded,
     * and a further fallback ends in the unsupported-link dialog.
     */
    protected void openWithFallback(final Activity activity, final Uri uri, final DeepLinkHandler.DeepLinkSource source, final IntentCallback callback) {
        QuestionCallback questionCallback = new QuestionCallback() {
            @Override
            public void onQuestion(int requestCode, String title, String message, DialogUtils.SimpleQuestionListener listener) {
                showQuestion(activity, title, message, listener);
            }
        };
        final DeepLinkOperation operation = createAlternateOperation(questionCallback);
        pendingOperations.put(uri.toString(), operation);
        operation.start(activity, uri, source, new DeepLinkOperation.OperationCallback() {
            @Override
            public void onIntentReady(Intent intent) {
                if (callback != null && intent != null) {
                    callback.handleIntent(intent);
                }
            }

            @Override
            public void onFinished() {
                pendingOperations.remove(uri.toString());
            }

            @Override
            public void onFallback() {
                showMessage(activity, context.getString(StringRes.unsupportedLinkTitle), context.getString(StringRes.unsupportedLinkMessage));
            }

            @Override
            public void onError(String title, String message) {
                showMessage(activity, title, message);
            }
        });
    }

    protected void showQuestion(Activity activity, String title, String message, DialogUtils.SimpleQuestionListener listener) {
        DialogUtils.showSimpleQuestionDial(activity, StyleIds.styleId, 0, title, message,
                activity.getString(StringRes.questionAccept),
                activity.getString(StringRes.questionDecline), listener, null);
    }

    public static boolean isAqfDeeplink(Uri uri) {
        return uri != null && "aqfDeeplink".equalsIgnoreCase(uri.getScheme());
    }

    @Override
    public boolean canHandle(Context context, Uri uri) {
        return (hasCustomScheme(context, uri) && isInternalHost(uri))
                || isAqfDeeplink(uri);
    }

    /**
     * Overridable factory that reads the context field, which open() must have set.
     */
    protected DeepLinkOperation createOperation(QuestionCallback callback) {
        return new IntentDeepLinkOperation(context, callback, new ReaderLinkParser());
    }

    protected DeepLinkOperation createAlternateOperation(QuestionCallback callback) {
        return new IntentDeepLinkOperation(context, callback, new QueryLinkParser());
    }

    protected void showMessage(Activity activity, String title, String message) {
        DialogUtils.showSimpleDialog(
                activity, StyleIds.styleId, 0,
                title, message, null
        );
    }
}
