/*
 * Selectable widget adding checked, hidden, required and read-only flags.
 */
package app.widget.chain;

public interface ToggleWidget extends SelectableWidget {
    boolean isChecked();

    boolean isHidden();

    boolean isRequired();

    boolean isReadOnly();
}
