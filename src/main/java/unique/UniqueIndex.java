/*
 * Each add is checked by one pass over the current objects, comparing attribute values with
 * Objects.equals, so two null values also count as a clash.
 */
package unique;

import java.util.Collection;
import java.util.Objects;

import attribute.Attribute;
import indexed.Index;

/**
 * Refuses an object whose attribute value another object of the set already has.
 */
public class UniqueIndex<O, A> implements Index<O> {

    private final Attribute<O, A> attribute;

    private UniqueIndex(Attribute<O, A> attribute) {
        this.attribute = attribute;
    }

    public static <O, A> UniqueIndex<O, A> onAttribute(Attribute<O, A> attribute) {
        return new UniqueIndex<O, A>(attribute);
    }

    @Override
    public void onAdd(Collection<O> current, O object) {
        // A null object is let through unchecked.
        if (object == null) {
            return;
        }
        A value = attribute.getValue(object);
        for (O other : current) {
            if (Objects.equals(attribute.getValue(other), value)) {
                // Throwing is the only way the add is refused; the message names the attribute and
                // the repeated value.
                throw new IllegalStateException("The set already holds an object with " + attribute + " = " + value);
            }
        }
    }
}
