package app.callback;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Told what a category holds as the kiosk loads it (CyneZaCategoryDetailView implements it,
 * KioskCategoryProvider calls it).
 */
public interface CategoryDetailCallback {
    void onCategoryLoaded(Category category, ConnectionError error);

    void onCategoriesLoaded(List<Category> categories, Category category, ConnectionError error);

    void onTitlesLoaded(List<Title> titles, Category category, ConnectionError error);

    void onIssuesLoaded(List<IssueKiosk> issues, Category category, ConnectionError error);
}
