/*
 * Callback for listing requests: every method receives an int code and a ConnectionError. Three
 * methods deliver loaded issues, titles or categories, with issues and titles also carrying
 * categories, and two report failures of items or of a count.
 */
package app.connection.callback;

import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface ConnectionCallback {
    void onItemsFailed(int code, ConnectionError error);

    void onIssuesLoaded(List<Product2> issues, List<Category2> categories, int code, ConnectionError error);

    void onTitlesLoaded(List<PublicationCollection> titles, List<Category2> categories, int code, ConnectionError error);

    void onCategoriesLoaded(List<Category2> categories, int code, ConnectionError error);

    void onCountFailed(int code, ConnectionError error);
}
