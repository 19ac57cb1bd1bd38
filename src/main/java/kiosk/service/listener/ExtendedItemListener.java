package kiosk.service.listener;

import com.ralvavan.utils.service.error.ConnectionError;

import storemodels.ItemModel;

/**
 * Extended callback for group related requests
 */

public interface ExtendedItemListener extends ItemListener {

    /**
     * Like onItemChanged, but for a change that failed, with its error.
     */
    void onItemFailed(ItemModel item, int event, int requestId, ConnectionError error);

}
