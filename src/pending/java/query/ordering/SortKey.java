/*
 * Pairs a key extractor with a direction flag for sorting; toString names the direction, the
 * extractor's object type and its attribute.
 */
package query.ordering;

import attribute.KeyExtractor;

/**
 * ソートキー。入力に対しソートを行う場合に利用される。
 */
@SuppressWarnings("unchecked")
public class SortKey<O> {

    private final KeyExtractor<O, ? extends Comparable> attribute;
    private final boolean descending;

    public SortKey(final KeyExtractor<O, ? extends Comparable> attribute, final boolean descending) {
        this.attribute = attribute;
        this.descending = descending;
    }

    /**
     * 属性。
     * @return 属性
     */
    public KeyExtractor<O, ? extends Comparable> getAttribute() {
        return this.attribute;
    }

    /**
     * ソートの方向。降順の場合は {@code true}，昇順の場合は {@code false} を返す。
     * @return 降順の場合 {@code true}
     */
    public boolean getDescending() {
        return this.descending;
    }

    @Override
    public String toString() {
        // Example: an extractor whose object type is Book with attribute name title and descending
        // true gives descending(Book.title); false gives ascending(Book.title).
        return this.descending ? "descending(" + this.attribute.getObjectType().getSimpleName() + "." + this.attribute.getAttributeName() + ")" : "ascending(" + this.attribute.getObjectType().getSimpleName() + "." + this.attribute.getAttributeName() + ")";
    }

}
