package selection;

/**
 * Listener of the reader's text selection, registered with DispatchListenersManager under this
 * class. The first commit declares no selection event, so it has no method yet.
 */
public interface SelectionListener {
}
