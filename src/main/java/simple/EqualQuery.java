/*
 * Checks one attribute of an object against a fixed value using null-tolerant equality. Two
 * queries are equal when both their attribute and their value are equal, and hashCode combines the
 * same two parts.
 */
package simple;

import java.util.Objects;

import attribute.Attribute;
import predicate.QueryPredicate;

/**
 * Matches the objects whose attribute equals the given value.
 */
public class EqualQuery<O, A> implements QueryPredicate<O, A> {

    private final Attribute<O, A> attribute;
    private final A value;

    public EqualQuery(Attribute<O, A> attribute, A value) {
        this.attribute = attribute;
        this.value = value;
    }

    @Override
    public boolean matches(O object) {
        // Objects.equals lets a null attribute value match a null query value, with no exception
        // when either side is null.
        return Objects.equals(attribute.getValue(object), value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EqualQuery<?, ?> other = (EqualQuery<?, ?>) o;
        return attribute.equals(other.attribute) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // With attribute hash 2 and value hash 5, the result is 31*2+5 = 67; a null value adds 0.
        return 31 * attribute.hashCode() + Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "equal(" + attribute + ", " + value + ")";
    }
}
