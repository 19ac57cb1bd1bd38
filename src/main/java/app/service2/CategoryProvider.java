/*
 * Fetches content for an id and delivers it to a category detail callback.
 */
package app.service2;

import app.callback.CategoryDetailCallback;

public interface CategoryProvider {
    void onContent(String contentId, CategoryDetailCallback callback);
}
