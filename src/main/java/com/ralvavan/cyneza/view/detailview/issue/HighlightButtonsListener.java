package com.ralvavan.cyneza.view.detailview.issue;

import app.kiosk.download.KioskSource;
import download.DownloadState;
import kiosk2.IssueKioskCallbacks;

/**
 * Actions of the issue highlight buttons; the ones taking DownloadState receive the state the
 * button was in.
 */
public interface HighlightButtonsListener extends IssueKioskCallbacks.IssueResultCallback {
    void onBuy(DownloadState buttonState);

    void onCancel();

    void onDownload(DownloadState buttonState);

    void onOpen(DownloadState buttonState);

    void onPause(DownloadState buttonState);

    void onRetry();

    void onStop();

    void onUpgrade(DownloadState currentState, DownloadState buttonState);

    void onRead();

    void onSubscribe();

    void onReplace(DownloadState currentDownloadState, DownloadState buttonState);

    // Reported by HighlightButtonView after it has acted on a button or a source.
    void onSourceLoaded(KioskSource content);

    void onBuyClicked(KioskSource content, KioskSource preview);

    void onDownloadClicked(KioskSource content);

    void onReadClicked(KioskSource content, KioskSource preview);

    void onGetPreviewClicked(KioskSource preview);

    void onReadPreviewClicked(KioskSource preview);

    void onDeletePreviewClicked();

    void onDeleteClicked();

    // Requests that the view leaves to its host.
    void onSubscriptionRequested();

    void onLoginRequested();
}
