/*
 * Receives one category's outcome through separate loaded and failed callbacks, each passing the
 * category and an error.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback for category related requests
 *
 */

public interface CategoryListener {

    void onCategoryLoaded(Category category, ConnectionError error);

    void onCategoryFailed(Category category, ConnectionError error);

}
