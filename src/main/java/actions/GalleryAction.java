/*
 * Action description for showing an image gallery, created with TYPE_SHOW_GALERIE. It stores an
 * optional starting image id (null by default) and an integer mode (0 by default). It also keeps a
 * type id that starts as "action.showGallery" in this class's own field, because its setTypeId and
 * getTypeId overrides read and write that field without calling the base class.
 */
package actions;

import app.gallery.ImageGallery;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Class for showing gallery.
 */
public class GalleryAction extends AveActionDescription {

    private static final long serialVersionUID = 1L;

    private ImageGallery _gallery;

    private String _typeId = "action.showGallery";

    private String _imageStarter = null;

    private int _mode = 0;

    /**
     * Class Constructor
     */
    public GalleryAction() {
        super(TYPE_SHOW_GALERIE);
    }

    public String getImageStarter() {
        return _imageStarter;
    }

    public int getMode() {
        return _mode;
    }

    /*
     * SETTER
     */

    public void setImageStarter(String imageID) {
        this._imageStarter = imageID;
    }

    public void setMode(int mode) {
        this._mode = mode;
    }

    @Override
    public void setTypeId(String oseTypeId) {
        _typeId = oseTypeId;
    }

    @Override
    public String getTypeId() {
        return _typeId;
    }
}
