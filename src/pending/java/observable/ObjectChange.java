/*
 * Pairs an object with the change set that came with it, as emitted by RealmObservableFactory,
 * whose first emission carries a null change set. Equality and hash code use both fields; the
 * object must be non-null while the change set may be null, e.g. the hash is 31 times the object's
 * hash plus 0 when there is no change set.
 */
package observable;

import io.realm.a0_2;
import io.realm.o_2;

/**
 * Object and change set.
 *
 * @param <E> class type
 */
public class ObjectChange<E extends a0_2> {

    private final E object;
    private final o_2 changeset;

    public ObjectChange(E object, o_2 changeset) {
        this.object = object;
        this.changeset = changeset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ObjectChange objectChange = (ObjectChange) o;

        if (!object.equals(objectChange.object)) {
            return false;
        }
        return changeset != null ? changeset.equals(objectChange.changeset)
                : objectChange.changeset == null;
    }

    @Override
    public int hashCode() {
        int result = object.hashCode();
        result = 31 * result + (changeset != null ? changeset.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ObjectChange{" +
                "object=" + object +
                ", changeset=" + changeset +
                '}';
    }
}
