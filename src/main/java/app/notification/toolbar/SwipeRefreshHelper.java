/*
 * Owns one NotificationBanner, binds it to the given view at construction and forwards calls to
 * it; dispose both hides the banner and stops its 15-minute refresh timer.
 */
package app.notification.toolbar;

import android.view.View;

/**
 * お知らせをセットする。
 *
 */
public class SwipeRefreshHelper {

    /**
     * 更新を担当する。
     */
    private NotificationBanner banner = new NotificationBanner();

    /**
     * コンストラクタ。
     * @param rootView 操作対象のView
     */
    public SwipeRefreshHelper(View rootView) {
        banner.bind(rootView);
    }

    /**
     * 画面閉じる。
     */
    public void dispose() {
        banner.hideMessage();
        banner.cancelRefresh();
    }

    /**
     * キャッシュのメッセージを表示する。
     */
    public void showCachedMessage() {
        banner.showCachedMessage();
    }

    /**
     * 更新。
     */
    public void refresh() {
        banner.refresh();
    }
}
