package panel;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when a glass pane panel has been hidden. The first commit has the call from
 * the thumbnails bar and no listener.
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
