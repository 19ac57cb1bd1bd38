package com.ralvavan.dp.reader.model.locations;

import java.io.Serializable;

/**
 * A place in a document, as the reader engine keeps it: a type code, a value written as a string
 * and the id of the reader (the document part) that it belongs to.
 * Type codes: -2 a raw link target, -1 an internal page position, 0 a page position
 * ("section/spread/page"), 1 an anchor, 2 a scene, 3 a layout element, 4 an article.
 */
public abstract class ReaderLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String[] NAMES = {"link", "position", "pagePosition", "anchor", "scene", "element", "article"};

    private final int locationType;

    private String readerId;

    protected String locationValue;

    protected ReaderLocation(int locationType) {
        this.locationType = locationType;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getReaderId() {
        return readerId;
    }

    public void setReaderId(String readerId) {
        this.readerId = readerId;
    }

    public String getLocationValue() {
        return locationValue;
    }

    public void setLocationValue(String locationValue) {
        this.locationValue = locationValue;
    }

    /**
     * A new, empty location of the given type code.
     */
    public static ReaderLocation fromType(int type) {
        switch (type) {
            case -2:
                return new LinkLocation();
            case -1:
                return new DefaultPositionLocation();
            case 0:
                return new PagePositionLocation();
            case 1:
                return new AnchorLocation(null);
            case 2:
                return new SceneLocation(null);
            case 3:
                return new ElementLocation(null);
            case 4:
                return new ArticleLocation(null);
            default:
                throw new IllegalArgumentException("Unknown location type: " + type);
        }
    }

    /**
     * A new location from its type code written as a string, as documents and annotations store it ("0").
     */
    public static ReaderLocation fromString(String type) {
        return fromType(Integer.parseInt(type.trim()));
    }

    public static ReaderLocation getNewInstanceFromString(String type) {
        return fromString(type);
    }

    /**
     * A new location from its type name ("pagePosition", "anchor", "scene", "element", "article"), or from its code.
     */
    public static ReaderLocation fromName(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return fromType(i - 2);
            }
        }
        return fromString(name);
    }

    /**
     * A location from its link form "readerLocation://TYPE/VALUE" (TYPE a type code, VALUE the
     * location value), as the magazine screens build it.
     */
    public static ReaderLocation fromUrl(String url) {
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        ReaderLocation location = fromString(slash < 0 ? rest : rest.substring(0, slash));
        if (slash >= 0) {
            location.setLocationValue(rest.substring(slash + 1));
        }
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReaderLocation)) {
            return false;
        }
        ReaderLocation other = (ReaderLocation) o;
        return locationType == other.locationType && equal(getLocationValue(), other.getLocationValue())
                && equal(readerId, other.readerId);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        String value = getLocationValue();
        return 31 * locationType + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + readerId + ", " + getLocationValue() + ")";
    }

    /**
     * A link target whose type is set once the reader it points to is known.
     */
    static class LinkLocation extends ReaderLocation {
        LinkLocation() {
            super(-2);
        }
    }
}
