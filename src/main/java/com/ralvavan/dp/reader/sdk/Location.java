/*
 * Represents a position in a document as one of six nested subclasses, each carrying a key, a
 * fixed kind code and its own identifying values. The base constructor is private, so only classes
 * nested here can extend Location, and their package-private constructors limit creation to this
 * package. In every subclass, equality and hashing use only the identifying values, never the key
 * or kind, so two anchors with different keys and the same anchor id compare equal. withKey
 * derives a copy that differs only in its key.
 */
package com.ralvavan.dp.reader.sdk;

/**
 * A location in a document.
 */
public abstract class Location implements Cloneable {

    // FIELDS
    protected int kind;
    protected String key;

    // METHODS
    public String getKey() {
        return key;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    /**
     * Object.clone makes a shallow field-by-field copy of the concrete subclass, so the result
     * keeps its subclass, kind and identifying values, and only the key is replaced. The original
     * is left unchanged. The method is package-private, so only code in this package can rekey a
     * location.
     */
    Location withKey(String key) {
        try {
            final Location clone = (Location) super.clone();
            clone.key = key;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("CloneNotSupportedException shouldn't happen, Location implements Clonable.");
        }
    }
    // CONSTRUCTORS
    private Location(String key, int kind) {
        this.key = key;
        this.kind = kind;
    }

    /**
     * An anchor location.
     */
    public static class AnchorLocation extends Location {

        // FIELDS
        protected String anchorId;

        // METHODS
        public String getAnchorId() {
            return anchorId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            // The key is not compared, so copies made by withKey stay equal to their source.
            if (!(o instanceof AnchorLocation)) {return false;}
            final AnchorLocation other = (AnchorLocation) o;
            // This needs a non-null anchor id on this object. The other id may be null, and then
            // the two compare unequal.
            return getAnchorId().equals(other.getAnchorId());
        }

        @Override
        public int hashCode() {
            // Each id-based subclass adds its own constant to the id's hash: 31 here, then 62, 93
            // and 124. An anchor and a scene with the same id string therefore get different
            // hashes, and a null id throws.
            return 31 + anchorId.hashCode();
        }

        @Override
        public String toString() {
            return "AnchorLocation(" + anchorId + ")";
        }
        // CONSTRUCTORS
        AnchorLocation(String key, String anchorId) {
            // Kind 1 marks anchors; the scene, element and article locations pass 2, 3 and 4.
            super(key, 1);
            this.anchorId = anchorId;
        }

    }

    /**
     * A scene location.
     */
    public static class SceneLocation extends Location {

        // FIELDS
        protected String sceneId;

        // METHODS
        public String getSceneId() {
            return sceneId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof SceneLocation)) {return false;}
            final SceneLocation other = (SceneLocation) o;
            // Same rules as anchors: the key is ignored, and sceneId must be non-null on this
            // side.
            return getSceneId().equals(other.getSceneId());
        }

        @Override
        public int hashCode() {
            return 62 + sceneId.hashCode();
        }

        @Override
        public String toString() {
            return "SceneLocation(" + sceneId + ")";
        }
        // CONSTRUCTORS
        SceneLocation(String key, String sceneId) {
            super(key, 2);
            this.sceneId = sceneId;
        }

    }

    /**
     * An element location.
     */
    public static class ElementLocation extends Location {

        // FIELDS
        protected String elementId;

        // METHODS
        public String getElementId() {
            return elementId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof ElementLocation)) {return false;}
            final ElementLocation other = (ElementLocation) o;
            // Compares only elementId, with the same null rules as the other id-based types.
            return getElementId().equals(other.getElementId());
        }

        @Override
        public int hashCode() {
            return 93 + elementId.hashCode();
        }

        @Override
        public String toString() {
            return "ElementLocation(" + elementId + ")";
        }
        // CONSTRUCTORS
        ElementLocation(String key, String elementId) {
            super(key, 3);
            this.elementId = elementId;
        }

    }

    /**
     * An article location.
     */
    public static class ArticleLocation extends Location {

        // FIELDS
        protected String articleId;

        // METHODS
        public String getArticleId() {
            return articleId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof ArticleLocation)) {return false;}
            final ArticleLocation other = (ArticleLocation) o;
            // Only articleId decides equality, so rekeyed copies of one article match.
            return getArticleId().equals(other.getArticleId());
        }

        @Override
        public int hashCode() {
            return 124 + articleId.hashCode();
        }

        @Override
        public String toString() {
            return "ArticleLocation(" + articleId + ")";
        }
        // CONSTRUCTORS
        ArticleLocation(String key, String articleId) {
            super(key, 4);
            this.articleId = articleId;
        }

    }

    /**
     * A position on a page.
     */
    public static class PagePositionLocation extends Location {

        // FIELDS
        protected int page;
        protected int x;
        protected int y;

        // METHODS
        public int getX() {
            return x;
        }

        public int getPage() {
            return page;
        }

        public int getY() {
            return y;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof PagePositionLocation)) {return false;}
            final PagePositionLocation other = (PagePositionLocation) o;
            // Compares page, x and y exactly; key and kind are ignored.
            return getPage() == other.getPage() && getX() == other.getX() && getY() == other.getY();
        }

        @Override
        public int hashCode() {
            // Folds the three ints with multiplier 31. For page 2, x 3, y 4 this gives
            // ((2*31)+3)*31+4 = 2019. Large values wrap around under Java int arithmetic.
            int hashcode = 0;
            hashcode = (hashcode * 31) + page;
            hashcode = (hashcode * 31) + x;
            hashcode = (hashcode * 31) + y;
            return hashcode;
        }

        @Override
        public String toString() {
            return "PagePositionLocation(" + page + ", " + x + ", " + y + ")";
        }
        // CONSTRUCTORS
        PagePositionLocation(String key, int page, int x, int y) {
            // Passes kind 0, the same code PageLocation passes, so getKind cannot tell these two
            // types apart; equals can, through instanceof.
            super(key, 0);
            this.page = page;
            this.x = x;
            this.y = y;
        }

    }

    /**
     * A page given by its section, spread and page numbers.
     */
    public static class PageLocation extends Location {

        // FIELDS
        protected int sectionNumber;
        protected int spreadNumber;
        protected int pageNumber;

        // METHODS
        public int getSectionNumber() {
            return sectionNumber;
        }

        public int getSpreadNumber() {
            return spreadNumber;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        @Override
        public boolean equals(Object o) {
            // There is no separate null test here because instanceof already returns false for
            // null. The fields are read directly instead of through the getters.
            if (!(o instanceof PageLocation)) {return false;}
            final PageLocation other = (PageLocation) o;
            return sectionNumber == other.sectionNumber && spreadNumber == other.spreadNumber && pageNumber == other.pageNumber;
        }

        @Override
        public int hashCode() {
            // The same 31-based fold as PagePositionLocation. Section 1, spread 2, page 3 gives
            // (31+2)*31+3 = 1026, which is also what a PagePositionLocation with page 1, x 2, y 3
            // hashes to.
            return ((sectionNumber * 31) + spreadNumber) * 31 + pageNumber;
        }

        @Override
        public String toString() {
            return "PageLocation(" + sectionNumber + ", " + spreadNumber + ", " + pageNumber + ")";
        }
        // CONSTRUCTORS
        PageLocation(String key, int sectionNumber, int spreadNumber, int pageNumber) {
            super(key, 0);
            this.sectionNumber = sectionNumber;
            this.spreadNumber = spreadNumber;
            this.pageNumber = pageNumber;
        }

    }

}
