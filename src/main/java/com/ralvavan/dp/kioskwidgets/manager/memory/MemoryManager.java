package com.ralvavan.dp.kioskwidgets.manager.memory;

import com.ralvavan.utils.zave.ZaveMemoryService;

import java.io.File;

import io.reactivex.Observable;

/**
 * Entry to the memory cache of downloaded issues: an issue folder's files are measured once and
 * their sizes kept, with a watcher, in MemoryFileCache (IssueKioskUtils preloads the first part of
 * an issue this way before it reads its download states).
 */
public class MemoryManager {

    public static final MemoryManager instance = new MemoryManager();

    public Directory forDirectory(String directory, String drm) {
        return new Directory(new File(directory));
    }

    /**
     * One download folder of issues; the DRM key stays with the download request (see
     * MemoryHelper.Drm).
     */
    public static class Directory {
        private final File directory;

        Directory(File directory) {
            this.directory = directory;
        }

        /**
         * Emits the cached description of the issue under key; an issue that has files on disk gets
         * its size measured and kept in MemoryFileCache.
         */
        public Observable<MemoryFileCache.CachedFileDescription> preload(final String key) {
            return Observable.fromCallable(() -> {
                File file = ZaveMemoryService.buildFileFromZaveId(directory, key);
                MemoryFileCache.CachedFileDescription description = new MemoryFileCache.CachedFileDescription(file);
                if (file.exists()) {
                    description.getFileSize();
                }
                return description;
            });
        }
    }
}
