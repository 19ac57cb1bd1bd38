/*
 * Receives notifications that a given file was added, changed or removed.
 */
package app.io.file;

import java.io.File;

public interface FileEventListener {
    void onFileAdded(File global);

    void onFileChanged(File global);

    void onFileRemoved(File global);
}
