package com.ralvavan.cyneza.view.detailview.issue;

import app.kiosk.download.KioskSource;
import download.DownloadState;
import kiosk2.IssueKioskCallbacks;

/**
 * Actions of the issue highlight buttons; the ones taking DownloadState receive the state the button
 * was in.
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
}
