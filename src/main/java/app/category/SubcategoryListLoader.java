/*
 * Runs one cached subcategory-list request for a category inside a CallbackCache. onQueued starts
 * a catalog search in subcategory scope with the stored filters, offset and limit, and a
 * SubcategoriesCallback feeds the answer back. onProgress reports the service's current
 * getSubcategories result, which takes only the id and limit, with NO_ERROR.
 */
package app.category;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

import app.account.ProductConstants;
import app.callback2.ResultCallback;
import app.image.CallbackCache;

class SubcategoryListLoader extends CallbackCache<ResultCallback<List<Category>>, List<Category>>.RequestCallback {
    final CategoryCatalog owner;
    final String categoryId;
    final int limit;
    final Map filters;
    final int offset;

    SubcategoryListLoader(CategoryCatalog rqCallback, CallbackCache cache, String requestKey, int requestFlags, String categoryId, int limit, Map filters, int offset) {
        // Qualified super call binds this inner RequestCallback to the given cache instance.
        cache.super(requestKey, requestFlags);
        this.owner = rqCallback;
        this.categoryId = categoryId;
        this.limit = limit;
        this.filters = filters;
        this.offset = offset;
    }

    @Override
    public void onProgress(int var) {
        this.notifyResult(this.owner.service.getSubcategories(this.categoryId, this.limit), var, ConnectionError.NO_ERROR);
    }

    @Override
    public void onQueued(int flags) {
        this.owner.service.searchCatalog(this.categoryId, this.filters, this.offset, this.limit, true, ProductConstants.ProductScope.SUBCATEGORY, new SubcategoriesCallback(this, flags));
    }

    @Override
    public void onResult(ResultCallback<List<Category>> calli, List<Category> list, int flags, ConnectionError conerror) {
        calli.onResult(list, flags, conerror);
    }
}
