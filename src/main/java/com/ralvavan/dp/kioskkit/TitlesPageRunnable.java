/*
 * Requests one page of collections for the given titles through the controller's connection layer,
 * using offset, limit and the reset choice. The resulting TitlesPageTask reads fullUpdate and the
 * listener from this runnable to choose how titles are updated and whom to notify.
 */
package com.ralvavan.dp.kioskkit;

import paging.TitlePageListener;

import java.util.List;

class TitlesPageRunnable implements Runnable {
    final KioskKitController kioskKitController;
    private final List titles;
    private final boolean reset;
    private final int offset;
    private final int limit;
    final boolean fullUpdate;
    final TitlePageListener listener;

    TitlesPageRunnable(KioskKitController kioskKitController, List list, boolean reset, int offset, int limit, boolean fullUpdate, TitlePageListener listener) {
        this.kioskKitController = kioskKitController;
        this.titles = list;
        this.reset = reset;
        this.offset = offset;
        this.limit = limit;
        this.fullUpdate = fullUpdate;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.kioskKitController.controller.loadCollections(this.titles, this.reset, this.offset, this.limit, new TitlesPageCallback(this));
    }
}
