/*
 * Configurable widget that also reports pinned and locked flags.
 */
package app.widget.chain;

public interface SelectableWidget extends ConfigurableWidget {
    boolean isPinned();

    boolean isLocked();
}
