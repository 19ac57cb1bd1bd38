package fileutils;

import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers of the downloaders: free space, recursive delete, quiet close.
 */
public final class ByteSizeFormat {

    private ByteSizeFormat() {
    }

    /**
     * Megabytes free for the app on the file system that holds the path; the nearest existing
     * parent is measured when the path does not exist yet.
     */
    public static float getAvailableSpaceMb(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0f;
        }
        StatFs stat = new StatFs(file.getPath());
        return stat.getAvailableBytes() / (1024f * 1024f);
    }

    /**
     * Deletes the file, or the folder with all it holds; true when nothing is left.
     */
    public static boolean delete(String path) {
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is done with
        }
    }
}
