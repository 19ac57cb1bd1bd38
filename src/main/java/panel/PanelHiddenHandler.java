package panel;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when a glass pane panel has been hidden. The thumbnails bar is its only
 * caller, and no listener is registered.
 */
public final class PanelHiddenHandler {

    public interface Listener {
        void onPanelHidden();
    }

    private static final PanelHiddenHandler INSTANCE = new PanelHiddenHandler();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private PanelHiddenHandler() {
    }

    public static PanelHiddenHandler getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void onPanelHidden() {
        for (Listener listener : listeners) {
            listener.onPanelHidden();
        }
    }
}
