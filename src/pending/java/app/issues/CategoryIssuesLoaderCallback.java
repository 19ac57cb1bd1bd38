/*
 * Turns each reply from the catalog service to a filtered category load into one notifyResult call
 * on the owning loader. Only onIssuesLoaded passes a list on. Category and title replies become a
 * BadParameter error with a null list, and failure replies pass on the service's own error. Where
 * the service's flag word has bit 0x20000 set, that bit is added to the flags captured at queue
 * time.
 */
package app.issues;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.CatalogListener;

class CategoryIssuesLoaderCallback implements CatalogListener
{
	final CategoryIssuesLoader loader;

	/**
	 * Flags given to the loader's onQueued call; every notifyResult from this object starts from
	 * them.
	 */
	final int flags;

	@Override
	public void onCategoriesLoaded(String s, List<Category> list, int i, ConnectionError connectionError)
	{
		// A category reply is not an issue list, so the loader gets a null list and a BadParameter
		// error, with the queued flags left as they are.
		loader.notifyResult(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesForCategory : Expected IssueList but got categories"));
	}

	@Override
	public void onCategoriesRefreshed(String s, List<Category> list, int i, ConnectionError connectionError)
	{
		loader.notifyResult(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesForCategory : Expected IssueList but got categories"));
	}

	@Override
	public void onCountFailed(int i, ConnectionError connectionError)
	{
        // 131072 equals 0x20000, so the test checks only that one bit. For example, i = 0x20003
        // with flags = 0x1 gives 0x20001, while i = 0x3 leaves 0x1. All other bits of i are
        // dropped.
        int resultFlags = (i & 0x20000) == 131072 ? (flags | 0x20000) : flags;
        loader.notifyResult(null, resultFlags, connectionError);
	}

	@Override
	public void onIssuesLoaded(String s, List<Issue> list, List<Category> list1, int i, ConnectionError connectionError)
	{
        // The service's error argument is not used: the loaded list is always reported with
        // NO_ERROR, whatever arrived.
        int resultFlags = (i & 0x20000) == 131072 ? (0x20000 | flags) : flags;
        loader.notifyResult(list, resultFlags, ConnectionError.NO_ERROR);
	}

	@Override
	public void onIssuesRefreshed(String s, List<Issue> list, List<Category> list1, int i, ConnectionError connectionError)
	{
	}

	@Override
	public void onItemsFailed(int i, ConnectionError connectionError)
	{
        int resultFlags = (i & 0x20000) == 131072 ? (flags | 0x20000) : flags;
        loader.notifyResult(null, resultFlags, connectionError);
	}

	@Override
	public void onTitlesLoaded(String s, List<Title> list, List<Category> list1, int i, ConnectionError connectionError)
	{
        // A title reply is handled like a category reply: a null list and a BadParameter error,
        // with no 0x20000 bit merged.
        loader.notifyResult(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesForCategory : Expected IssueList but got categories"));
	}

	@Override
	public void onTitlesRefreshed(String s, List<Title> list, List<Category> list1, int i, ConnectionError connectionError)
	{
        loader.notifyResult(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesForCategory : Expected IssueList but got categories"));
	}

	CategoryIssuesLoaderCallback(CategoryIssuesLoader categoryIssuesLoader, int i)
	{
		super();
		loader = categoryIssuesLoader;
		flags = i;
	}
}
