/*
 * Declares how callers load titles by category, id, id list, page, query or filter, refresh them
 * and set a per-title flag. Each load reports through a ResultCallback, and the backing
 * TitleDataSource is supplied through setDelegate.
 */
package app.titles;

import app.callback2.ResultCallback;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

import datasource.TitleDataSource;

/**
 * Title Repository
 */
public interface TitleRepository {
    void refresh();

    void setTitleStatus(String id, boolean needed);

    void loadTitlesByCategory(String category, int loadMoreStart, ResultCallback<List<Title>> callback);

    void loadTitle(String titleId, int requestCode, ResultCallback<Title> callback);

    /**
     * Takes the start offset before the updateOnly flag and the two request codes; the
     * implementation passes them to its data source in a different order.
     */
    void loadTitlesByIds(List<String> titleIds, int loadMoreStart, boolean updateOnly, int requestCode, int categoryRequestCode, ResultCallback<List<Title>> callback);

    void loadTitlesPage(int pageToLoad, ResultCallback<List<Title>> callback);

    void loadTitlesByQuery(String query, int pageToLoad, int serviceCodes, int loadMoreStart, ResultCallback<List<Title>> callback);

    void loadTitlesByFilter(String filter, int loadMoreStart, ResultCallback<List<Title>> callback);

    void setDelegate(TitleDataSource delegate);
}
