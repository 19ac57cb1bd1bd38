package selection;

/**
 * Listener of the reader's text selection, registered with DispatchListenersManager under this
 * class. No selection event is declared, so it has no method.
 */
public interface SelectionListener {
}
