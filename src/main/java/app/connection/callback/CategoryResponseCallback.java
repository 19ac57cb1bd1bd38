/*
 * Receives one loaded Category2 together with the ConnectionError status of the load.
 */
package app.connection.callback;

import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.utils.service.error.ConnectionError;

public interface CategoryResponseCallback {
    void onCategoryLoaded(Category2 category, ConnectionError error);
}
