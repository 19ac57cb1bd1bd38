/*
 * Sets out the title loads a source must serve. Each load reports its outcome through a
 * ResultCallback, with one title or a list, and gives back nothing. The implementation decides
 * what the page numbers and request codes mean.
 */
package datasource;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

import app.callback2.ResultCallback;

/**
 * Where the app's titles come from: the title repository hands each load on to it
 * (app.titles.TitleRepositoryImpl's delegate).
 */
public interface TitleDataSource {
    /**
     * Gives nothing back, so refreshed data reaches callers only through later loads.
     */
    void refresh();

    void setTitleStatus(String titleId, boolean needed);

    void loadTitlesByCategory(String categoryId, int pageToLoad, ResultCallback<List<Title>> callback);

    void loadTitle(String titleId, int requestCode, ResultCallback<Title> callback);

    void loadTitlesByIds(List<String> titleIds, boolean updateAll, int requestCode, int categoryRequestCode, int loadMoreStart, ResultCallback<List<Title>> callback);

    void loadTitlesByQuery(String query, int pageToLoad, int serviceCodes, int loadMoreStart, ResultCallback<List<Title>> callback);

    void loadTitlesByFilter(String filter, int loadMoreStart, ResultCallback<List<Title>> callback);

    void fetchTitles(int pageToLoad, int requestCode, int loadMoreStart, ResultCallback<List<Title>> callback);
}
