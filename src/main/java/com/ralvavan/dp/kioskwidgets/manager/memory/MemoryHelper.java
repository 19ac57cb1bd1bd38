package com.ralvavan.dp.kioskwidgets.manager.memory;

import java.io.File;

/**
 * Storage helpers of the issue downloads.
 */
public final class MemoryHelper {

    private MemoryHelper() {
    }

    /**
     * The folder that an issue source is downloaded into.
     */
    public static final class Drm {

        private Drm() {
        }

        /**
         * Makes sure the folder that receives a source's files exists before its download starts;
         * the DRM key itself stays with the download request.
         */
        public static boolean prepare(String parentPath, String drm) {
            File folder = new File(parentPath);
            return folder.isDirectory() || folder.mkdirs();
        }
    }
}
