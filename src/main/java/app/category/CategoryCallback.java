/*
 * Adapts the kiosk service's category listener for one CategoryLoader. onCategoryFailed hands the
 * category, the flags captured when the request was queued and the error to the loader's
 * notifyResult.
 */
package app.category;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.service.error.ConnectionError;

import kiosk.service.listener.CategoryListener;

class CategoryCallback implements CategoryListener {
    final CategoryLoader owner;
    final int flags;

    CategoryCallback(CategoryLoader owner, int flags) {
        this.owner = owner;
        this.flags = flags;
    }

    @Override
    public void onCategoryLoaded(Category object, ConnectionError conerror) {
    }

    @Override
    public void onCategoryFailed(Category object, ConnectionError connerror) {
        this.owner.notifyResult(object, this.flags, connerror);
    }
}
