package com.ralvavan.cyneza.view.detailview.issue;

import download.DownloadState;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;

/**
 * This listener does nothing for every event. Subclasses override only the events they need to
 * handle.
 */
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
     * This does nothing, so subclasses can call super safely before adding their own handling.
     */
    @Override
    public void onResult(Title title, Issue issue, Source requestedSource, Exception exception, int action) {

    }
}
