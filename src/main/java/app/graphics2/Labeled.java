package app.graphics2;

/**
 * Graphics component that exposes a label.
 */
public interface Labeled {
    /**
     * Returns the text label of this component.
     */
    String getLabel();
}
