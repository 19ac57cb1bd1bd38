/*
 * Keeps a section/spread/page triple and the inherited location string in step. Both the
 * constructor and setLocationValue go through setNumbers, which stores the three numbers and
 * rebuilds the string from them. After either path, the getters and getLocationValue agree.
 */
package com.ralvavan.dp.reader.model.locations;

/**
 * A position inside the engine's own page structure (type -1): section, spread and page numbers,
 * written as "section/spread/page".
 */
public class PositionLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    private int sectionNumber;
    private int spreadNumber;
    private int pageNumber;

    protected PositionLocation(int type) {
        super(type);
    }

    protected PositionLocation(int type, String readerId, int sectionNumber, int spreadNumber, int pageNumber) {
        super(type);
        setReaderId(readerId);
        setNumbers(sectionNumber, spreadNumber, pageNumber);
    }

    public PositionLocation(String readerId, int sectionNumber, int spreadNumber, int pageNumber) {
        // Public locations built this way carry the type code -1.
        this(-1, readerId, sectionNumber, spreadNumber, pageNumber);
    }

    private void setNumbers(int sectionNumber, int spreadNumber, int pageNumber) {
        this.sectionNumber = sectionNumber;
        this.spreadNumber = spreadNumber;
        this.pageNumber = pageNumber;
        // The string is rebuilt from the numbers, so section 2, spread 5, page 1 is stored as
        // "2/5/1".
        this.locationValue = sectionNumber + "/" + spreadNumber + "/" + pageNumber;
    }

    /**
     * Reads "section/spread/page"; missing or unreadable parts count as 0.
     */
    @Override
    public void setLocationValue(String locationValue) {
        // A null value gives an empty array, so all three numbers become 0.
        String[] parts = locationValue == null ? new String[0] : locationValue.split("/");
        setNumbers(number(parts, 0), number(parts, 1), number(parts, 2));
    }

    private static int number(String[] parts, int index) {
        try {
            // Each part is parsed on its own; for "3/x" the section is 3, the spread is 0 because
            // "x" fails to parse, and the page is 0 because the part is missing.
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public int getSpreadNumber() {
        return spreadNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
