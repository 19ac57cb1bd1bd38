package com.ralvavan.dp.reader.model.locations;

/**
 * An anchor of the document (type 1); the value is its id.
 */
public class AnchorLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    public AnchorLocation(String anchorName) {
        super(1);
        this.locationValue = anchorName;
    }

    public String getAnchorName() {
        return locationValue;
    }
}
