package reader;

import android.content.Intent;

/**
 * Told through DispatchListenersManager when the reader reports the reading position while it is
 * open; the intent carries it as "ExtraOptionReadingHistoryData".
 */
public interface ReadingHistoryListener {
    void onReadingHistory(Intent intent);
}
