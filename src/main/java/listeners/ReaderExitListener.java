package listeners;

import android.content.Intent;

/**
 * Told through DispatchListenersManager when the reader activity finishes, with its result intent.
 */
public interface ReaderExitListener {
    void onReaderFinished(Intent intent);
}
