package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * When loaded this layout element is supposed to compare two images or two set of images.
 */
public class LEImageComparisonDescription extends LayoutElementDescription {


    static private final long serialVersionUID = -6092942476888014845L;

    /**
     * Whether the LE can generate full screen view or not.
     */
    private boolean _isFullScreenable;

    /**
     * Status indicate whether the captions appear by default or not.
     */
    private boolean _isCaptionShown;

    /**
     * The caption belongs to the before set of images.
     */
    private String _beforeCaption;

    /**
     * The caption belongs to the after set of images.
     */
    private String _afterCaption;

    /**
     * The set of before images.
     */
    private List<ImagePair> _beforeImages;

    /**
     * The set of after images.
     */
    private List<ImagePair> _afterImages;


    /**
     * Constructor
     */
    public LEImageComparisonDescription() {
        super();

        // Defaults: not full screenable, captions hidden, empty captions and empty image lists, so
        // the getters never return null right after construction.
        _isFullScreenable = false;
        _isCaptionShown = false;

        _beforeCaption = "";
        _afterCaption = "";

        _beforeImages = new ArrayList<ImagePair>();
        _afterImages = new ArrayList<ImagePair>();
    }


    /**
     * The null check only matters if the list is cleared to null elsewhere; the constructor always
     * creates it.
     */
    public void addAfterImage(ImagePair image) {
        if (_afterImages != null) _afterImages.add(image);
    }

    /**
     *
     * @param image The before image and its thumbnail.
     */
    public void addBeforeImage(ImagePair image) {
        if (_beforeImages != null) _beforeImages.add(image);
    }

    public boolean isFullScreenable() {
        return _isFullScreenable;
    }

    public String getBeforeCaption() {
        return _beforeCaption;
    }

    public String getAfterCaption() {
        return _afterCaption;
    }

    /**
     * Returns the live list; changes made by callers affect this element.
     */
    public List<ImagePair> getBeforeImages() {
        return _beforeImages;
    }

    public List<ImagePair> getAfterImages() {
        return _afterImages;
    }

    //------------------------------------
    // setters
    //------------------------------------
    public void setFullScreenable(boolean isFullScreenable) {
        this._isFullScreenable = isFullScreenable;
    }

    public void setCaptionShown(boolean isCaptionShown) {
        this._isCaptionShown = isCaptionShown;
    }

    public void setBeforeCaption(String caption) {
        this._beforeCaption = caption;
    }

    public void setAfterCaption(String caption) {
        this._afterCaption = caption;
    }

    /**
     * Double image reference class.
     */
    public class ImagePair implements Serializable {

        private static final long serialVersionUID = -8283846302104170693L;

        /**
         * Both file sources may be null until their setters are called.
         */
        FileSource _thumbnail;
        FileSource _image;

        public FileSource getThumbnail(){
            return _thumbnail;
        }

        public FileSource getImage(){
            return _image;
        }

        public void setThumbnail(FileSource thumbnail){
            _thumbnail = thumbnail;
        }

        public void setImage(FileSource image){
            _image = image;
        }
    }
}
