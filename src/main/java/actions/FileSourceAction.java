/*
 * Carries a single FileSource, null until set, inside an action description created with the fixed
 * type code -27 passed to the base constructor.
 */
package actions;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class FileSourceAction extends AveActionDescription {

    private FileSource _fileSource;

    /**
     * Class Constructor
     */
    public FileSourceAction() {
        super(-27);
    }

    /*
     * GETTER
     */

    public FileSource getFileSource() {
        return _fileSource;
    }

    /*
     * SETTER
     */

    public void setFileSource(FileSource fileSource) {
        this._fileSource = fileSource;
    }
}
