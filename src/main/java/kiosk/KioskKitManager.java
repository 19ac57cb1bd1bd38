package kiosk;

import app.category2.CategoryService;
import app.issue.IssueManager;
import app.titles.TitleRepository;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Interface for Kiosk Kit Manager to load items
 */
public interface KioskKitManager {

    /**
     * Method use to set a custom title manager
     * @param titleManager title manager implementation
     */
    void setTitleManager(TitleRepository titleManager);

    /**
     * Method use to set a custom issue manager
     * @param issueManager issue manager implementation
     */
    void setIssueManager(IssueManager issueManager);

    /**
     * Method use to set a custom category manager
     * @param categoryManager category manager implementation
     */
    void setCategoryManager(CategoryService categoryManager);

    /**
     * Method use to load a category at a given depth integer
     * @param categoryId category id result
     * @param offsetPage offset
     * @param categoryCallback callback return
     */
    void loadCategoryContents(String categoryId, int offsetPage, int limit, int sortOrder, CategoryCallback categoryCallback);

    /**
     * Method use to load a category at a given depth integer
     * @param categoryId category id result
     * @param offsetPage offset
     * @param categoryCallback callback return
     */
    void loadCategory(String categoryId, int offsetPage, CategoryCallback categoryCallback);

    /**
     * Interface implemented to get category contents
     */
    public interface CategoryCallback {

        /**
         * Callback return once we loaded a list of titles at a given category id
         * @param categoryId category id of the list
         * @param titles list of titles
         * @param status status of the response
         * @param error error of loading column
         */
        void onTitlesLoaded(Category categoryId, List<Title> titles, int status, ConnectionError error);

        /**
         * Callback return once we loaded a list of categories at a given category id
         * @param categoryId category id of the list
         * @param categories list of categories
         * @param status status of the response
         * @param error error of loading column
         */
        void onCategoriesLoaded(Category categoryId, List<Category> categories, int status, ConnectionError error);

        /**
         * Callback return once we loaded a list of issues at a given category id
         * @param categoryId category id of the list
         * @param issues list of issues
         * @param status status of the response
         * @param error error of loading column
         */
        void onIssuesLoaded(Category categoryId, List<IssueKiosk> issues, int status, ConnectionError error);

        /**
         * Method called once the loading of a given category has finished, whether it succeeded or not
         * @param categoryId the loaded category, or null
         * @param status status of the response
         * @param error error of the loading, if any
         */
        void onCategoryError(Category categoryId, int status, ConnectionError error);
    }
}
