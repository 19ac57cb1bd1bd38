/*
 * Receives item model results: a whole list with an error, single item changes with event and
 * request ids, or a failure.
 */
package kiosk.service.listener;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import storemodels.ItemModel;

/**
 * Callback for group related requests
 */

public interface ItemListener {

    void onFailed(ConnectionError error);

    void onListLoaded(List<ItemModel> items, ConnectionError error);

    void onItemChanged(ItemModel item, int event, int requestId);

}
