/*
 * Receives the catalog reply for a category title request and reports it to the owning
 * CategoryTitlesLoader through one notifyResult call, tagged with the index the loader got in
 * onQueued. onTitlesRefreshed is the only reply that reports nothing. Only a title listing is
 * passed on as data. Category and issue replies become BadParameter errors with no titles,
 * whatever error they carried. Title and failure replies add the 0x20000 bit of the incoming flags
 * to the index and drop every other incoming bit.
 */
package app.titles2;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.CatalogListener;

class CategoryTitlesCallback implements CatalogListener {

    final int index;
    final CategoryTitlesLoader loader;

    CategoryTitlesCallback(CategoryTitlesLoader loader, int index) {
        this.loader = loader;
        this.index = index;
    }

    /**
     * The incoming error and flags are ignored, and any category list is reported as a
     * BadParameter failure.
     */
    @Override
    public void onCategoriesLoaded(String source, List<Category> kioskAddonDisplayConfigurationList, int flags, ConnectionError error) {
        this.loader.notifyResult(null, this.index, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got subcategories"));
    }


    /**
     * Example: index 4 with incoming flags 0x20010 gives 0x20004, and with 0x10 it stays 4. Titles
     * and error go on unchanged.
     */
    @Override
    public void onTitlesLoaded(String source, List<Title> titles, List<Category> configurations, int flags, ConnectionError error) {
        int i = this.index;
        // carry the 0x20000 bit of the incoming flags over to the result
        if ((flags & 0x20000) == 0x20000) {
            i |= 0x20000;
        }
        this.loader.notifyResult(titles, i, error);
    }

    /**
     * Sends nothing to the loader.
     */
    @Override
    public void onTitlesRefreshed(String source, List<Title> titles, List<Category> configurations, int flags, ConnectionError error) {

    }

    @Override
    public void onIssuesRefreshed(String source, List<Issue> issues, List<Category> configurations, int flags, ConnectionError error) {
        this.loader.notifyResult(null, this.index, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got issues and categories"));
    }

    @Override
    public void onIssuesLoaded(String source, List<Issue> issues, List<Category> configurations, int flags, ConnectionError error) {
        this.loader.notifyResult(null, this.index, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got issues and categories"));
    }

    @Override
    public void onCategoriesRefreshed(String source, List<Category> kioskAddonDisplayConfigurationList, int flags, ConnectionError error) {
        this.loader.notifyResult(null, this.index, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got subcategories"));
    }


    @Override
    public void onItemsFailed(int flags, ConnectionError error) {
        int newFlags = this.index;
        if ((flags & 0x20000) == 0x20000) {
            newFlags |= 0x20000;
        }
        this.loader.notifyResult(null, newFlags, error);
    }

    /**
     * An error that counts as success is replaced by the shared NO_ERROR constant. The title list
     * is null in both branches.
     */
    @Override
    public void onCountFailed(int flags, ConnectionError error) {
        int newFlags = this.index;
        if ((flags & 0x20000) == 0x20000) {
            newFlags |= 0x20000;
        }
        if (ConnectionError.isSuccess(error)) {
            this.loader.notifyResult(null, newFlags, ConnectionError.NO_ERROR);
        } else {
            this.loader.notifyResult(null, newFlags, error);
        }
    }
}
