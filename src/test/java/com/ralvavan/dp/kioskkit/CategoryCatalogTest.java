package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.callback2.ResultCallback;
import app.category.CategoryCatalog;

/**
 * The category service answers a cache read (flag 1) from the kiosk's stored categories: a
 * category by its id, and the subcategories of a category.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryCatalogTest {

    private static Category category(String id, Category parent) {
        Category category = new Category();
        category.setId(id);
        category.setName("name of " + id);
        category.setCategoryParent(parent);
        return category;
    }

    @Test
    public void storedCategoriesAnswerACacheRead() throws InterruptedException {
        KioskKitController kiosk = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
        Category news = category("news", null);
        // a write from the main looper is queued on the DAO's executor: stored from a worker thread, it is done on return
        Thread store = new Thread(() -> kiosk.dbHelper.getCategoryDao().createOrUpdateAll(Arrays.asList(
                news, category("sport", news), category("politics", news), category("garden", null))));
        store.start();
        store.join();
        CategoryCatalog catalog = new CategoryCatalog(RuntimeEnvironment.getApplication());

        final List<Category> categories = new ArrayList<>();
        ResultCallback<Category> onCategory = new ResultCallback<Category>() {
            @Override
            public void onResult(Category category, int flags, ConnectionError error) {
                assertTrue(ConnectionError.isSuccess(error));
                categories.add(category);
            }
        };
        catalog.fetchCategory("news", 1, onCategory);
        // the second read of the key comes from the catalog's cache
        catalog.fetchCategory("news", 1, onCategory);
        assertEquals(2, categories.size());
        assertEquals("name of news", categories.get(0).getName());
        assertEquals(categories.get(0), categories.get(1));

        final Set<String> subcategories = new HashSet<>();
        catalog.fetchCategories("news", 0, 10, 1, new ResultCallback<List<Category>>() {
            @Override
            public void onResult(List<Category> list, int flags, ConnectionError error) {
                for (Category category : list) {
                    subcategories.add(category.getId());
                }
            }
        });
        assertEquals(new HashSet<>(Arrays.asList("sport", "politics")), subcategories);
    }
}
