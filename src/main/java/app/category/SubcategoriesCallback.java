/*
 * Adapts catalog search answers for a SubcategoryListLoader, which expects only a list of
 * subcategories. Each reporting callback calls the loader's notifyResult with the flags captured
 * when the search was queued. A category list passes through with its error, and failures report a
 * null list. Any title or issue answer becomes a BadParameter error instead.
 */
package app.category;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.CatalogListener;

class SubcategoriesCallback implements CatalogListener {
    final SubcategoryListLoader owner;
    final int flags;

    SubcategoriesCallback(SubcategoryListLoader rqCallback, int flags) {
        this.owner = rqCallback;
        this.flags = flags;
    }

    @Override
    public void onItemsFailed(int resultFlags, ConnectionError conerror) {
        int n = this.flags;
        // Copies only bit 131072 from the service's result flags into the request flags. For
        // example, request flags 4 with result flags 131072|1 give 131076.
        if ((resultFlags & 131072) == 131072) {
            n |= 131072;
        }
        this.owner.notifyResult(null, n, conerror);
    }

    @Override
    public void onCountFailed(int resultFlags, ConnectionError conerror) {
        int n = this.flags;
        if ((resultFlags & 131072) == 131072) {
            n |= 131072;
        }
        // A failed count whose error still counts as success is delivered with NO_ERROR instead of
        // the original error object, still with a null list.
        if (ConnectionError.isSuccess(conerror)) {
            this.owner.notifyResult(null, n, ConnectionError.NO_ERROR);
        } else {
            this.owner.notifyResult(null, n, conerror);
        }
    }

    @Override
    public void onCategoriesRefreshed(String categoryId, List<Category> categories, int resultFlags, ConnectionError conerror) {
    }

    @Override
    public void onCategoriesLoaded(String categoryId, List<Category> list, int resultFlags, ConnectionError conerror) {
        int n = this.flags;
        if ((resultFlags & 131072) == 131072) {
            n |= 131072;
        }
        // The list and the service's error are passed on unchanged, so callers must check the
        // error as well as the list.
        this.owner.notifyResult(list, n, conerror);
    }

    @Override
    public void onTitlesLoaded(String categoryId, List<Title> list, List<Category> list2, int resultFlags, ConnectionError conerror) {
        // Titles mixed with subcategories do not match this request, so the result becomes a null
        // list with a BadParameter error, and result flags are not merged.
        this.owner.notifyResult(null, this.flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got titles and subcategories"));
    }

    @Override
    public void onIssuesLoaded(String categoryId, List<Issue> issues, List<Category> categories, int resultFlags, ConnectionError conerror) {
        this.owner.notifyResult(null, this.flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got issues and subcategories"));
    }

    @Override
    public void onTitlesRefreshed(String categoryId, List<Title> list, List<Category> list2, int resultFlags, ConnectionError conerror) {
        this.owner.notifyResult(null, this.flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got titles and subcategories persisted"));
    }

    @Override
    public void onIssuesRefreshed(String categoryId, List<Issue> issues, List<Category> categories, int resultFlags, ConnectionError conerror) {
        this.owner.notifyResult(null, this.flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got issues and subcategories persisted"));
    }
}
