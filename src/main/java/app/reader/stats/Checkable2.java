package app.reader.stats;

/**
 * Read-only check state.
 */
public interface Checkable2 {

    boolean isChecked();
}
