package app.category;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import app.callback2.ResultCallback;
import app.category2.CategoryService;
import app.image.CallbackCache;
import kiosk.service.listener.CategoryListener;

/**
 * The category service over the kiosk controller: single categories and pages of subcategories go
 * through one callback cache each (CategoryLoader, SubcategoryListLoader), so a key is loaded once
 * for all the callbacks waiting on it. The int that CategoryService calls the level is the cache's
 * request flags (1 cache, 2 full request, see CallbackCache.request).
 */
public class CategoryCatalog implements CategoryService {
    KioskKitController service;
    private final CallbackCache<ResultCallback<Category>, Category> categoryCache = new CallbackCache<>();
    private final CallbackCache<ResultCallback<List<Category>>, List<Category>> subcategoryCache = new CallbackCache<>();
    private final List<CategoryListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> fetchedCategoryIds = new CopyOnWriteArraySet<>();

    public CategoryCatalog(Context context) {
        service = KioskKitController.getInstance(context);
    }

    @Override
    public void fetchCategories(String locId, int offset, int limit, int level, ResultCallback<List<Category>> resultCallback) {
        String key = locId + "/" + offset + "/" + limit;
        subcategoryCache.request(key, level, new SubcategoryListLoader(this, subcategoryCache, key, level, locId, limit, null, offset), resultCallback);
    }

    @Override
    public void fetchCategory(String categoryId, int level, ResultCallback<Category> resultCallback) {
        fetchedCategoryIds.add(categoryId);
        categoryCache.request(categoryId, level, new CategoryLoader(this, categoryCache, categoryId, level, categoryId), resultCallback);
    }

    @Override
    public void setStorage(KioskKitController storage) {
        service = storage;
    }

    @Override
    public void addListener(CategoryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Drops the cached categories and subcategory pages, and loads every category fetched so far
     * again from the controller, each listener hearing of the result.
     */
    @Override
    public void refresh() {
        categoryCache.reset();
        subcategoryCache.reset();
        for (String categoryId : fetchedCategoryIds) {
            for (CategoryListener listener : listeners) {
                service.loadCategory(categoryId, listener);
            }
        }
    }
}
