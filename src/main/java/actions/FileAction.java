/*
 * Action description built with TYPE_READ_MODAL_AVE that carries three independent values: a
 * location string, a location type string and a FileSource. Each value starts as null and is read
 * and written through its own accessor, and nothing here checks them against each other.
 */
package actions;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class FileAction extends AveActionDescription {

    private static final long serialVersionUID = 6341847096505163143L;

    private String _location;

    private String _locationType;

    private FileSource _fileSource;

    /**
     * Class Constructor
     */
    public FileAction() {
        super(TYPE_READ_MODAL_AVE);
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public String getLocation() {
        return _location;
    }

    public String getLocationType() {
        return _locationType;
    }

    public void setFileSource(FileSource fileSource) {
        this._fileSource = fileSource;
    }

    public void setLocation(String location) {
        this._location = location;
    }

    public void setLocationType(String locationType) {
        this._locationType = locationType;
    }
}
