/*
 * Static helpers that put the header and issue items into the title detail list and decide what to
 * show when an issue load returns nothing.
 */
package com.ralvavan.cyneza.view.detailview;

import com.ralvavan.cyneza.data.DataRequest;
import com.ralvavan.utils.service.error.ConnectionError;

import app.videobanner.ErrorViewModel;

import recycler.ListHolder;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

class TitleDetailListUpdater {

    static void insertAndRefresh(ListHolder<DataRequest> adapter, List<DataRequest> items, DataRequest headerItem) {
        if (headerItem != null) {
            items.add(0, headerItem);
        }

        adapter.setItems(items);
        adapter.refresh();
    }

    static void handleLoadResult(ListHolder<DataRequest> adapter, List<DataRequest> issuesItems, DataRequest headerItem, ConnectionError error) {
        if (issuesItems.isEmpty()) {
            // Items now listed other than the header; after a failed load with issues already on
            // screen, the branch below is skipped and those issues stay.
            Collection<DataRequest> currentLists = CollectionUtils.subtract(adapter.getItems(), Collections.singletonList(headerItem));
            if (ConnectionError.isSuccess(error) || currentLists.isEmpty()) {
                if (headerItem == null) {
                    adapter.showError(error);
                } else {
                    // Example: a successful load with no issues and a header gives the list
                    // [header, no-content item].
                    issuesItems.add(new DataRequest(null, new ErrorViewModel(error), 4));
                    insertAndRefresh(adapter, issuesItems, headerItem);
                }
            }
        } else {
            insertAndRefresh(adapter, issuesItems, headerItem);
        }
    }
}
