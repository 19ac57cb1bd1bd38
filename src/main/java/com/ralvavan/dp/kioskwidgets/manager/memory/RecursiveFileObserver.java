/*
 * Watches a whole directory tree by giving each directory its own plain FileObserver, a
 * SubdirectoryObserver. startWatching finds the directories by walking down from the root. Each
 * per-directory observer builds a File from its own directory and the relative path it receives,
 * then passes it to dispatchEvent. dispatchEvent masks the event and forwards any non-zero result
 * to the single listener. The observers map, locked on itself, holds one observer per directory
 * path, so watchPath can replace an observer and stopWatching can stop them all. Directories are
 * found only while startWatching runs.
 */
package com.ralvavan.dp.kioskwidgets.manager.memory;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * FileObserver that can be attached to a directory and reports events of all
 * files under that directory and the directory itself.
 * 
 * Unlike a plain FileObserver, it also watches every subfolder.
 */
public class RecursiveFileObserver extends FileObserver {
	public interface FileEventListener {
		public void onFileEvent(int eventType, final File file);
	}

	private FileEventListener listener;
	private final String rootPath;
	private final Map<String, FileObserver> observers = new HashMap<String, FileObserver>();
	private final int eventMask;

	public RecursiveFileObserver(String path, int mask, FileEventListener listener) {
		super(path, mask);
		this.rootPath = path;
		this.eventMask = mask;
		this.listener = listener;
	}

	private void dispatchEvent(int event, File file) {
		// Masking with ALL_EVENTS removes flag bits outside the event set; a value left at zero
		// carries no event and is not forwarded.
		event &= ALL_EVENTS;
		if (listener != null && event != 0) {
			this.listener.onFileEvent(event, file);
		}
	}

	private class SubdirectoryObserver extends FileObserver {
		private String path;

		SubdirectoryObserver(String path, int eventMask) {
			super(path, eventMask);
			this.path = path;
		}

		@Override
		public void onEvent(int event, String path) {
			File affectedFile;
			// A null path means the event concerns the watched directory itself, not an entry
			// inside it.
			if (path == null) {
				affectedFile = new File(this.path);
			} else {
				affectedFile = new File(this.path, path);
			}
			dispatchEvent(event, affectedFile);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onEvent(int event, String path) {
		File affectedFile;
		if (path == null) {
			affectedFile = new File(this.rootPath);
		} else {
			affectedFile = new File(this.rootPath, path);
		}
		dispatchEvent(event, affectedFile);

	}

	/** Start watching the root directory and all its subdirectories */
	@Override
	public void startWatching() {
		// An explicit stack gives a depth-first walk without recursion. Every popped directory is
		// watched before its child directories are listed and pushed.
		Stack<String> observableDirs = new Stack<String>();
		observableDirs.push(rootPath);
		while (!observableDirs.empty()) {
			String dirPath = observableDirs.pop();
			watchPath(dirPath);
			File startFile = new File(dirPath);
			File[] files = startFile.listFiles();
			// listFiles returns null for an unreadable directory or one that is not a directory,
			// so such a directory is watched but not searched.
			if (files != null) {
				for (File file : files) {
					if (isWatchableDirectory(file)) {
						observableDirs.push(file.getAbsolutePath());
					}
				}
			}
		}
	}

	private void watchPath(String dirPath) {
		synchronized (observers) {
			// An existing observer for the same path is stopped first, so calling startWatching
			// again does not leave two observers on one directory.
			FileObserver f = observers.remove(dirPath);
			if (f != null) {
				f.stopWatching();
			}
			SubdirectoryObserver observer = new SubdirectoryObserver(dirPath, eventMask);
			observer.startWatching();
			observers.put(dirPath, observer);
		}
	}

	@Override
	public void stopWatching() {
		synchronized (observers) {
			for (FileObserver observer : observers.values()) {
				observer.stopWatching();
			}
			observers.clear();
		}
	}

	private boolean isWatchableDirectory(File file) {
		// A directory listing normally leaves out "." and ".."; this check also stops the walk
		// from looping if such names appear.
		return file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..");
	}

}
