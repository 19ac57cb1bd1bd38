/*
 * Two filter states stored as integers, DENY as 1 and ACCEPT as 0, convertible both ways and
 * flippable with another().
 */
package jp.co.valvilio.api.rae.pnp.model;

public enum FilterType {
    DENY(1),
    ACCEPT(0);

    private final int id;

    FilterType(int id) {
        this.id = id;
    }

    public FilterType another() {
        return this == DENY ? ACCEPT : DENY;
    }

    public static FilterType fromInteger(int value) {
        for (FilterType type : values()) {
            if (type.id == value) {
                return type;
            }
        }
        // Every integer other than 1 or 0 ends here, so fromInteger(2) throws.
        throw new IllegalArgumentException("expected 1(denied) or 0(acceptable). but given " + value);
    }

    public int getValue() {
        return id;
    }
}
