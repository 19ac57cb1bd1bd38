package attribute;

/**
 * An attribute with one value per object; subclasses read it in getValue.
 */
public abstract class SimpleAttribute<O, A> implements Attribute<O, A> {

    private final String attributeName;

    public SimpleAttribute(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public String getAttributeName() {
        return attributeName;
    }

    @Override
    public String toString() {
        return attributeName;
    }
}
