package app.category2;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

import app.callback2.ResultCallback;
import kiosk.service.listener.CategoryListener;

/**
 * Describe the interface of a category service.
 */
public interface CategoryService {
    /**
     * Fetch a list of categories.
     * @param locId the loc id of contribution
     * @param offset the offset index
     * @param limit the limit
     * @param level the category level
     * @param resultCallback the result callback to get back fetched categories
     */
    public void fetchCategories(String locId, int offset, int limit, int level, ResultCallback<List<Category>> resultCallback);

    /**
     * Fetch a single category.
     * @param categoryId the category id to retrieve
     * @param level the category level
     * @param resultCallback the result callback to get back fetched category
     */
    public void fetchCategory(String categoryId, int level, ResultCallback<Category> resultCallback);

    /**
     * Add a listener.
     * @param listener the listener to add
     */
    public void addListener(CategoryListener listener);

    /**
     * Refresh the service.
     */
    public void refresh();

    /**
     * Set the store the categories are read from and loaded through.
     * @param storage the kiosk controller
     */
    public void setStorage(KioskKitController storage);
}
