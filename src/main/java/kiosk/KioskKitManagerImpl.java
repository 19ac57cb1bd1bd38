/*
 * Loads a category's contents in two steps: it first fetches the category itself through the
 * CategoryService, then fetches issues, titles or subcategories depending on its type of items,
 * and reports them through the matching CategoryCallback method. The three managers are injected
 * once through the setters and must be set before any load call that reaches them.
 */
package kiosk;

import app.callback2.ResultCallback;
import app.category2.CategoryService;
import app.issue.IssueManager;
import app.titles.TitleRepository;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class KioskKitManagerImpl implements KioskKitManager {

    /** Category service used to load categories */
    private CategoryService categoryManager;

    /** Issue manager used to load issues */
    private IssueManager issueManager;

    /** Title manager used to load titles */
    private TitleRepository titleManager;

    /**
     * A second call while a manager is already held keeps the first one and only prints a stack
     * trace; nothing is thrown. The other two setters follow the same rule.
     */
    @Override
    public void setTitleManager(TitleRepository titleService) {
        if (titleManager == null) {
            titleManager = titleService;
        } else {
            new RuntimeException("KioskKit Title Manager " + titleManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setIssueManager(IssueManager issueService) {
        if (issueManager == null) {
            issueManager = issueService;
        } else {
            new RuntimeException("KioskKit Issue Manager " + issueManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setCategoryManager(CategoryService categoryService) {
    if (categoryManager == null) {
        categoryManager = categoryService;
    } else {
        new RuntimeException("KioskKit Category Manager " + categoryManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
    }
    }

    @Override
    public void loadCategoryContents(final String categoryId, final int offset, final int limit, final int sortOrder, final CategoryCallback categoryCallback) {
        // The offset is used for both the category fetch and the content fetch; fetchCategory
        // takes no limit or sort order.
        categoryManager.fetchCategory(categoryId, offset, new ResultCallback<Category>() {
            @Override
            public void onResult(final Category category, int status, ConnectionError error) {
                // onCategoryError is called for every fetch result, successful or not, before any
                // contents are requested, so callers receive it ahead of the titles, issues or
                // categories callback.
                if (categoryCallback != null) {
                    categoryCallback.onCategoryError(category, status, error);
                }
                // With no category there is no type to branch on, so no content request is made.
                if (category == null) {
                    return;
                }

                // Each branch passes the original categoryId, offset, limit and sortOrder on to
                // the content request. A type that matches none of the three branches produces no
                // further callback.
                if (CategoryTypeOfItems.ISSUE.equals(category.getTypeOfItems())) {
                    issueManager.getFilteredIssues(categoryId, offset, limit, sortOrder, null, new ResultCallback<List<IssueKiosk>>() {
                        @Override
                        public void onResult(List<IssueKiosk> listItems, int status, ConnectionError error) {
                            // Unlike the title and category branches, a null issue list is dropped
                            // here, and onIssuesLoaded is not called.
                            if (listItems != null && categoryCallback != null) {
                                categoryCallback.onIssuesLoaded(category, listItems, status, error);
                            }
                        }
                    });
                } else if (CategoryTypeOfItems.TITLE.equals(category.getTypeOfItems())) {
                    titleManager.loadTitlesByQuery(categoryId, offset, limit, sortOrder, new ResultCallback<List<Title>>() {
                        @Override
                        public void onResult(List<Title> listItems, int status, ConnectionError error) {
                            if (categoryCallback != null) {
                                categoryCallback.onTitlesLoaded(category, listItems, status, error);
                            }
                        }
                    });
                } else if (CategoryTypeOfItems.CATEGORY.equals(category.getTypeOfItems())) {
                    categoryManager.fetchCategories(categoryId, offset, limit, sortOrder, new ResultCallback<List<Category>>() {
                        @Override
                        public void onResult(List<Category> listItems, int status, ConnectionError error) {
                            if (categoryCallback != null) {
                                categoryCallback.onCategoriesLoaded(category, listItems, status, error);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * categoryDepth is passed as the offset, and limit and sortOrder are both -1.
     */
    @Override
    public void loadCategory(String categoryId, int categoryDepth, final CategoryCallback categoryCallback) {
        loadCategoryContents(categoryId, categoryDepth, -1, -1, categoryCallback);
    }
}
