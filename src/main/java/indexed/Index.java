package indexed;

import java.util.Collection;

/**
 * An index of an indexed set, told of each object before it is added.
 */
public interface Index<O> {

    /**
     * Called before object joins current; throws IllegalStateException to refuse it.
     */
    void onAdd(Collection<O> current, O object);
}
