/*
 * Builds type-0 positions in three ways: empty, from section, spread and page numbers with an
 * optional reader id, or from a reader id and a value string.
 */
package com.ralvavan.dp.reader.model.locations;

/**
 * A page position as documents and annotations give it (type 0): "section/spread/page".
 */
public class PagePositionLocation extends PositionLocation {

    private static final long serialVersionUID = 1L;

    public PagePositionLocation() {
        super(0);
    }

    public PagePositionLocation(int sectionNumber, int spreadNumber, int pageNumber) {
        // With no reader id given, null is passed on.
        this(null, sectionNumber, spreadNumber, pageNumber);
    }

    public PagePositionLocation(String readerId, int sectionNumber, int spreadNumber, int pageNumber) {
        super(0, readerId, sectionNumber, spreadNumber, pageNumber);
    }

    public PagePositionLocation(String readerId, String locationValue) {
        // The string is stored as given and not split into numbers here.
        super(0);
        setReaderId(readerId);
        setLocationValue(locationValue);
    }
}
