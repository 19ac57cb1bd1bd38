/*
 * Contract with one method reporting whether the implementer is checked.
 */
package app.reader.stats;

public interface Checkable {

    boolean isChecked();
}
