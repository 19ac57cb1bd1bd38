package compound;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import attribute.Attribute;
import indexed.Index;

/**
 * An index on several attributes together, to look objects up by their combined values; it
 * refuses nothing.
 */
public class CompoundIndex<O> implements Index<O> {

    private final List<Attribute<O, ?>> attributes;

    private CompoundIndex(List<Attribute<O, ?>> attributes) {
        this.attributes = attributes;
    }

    @SafeVarargs
    public static <O> CompoundIndex<O> onAttributes(Attribute<O, ?>... attributes) {
        return new CompoundIndex<O>(Arrays.asList(attributes));
    }

    public List<Attribute<O, ?>> getAttributes() {
        return attributes;
    }

    @Override
    public void onAdd(Collection<O> current, O object) {
    }
}
