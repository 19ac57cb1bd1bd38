/*
 * Collects the regular files under a root folder by walking it depth first. scan() replaces the
 * stored array on each run, and before the first run getFiles() gives an empty array.
 */
package fileutils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists every file under a folder, sub-folders included; scan() reads the tree, getFiles()
 * returns what it found.
 */
public class NotificationCleaner {

    private final File root;
    private File[] files = new File[0];

    public NotificationCleaner(File root) {
        this.root = root;
    }

    public void scan() {
        List<File> found = new ArrayList<File>();
        collect(root, found);
        files = found.toArray(new File[0]);
    }

    public File[] getFiles() {
        return files;
    }

    private static void collect(File file, List<File> found) {
        // listFiles() is null for a plain file and for a folder that can't be listed. Only the
        // plain file is kept.
        File[] children = file.listFiles();
        if (children == null) {
            if (file.isFile()) {
                found.add(file);
            }
            return;
        }
        for (File child : children) {
            collect(child, found);
        }
    }
}
