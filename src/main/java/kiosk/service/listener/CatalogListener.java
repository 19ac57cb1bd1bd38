/*
 * Receives catalog results: titles, issues and categories each have a loaded and a refreshed
 * callback carrying the request id, the items, their categories, a total and a connection error
 * together, while two separate callbacks report failed item and count requests by status code.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for catalog related requests
 */

public interface CatalogListener {

    void onTitlesLoaded(String requestId, List<Title> titles, List<Category> categories, int total, ConnectionError error);

    void onIssuesLoaded(String requestId, List<Issue> issues, List<Category> categories, int total, ConnectionError error);

    void onCategoriesLoaded(String requestId ,List<Category> categories, int total, ConnectionError error);

    void onTitlesRefreshed(String requestId ,List<Title> titles, List<Category> categories, int total, ConnectionError error);

    void onIssuesRefreshed(String requestId, List<Issue> issues, List<Category> categories, int total, ConnectionError error);

    void onCategoriesRefreshed(String requestId, List<Category> categories, int total, ConnectionError error);

    /**
     * Unlike the other callbacks these carry a status code and no request id.
     */
    void onItemsFailed(int statusCode, ConnectionError error);

    void onCountFailed(int statusCode, ConnectionError error);

}
