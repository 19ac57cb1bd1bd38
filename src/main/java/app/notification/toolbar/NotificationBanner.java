/*
 * Polls one fixed HTML address on a background task and shows the returned markup in a WebView
 * banner inside a toolbar container, hiding it when the server answers not-found. Stored
 * preference values carry an "alert active" flag, the last-modified value and the last HTML across
 * calls, so a later poll downloads only when the timestamp changed, and showCachedMessage can
 * redisplay stored HTML. bind must run first, because showMessage and hideMessage post to the main
 * thread and do nothing while container is null. refresh polls once and re-arms a 15-minute
 * main-thread timer through refreshRunnable until cancelRefresh removes it.
 */
package app.notification.toolbar;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import background.BackgroundTask;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.util.NetworkUtil;
import jp.co.valvilio.magazine.util.SharedPrefUtil;

/**
 * お知らせを取得・表示する。
 *
 */
public class NotificationBanner {

    /**
     * 状態確認URL。
     */
    private static final String CHECK_DEFAULT_CONTENT = "https://news.example/include/app_notification.html";

    /**
     * アラートメッセージ コンテンツのコンテナ。
     */
    private FrameLayout container;

    /**
     * アラート メッセージ コンテンツのビュー。
     */
    private WebView webView;

    /**
     * ハンドラ。
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 15分おきにスケジュールする。
     */
    private final Runnable refreshRunnable = new Runnable() {
        // Each run calls refresh, which posts this same runnable again, so polling repeats until
        // cancelRefresh is called.
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * アラートメッセージ取得。
     */
    private void fetchNotification() {
        (new BackgroundTask() {
            @Override
            protected void doInBackground() {
                // ネットワーク状態確認
                if (!NetworkUtil.getInstance().isConnected()) {
                    // With no connection nothing is fetched or hidden, so whatever banner is
                    // showing stays as it is until a later poll.
                    return;
                }
                // アラートが表示されている場合
                final SharedPrefUtil.BOOLEAN_KEY isAlertMsgStatusActive = SharedPrefUtil.BOOLEAN_KEY.IS_ALERT_MSG_STATUS_ACTIVE;
                // When an alert was already seen, the body is downloaded only if the header
                // timestamp differs from the stored one.
                if (isAlertMsgStatusActive.get()) {
                    final NetworkUtil.HttpHeaderResult result = NetworkUtil.getInstance().fetchHeaders(CHECK_DEFAULT_CONTENT);
                    switch (result.statusCode) {
                        case HTTP_OK:
                            // Example: stored 1000 and header 1000 leaves the banner untouched;
                            // header 2000 downloads, shows the new HTML and stores 2000 with it.
                            final SharedPrefUtil.LONG_KEY alertTimeStamp = SharedPrefUtil.LONG_KEY.ALERT_MSG_TIME_STAMP;
                            // 状態更新がある場合
                            if (result.lastModified != alertTimeStamp.get()) {
                                // コンテンツダウンロード
                                final String alertContent = NetworkUtil.getInstance().downloadString(CHECK_DEFAULT_CONTENT);

                                // アラートメッセージ表示
                                showMessage(alertContent);

                                // アラートメッセージの更新日時
                                alertTimeStamp.set(result.lastModified);
                                // 保存済みのアラートメッセージ
                                final SharedPrefUtil.STRING_KEY storeAlertMsgContent = SharedPrefUtil.STRING_KEY.STORE_ALERT_MSG_CONTENT;
                                // Keeping the HTML lets showCachedMessage display it again without
                                // a network call.
                                storeAlertMsgContent.set(alertContent);
                            }
                            break;
                        // Not-found means the alert was withdrawn; dismissAlert clears the active
                        // flag, so the next poll takes the other branch.
                        case HTTP_NOT_FOUND:
                            // アラートの削除処理
                            dismissAlert();
                            break;
                        // Any other status leaves the banner and stored values unchanged; the next
                        // timed refresh tries again.
                        default:
                            break;
                    }
                } else {
                    // 状態確認
                    final NetworkUtil.HttpHeaderResult result = NetworkUtil.getInstance().fetchHeaders(CHECK_DEFAULT_CONTENT);
                    // With no active alert, any OK response downloads and shows the body without
                    // comparing timestamps.
                    switch (result.statusCode) {
                        // アラートの存在確認
                        case HTTP_OK:
                            // コンテンツダウンロード
                            final String alertContent = NetworkUtil.getInstance().downloadString(CHECK_DEFAULT_CONTENT);
                            // アラートメッセージ表示
                            showMessage(alertContent);

                            // アラートメッセージが存在することをセット
                            isAlertMsgStatusActive.set(true);
                            // アラートメッセージの更新日時
                            final SharedPrefUtil.LONG_KEY alertMsgTimeStamp = SharedPrefUtil.LONG_KEY.ALERT_MSG_TIME_STAMP;
                            // Recording the timestamp here lets the next poll, now in the active
                            // branch, skip an unchanged body.
                            alertMsgTimeStamp.set(result.lastModified);

                            // 保存済みのアラートメッセージ
                            final SharedPrefUtil.STRING_KEY storeAlertMsgContent = SharedPrefUtil.STRING_KEY.STORE_ALERT_MSG_CONTENT;
                            storeAlertMsgContent.set(alertContent);
                            break;
                        // This also hides a banner that showCachedMessage put up from stored HTML.
                        case HTTP_NOT_FOUND:
                            // アラートの削除処理
                            dismissAlert();
                            break;
                        default:
                            break;
                    }
                }
            }
        }).execute(new Void[0]);
    }

    /**
     * アラート削除。
     */
    private void dismissAlert() {
        // hideMessage posts to the main thread, so this is callable from the background task.
        hideMessage();
        // アラートメッセージ表示済みステータスを解除する
        final SharedPrefUtil.BOOLEAN_KEY isAlertMsgStatusActive = SharedPrefUtil.BOOLEAN_KEY.IS_ALERT_MSG_STATUS_ACTIVE;
        // With the flag cleared, the next OK response is downloaded and shown whatever its
        // timestamp.
        isAlertMsgStatusActive.set(false);
    }

    /**
     * View と紐付けする。
     * @param rootView 操作対象のView
     */
    public void bind(View rootView) {
        // Both casts assume the layout holds a FrameLayout and a WebView under these ids; setting
        // container here is what lets the posted show and hide runnables act.
        this.container = (FrameLayout) rootView.findViewById(R.id.toolbar_notification_webview_content);
        this.webView = (WebView) container.findViewById(R.id.toolbar_notification_webview);
        // Setting a WebViewClient makes links in the banner load inside this WebView instead of
        // being handed to another app.
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Closing hides the banner and sets the closed-once flag, which stops showCachedMessage
        // from showing stored HTML; fetched HTML is still shown because showMessage does not check
        // the flag.
        Button closeButton = (Button) container.findViewById(R.id.toolbar_notification_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMessage();
                SharedPrefUtil.BOOLEAN_KEY.IS_ALERT_MSG_CLOSED_ONCE.set(true);
            }
        });
    }

    /**
     * 更新。
     */
    public void refresh() {
        // The fetch runs asynchronously, so the next run is timed from this call, not from when
        // the download finishes.
        fetchNotification();
        if (handler != null) {
            // 15 * 60 * 1000 = 900000 ms, which is 15 minutes. Each call replaces the pending
            // run, and cancelRefresh removes it.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 15 * 60 * 1000);
        }
    }

    /**
     * キャッシュしたメッセージを表示する。
     */
    public void showCachedMessage() {
        // Nothing in this class resets the closed-once flag, so once the user closed the banner
        // this method shows nothing.
        if (!SharedPrefUtil.BOOLEAN_KEY.IS_ALERT_MSG_CLOSED_ONCE.get()) {
            final SharedPrefUtil.STRING_KEY storeAlertMsgContent = SharedPrefUtil.STRING_KEY.STORE_ALERT_MSG_CONTENT;
            String alertContent = storeAlertMsgContent.get();

            // The stored value is null when no alert has been downloaded yet.
            if (null != alertContent) {
                showMessage(alertContent);
            }
        }
    }

    /**
     * 更新をキャンセルする。
     */
    public void cancelRefresh() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * メッセージを表示する。
     * @param message 表示内容
     */
    private void showMessage(final String message) {
        // Posting to the main looper is needed because fetchNotification calls this from a
        // background thread and views may only be changed on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A runnable that runs before bind does nothing.
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                    webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
                }
            }
        });
    }

    /**
     * メッセージ非表示。
     */
    public void hideMessage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
            }
        });
    }
}
