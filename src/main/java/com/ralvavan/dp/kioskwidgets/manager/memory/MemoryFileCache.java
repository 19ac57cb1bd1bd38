/*
 * Caches measured file sizes in process-wide static maps keyed by an issue id, so repeated size
 * queries skip measuring until the watched files change. CachedFileDescription.getFileSize reads
 * the cached size or measures it through its parent class. It then calls registerSize, which
 * stores the size and starts a RecursiveFileObserver on the file's path. Any watched event calls
 * unregisterSize, which drops the size and stops that observer, so the next query measures again.
 */
package com.ralvavan.dp.kioskwidgets.manager.memory;

import android.text.TextUtils;

import app.kiosk3.IssueKioskUtils;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.zave.ZaveMemoryService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MemoryFileCache {
	private static Map<String, Long> sizes = new HashMap<String, Long>();
	private static Map<String, RecursiveFileObserver> watchers = new HashMap<String, RecursiveFileObserver>();

	protected File file;

	public MemoryFileCache(File sourcesDirectory) {
		this.file = sourcesDirectory;
	}

	/**
	 * The listener captures key, so an event anywhere under path removes only this key's entry
	 * from both maps.
	 */
	private static void registerSize(final String key, long size, String path) {
		// 4042: every change event (create, modify, move, delete, close after write), no access/open/attrib
		final RecursiveFileObserver watcher = new RecursiveFileObserver(path, 4042, new RecursiveFileObserver.FileEventListener() {

			@Override
			public void onFileEvent(int eventType, File file) {
				// Something happened to cached file, unregister it
				unregisterSize(key);
			}
		});
		watcher.startWatching();
		sizes.put(key, size);
		watchers.put(key, watcher);
	}

	private static void unregisterSize(String key) {
		sizes.remove(key);
		RecursiveFileObserver watcher = watchers.remove(key);
		if (watcher != null) {
			watcher.stopWatching();
		}
	}

	public static String buildCachePath(Issue issue, Source source) {
		if (issue != null && source != null) {
			return IssueKioskUtils.buildIssueKey(issue, source.getId());
		}
		return null;
	}

	public static class CachedFileDescription extends ZaveMemoryService.ZaveFileDescription {
		protected String key;

		public CachedFileDescription(File file) {
			super(file);
		}

		/**
		 * The key is computed once from the file name and kept in the field; the empty check lets
		 * a blank result be computed again.
		 */
		public String getKey() {
			if (TextUtils.isEmpty(key)) {
				key = IssueKioskUtils.extractIssueId(getFileName());
			}
			return key;
		}

		@Override
		public long getFileSize() {
			Long size = sizes.get(getKey());
			if (size == null) {
				size = 0L;
			}
			// A stored size of 0 counts as unknown, so an empty file is measured and registered
			// again on every call.
			if (size == 0L) {
				size = super.getFileSize();
				MemoryFileCache.registerSize(getKey(), size, getFile().getPath());
			}
			return size;
		}
	}
}
