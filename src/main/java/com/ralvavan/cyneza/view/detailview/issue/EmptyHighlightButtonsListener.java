/*
 * Gives an empty body to every HighlightButtonsListener callback, so a subclass overrides only the
 * events it handles and ignores the rest. HighlightButtonsListenerImpl, inside the highlight issue
 * view, builds on this base and handles only onResult, onPause, onStop and onCancel; its onResult
 * calls the empty super method here first and then forwards the result to the view.
 */
package com.ralvavan.cyneza.view.detailview.issue;

import app.kiosk.download.KioskSource;
import download.DownloadState;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;

public class EmptyHighlightButtonsListener implements HighlightButtonsListener {
    @Override
    public void onBuy(DownloadState state) {

    }

    @Override
    public void onSubscribe() {

    }

    @Override
    public void onDownload(DownloadState state) {

    }

    @Override
    public void onReplace(DownloadState state, DownloadState otherBundle) {

    }

    @Override
    public void onUpgrade(DownloadState state, DownloadState otherBundle) {

    }

    /**
     * Left empty here; the highlight view's subclass uses onPause to show or hide the download
     * overlay and progress.
     */
    @Override
    public void onPause(DownloadState state) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSourceLoaded(KioskSource content) {

    }

    @Override
    public void onBuyClicked(KioskSource content, KioskSource preview) {

    }

    @Override
    public void onDownloadClicked(KioskSource content) {

    }

    @Override
    public void onReadClicked(KioskSource content, KioskSource preview) {

    }

    @Override
    public void onGetPreviewClicked(KioskSource preview) {

    }

    @Override
    public void onReadPreviewClicked(KioskSource preview) {

    }

    @Override
    public void onDeletePreviewClicked() {

    }

    @Override
    public void onDeleteClicked() {

    }

    @Override
    public void onSubscriptionRequested() {

    }

    @Override
    public void onLoginRequested() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRead() {

    }

    @Override
    public void onOpen(DownloadState state) {

    }

    /**
     * Doing nothing here means a listener that does not override this callback discards purchase,
     * subscription and read results.
     */
    @Override
    public void onResult(Title title, Issue issue, Source requestedSource, Exception exception, int action) {

    }
}
