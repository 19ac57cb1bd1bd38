/*
 * Serializable holder for the file source of a map button image. The source can be set only once:
 * after a non-null value is stored, further calls to setFileSource have no effect.
 */
package app.map.model;

import com.ralvavan.dp.reader.model.FileSource;

import java.io.Serializable;

public class MapImageButtonDescription implements Serializable {

    // ====================================================
    // CONSTANTS
    // ====================================================

    private static final long serialVersionUID = 1L;

    // ====================================================
    // MEMBERS
    // ====================================================

    private FileSource _fileSource;

    // ====================================================
    // METHODS
    // ====================================================

    public void setFileSource(FileSource fileSource) {
        // Passing null while the field is unset keeps it empty, so a later call can still set it.
        if (_fileSource == null) {
            _fileSource = fileSource;
        }
    }

    // ====================================================
    // GETTERS / SETTERS
    // ====================================================

    public FileSource getFileSource() {
        return _fileSource;
    }

    @Override
    public String toString() {
        return "MapImageButtonDescription [_fileSource=" + _fileSource + "]";
    }

}
