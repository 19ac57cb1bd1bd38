package com.ralvavan.dp.reader.model.locations;

/**
 * A layout element of the document (type 3); the value is its id.
 */
public class ElementLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    public ElementLocation(String elementId) {
        super(3);
        this.locationValue = elementId;
    }

    public String getElementId() {
        return locationValue;
    }
}
