package app.reader.reflow;

/**
 * Told when the reflow popup closes.
 */
public interface CloseListener {
    void onClose();
}
