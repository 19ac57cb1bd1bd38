/*
 * Works out the base cache and issues directories on external storage, keeps them in static
 * fields, and joins file names onto them. The getters fill a field lazily on first use.
 */
package app.support;

import android.content.Context;

import java.io.File;

/**
 * Utility class for cache directories paths.
 *
 */
public class CacheDirs {
    /**
     * The cache directory on the device
     */
    public static String cacheDir;
    /**
     * The issues directory on the device
     */
    public static String issuesDir;

    public static String getCachePath(final Context context, final String file) {
        if (cacheDir == null) {
            initCacheDir(context);
        }
        return cacheDir + File.separator + file;
    }

    public static String getIssuesPath(final Context context, final String file) {
        if (issuesDir == null) {
            initIssuesDir(context);
        }
        return issuesDir + File.separator + file;
    }

    public static void initCacheDir(final Context context) {
        // When external storage gives no cache directory, the path falls back to the relative
        // mnt/sdcard/ string.
        if (context.getExternalCacheDir() != null) {
            cacheDir = context.getExternalCacheDir().getAbsolutePath() + File.separator;
            // Setting up the cache directory also makes sure the issues directory is known and
            // created.
            if (issuesDir == null) {
                initIssuesDir(context);
            }
            // create the issues directory if necessary
            new File(issuesDir).mkdirs();
        } else {
            cacheDir = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static void initIssuesDir(Context context) {
        if (context.getExternalFilesDir(null) != null) {
            issuesDir = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "issues" + File.separator;
            new File(issuesDir).mkdirs();
        } else {
            // Without an external files directory, the issues path falls back to the same string
            // as the cache path, and no directory is created.
            issuesDir = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }
}
