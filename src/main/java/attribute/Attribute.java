package attribute;

/**
 * A named value read from an object of an indexed set, that queries compare and indexes key on.
 */
public interface Attribute<O, A> {

    A getValue(O object);

    String getAttributeName();
}
