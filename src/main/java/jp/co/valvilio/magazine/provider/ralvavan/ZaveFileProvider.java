/*
 * Presents downloaded issue files as ZaveFile values, each an Issue paired with its
 * MemoryIssueEntry from an IssueMemoryStore, through hooks of AbstractSyncProvider keyed by issue
 * id. loadAll reports the store's entries, fetchIssues gets matching issues from IssueProvider,
 * and toRemData joins each pair. onIssuesLoaded drops ids whose issue did not come back. Deletion
 * goes through DownloadManager: the download is cancelled first, and the store is changed only in
 * the cancel callback. A single shared instance is used through getInstance.
 */
package jp.co.valvilio.magazine.provider.ralvavan;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import callback.ResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.valvilio.magazine.ralvavan.memory.IssueMemoryStore;
import jp.co.valvilio.magazine.ralvavan.memory.MemoryIssueEntry;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.ZaveFile;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.util.ZaveStorageManager;
import jp.co.valvilio.magazine.util.download.DownloadManager;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.AppLogger;

import kotlin.Unit;

public class ZaveFileProvider extends AbstractSyncProvider<MemoryIssueEntry, ZaveFile, String> {

	private static ZaveFileProvider instance = null;

	private final IssueMemoryStore memoryStore = new IssueMemoryStore(ZaveStorageManager.INSTANCE.getDirectory());

	/**
	 * The method is synchronized, so concurrent first calls still create just one instance.
	 */
	public synchronized static ZaveFileProvider getInstance() {
		if (instance == null) {
			instance = new ZaveFileProvider();
		}
		return instance;
	}

	@Override
	protected void onIssuesLoaded(Set<String> ids, List<Issue> issues) {
		// Every id of a returned issue is taken out of the caller's set, so what remains are ids
		// with no issue, and each of those is removed. For ids {a, b, c} with issues for a and c,
		// only b is removed.
		for (Issue issue : issues) {
			ids.remove(issue.getId());
		}
		for (String id : ids) {
			AppLogger.instance.logDebug("ZaveFileProvider removeData : " + id);
			remove(id);
		}
	}

	@Override
	protected void loadAll(final LoadListener<List<MemoryIssueEntry>> listener) {
		// With entries already in memory, the listener gets them at once on the main thread,
		// flagged cached with more calls to follow. After the refresh it is called again, so it
		// may be called twice.
		if (!memoryStore.getZaveFiles().isEmpty()) {
			AppLogger.instance.logDebug("ZaveFileProvider  getAqfData" + memoryStore.getZaveFiles().size());
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onLoaded(memoryStore.getZaveFiles(), new LoadListener.LoadStatus.Builder()
							.withCached()
							.setMoreCalls(true)
							.build(), null);
				}
			});
		}
		memoryStore.refresh(() -> notifyLoaded(listener));
	}

	/**
	 * Returns Unit because it serves as the body of the Kotlin callback given to refresh.
	 */
	private Unit notifyLoaded(LoadListener<List<MemoryIssueEntry>> listener) {
		AppLogger.instance.logDebug("ZaveFileProvider  getAqfData" + memoryStore.getZaveFiles().size());
		listener.onLoaded(memoryStore.getZaveFiles(), LoadListener.LoadStatus.CACHED, null);
		return Unit.INSTANCE;
	}

	public void getById(final String id, final ResultCallback<ZaveFile> callback) {
		getAllAsMap(new ResultCallback<Map<String, ZaveFile>>() {
			@Override
			public void onResult(Map<String, ZaveFile> stringZaveFileMap) {
				// Yields null when no file has this issue id.
				callback.onResult(stringZaveFileMap.get(id));
			}
		});
	}

	public void getAllAsMap(final ResultCallback<Map<String, ZaveFile>> callback) {
		load(new LoadListener<List<ZaveFile>>() {
			@Override
			public void onLoaded(List<ZaveFile> data, LoadStatus status, RemException exception) {
				// Null data gives an empty map. If two files share an issue id, the later one in
				// the list replaces the earlier.
				Map<String, ZaveFile> map = new HashMap<>();
				if (data != null) {
					for (ZaveFile zaveFile : data) {
						map.put(zaveFile.getIssue().getId(), zaveFile);
					}
				}
				callback.onResult(map);
			}
		});
	}

	@Override
	protected boolean isSameKey(ZaveFile zaveFile, String id) {
		return zaveFile.getIssue().getId().equals(id);
	}

	@Override
	public void deleteRemote(final String issueId) {
		// The entry leaves the memory store only after the download for this issue reports it was
		// cancelled.
		DownloadManager.getInstance().cancelIssue(issueId, new DownloadManager.CancelListener() {
			@Override
			public void onCanceled() {
				memoryStore.deleteIssue(issueId);
				DisplayTextUtil
					.logFileDeletionError("SingleDelete");
			}
		});
	}

	@Override
	protected String getGroupKey(MemoryIssueEntry entry) {
		return entry.getIssueId();
	}

	@Override
	protected String getIssueKey(Issue issue) {
		return issue.getId();
	}

	@Override
	protected void fetchIssues(List<String> ids, LoadListener<List<Issue>> listener) {
		IssueProvider.getInstance().fetchIssuesByIds(ids, listener);
	}

	@Override
	protected ZaveFile toRemData(MemoryIssueEntry entry, Issue issue) {
		return new ZaveFile(issue, entry);
	}

	public void deleteDownload(final String issueId) {
		// Cancels every download, not only this issue's. After that the store is refreshed and its
		// cache cleared, and the issue id is passed only to the logging call.
		DownloadManager.getInstance().cancelAll(new DownloadManager.CancelListener() {
			@Override
			public void onCanceled() {
				memoryStore.refresh(() -> {
					memoryStore.clearCache();
					DisplayTextUtil.logFileDeletionError(issueId);
					return Unit.INSTANCE;
				});
			}
		});
	}

	/**
	 * Exposes the store's LiveData that reports when its cache was cleared.
	 */
	public LiveData<Boolean> getLoadingState() {
		return memoryStore.getCacheClearedData();
	}
}
