/*
 * Stores a color channel number, an image source and a continuous-update flag for one layout
 * element, each set through its own setter without validation.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Color channel description
 * 
 */
public class ColorChannelDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 3526816321587290928L;

    /**
     * Starts at 0 until setColorChannel runs; no range is enforced, so any int passes through.
     */
    private int _colorChannel;
    private boolean _continuouslyUpdated;
    private FileSource _image;

    public ColorChannelDescription() {

    }

    public int getColorChannel() {
        return _colorChannel;
    }

    public FileSource getImage() {
        return _image;
    }

    public void setColorChannel(int colorChannel) {
        this._colorChannel = colorChannel;
    }

    public void setContinuouslyUpdated(boolean continuouslyUpdated) {
        this._continuouslyUpdated = continuouslyUpdated;
    }

    public void setImage(FileSource image) {
        this._image = image;
    }
}
