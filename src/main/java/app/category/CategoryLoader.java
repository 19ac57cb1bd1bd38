/*
 * Runs one cached request for a category by id inside a CallbackCache. onQueued asks the service
 * to load the category asynchronously, with a CategoryCallback relaying the answer. onProgress
 * reports the service's current getCategoryById value with NO_ERROR. onResult delivers each result
 * to a waiting ResultCallback.
 */
package app.category;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.service.error.ConnectionError;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

class CategoryLoader extends CallbackCache<ResultCallback<Category>, Category>.RequestCallback {
    final CategoryCatalog owner;
    final String categoryId;

    @Override
    public void onProgress(int flags) {
        this.notifyResult(this.owner.service.getCategoryById(this.categoryId), flags, ConnectionError.NO_ERROR);
    }

    CategoryLoader(CategoryCatalog owner, CallbackCache cache, String requestKey, int requestFlags, String categoryId) {
        // RequestCallback is an inner class, so this qualified super call binds the loader to the
        // given cache instance.
        cache.super(requestKey, requestFlags);
        this.owner = owner;
        this.categoryId = categoryId;
    }

    @Override
    public void onQueued(int flags) {
        this.owner.service.loadCategory(this.categoryId, new CategoryCallback(this, flags));
    }

    @Override
    public void onResult(ResultCallback<Category> calli, Category object, int flags, ConnectionError connerror) {
        calli.onResult(object, flags, connerror);
    }
}
