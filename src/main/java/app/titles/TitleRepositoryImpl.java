/*
 * Passes each TitleRepository call straight to the TitleDataSource given to setDelegate, adding no
 * caching or error handling. The constructor ignores its context and the delegate starts null, so
 * setDelegate must run before any other method, as every method dereferences the delegate.
 */
package app.titles;

import android.content.Context;

import app.callback2.ResultCallback;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import datasource.TitleDataSource;

public class TitleRepositoryImpl implements TitleRepository {

    /**
     * Package-private, so classes in app.titles can read or replace it without setDelegate.
     */
    TitleDataSource delegate;

    public TitleRepositoryImpl(Context context) {
    }


    @Override
    public void refresh() {
        delegate.refresh();
    }

    @Override
    public void setTitleStatus(String titleId, boolean on) {
         delegate.setTitleStatus(titleId, on);
    }

    @Override
    public void loadTitlesByCategory(String categoryId, int pageToLoad, final ResultCallback<List<Title>> callback) {
        delegate.loadTitlesByCategory(categoryId, pageToLoad, callback);
    }

    @Override
    public void loadTitle(String titleId, int requestCode, final ResultCallback<Title> callback) {
        delegate.loadTitle(titleId, requestCode, callback);
    }

    @Override
    public void loadTitlesByIds(List<String> titleIds, int loadMoreStart, boolean updateAll, int requestCode, int categoryRequestCode, final ResultCallback<List<Title>> callback) {
        // The data source takes the same values in another order: updateAll, requestCode and
        // categoryRequestCode first, loadMoreStart last.
        delegate.loadTitlesByIds(titleIds, updateAll, requestCode, categoryRequestCode, loadMoreStart, callback);
    }

    @Override
    public void loadTitlesPage(int pageToLoad, final ResultCallback<List<Title>> callback) {
        // A page load goes through fetchTitles with -1 for both requestCode and loadMoreStart, and
        // the wrapper hands result, page and failure to the caller's callback unchanged.
        fetchTitles(pageToLoad, -1, -1, new ResultCallback<List<Title>>() {
            @Override
            public void onResult(List<Title> result, int page, ConnectionError failure) {
                    callback.onResult(result, page, failure);
            }
        });

    }

    @Override
    public void loadTitlesByQuery(String query, int pageToLoad, int serviceCodes, int loadMoreStart, ResultCallback<List<Title>> callback) {
        delegate.loadTitlesByQuery(query, pageToLoad, serviceCodes, loadMoreStart, callback);
    }

    @Override
    public void loadTitlesByFilter(String filter, int loadMoreStart, ResultCallback<List<Title>> callback) {
        delegate.loadTitlesByFilter(filter, loadMoreStart, callback);
    }


    @Override
    public void setDelegate(TitleDataSource delegate) {
        this.delegate = delegate;
    }



    public void fetchTitles(int pageToLoad, int requestCode, int loadMoreStart, final ResultCallback<List<Title>> callback) {
        delegate.fetchTitles(pageToLoad, requestCode, loadMoreStart, callback);
    }
}
