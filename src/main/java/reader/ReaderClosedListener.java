package reader;

import android.content.Intent;

/**
 * Told through DispatchListenersManager when the reader closes, with the reader's result intent
 * (it may carry the last reading position as "ExtraOptionReadingHistoryData").
 */
public interface ReaderClosedListener {
    void onReaderClosed(Intent intent);
}
