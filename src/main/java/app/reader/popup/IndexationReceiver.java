/*
 * Receives indexation results from a search service and turns them into progress fractions for
 * registered listeners on the UI thread. It also forwards each result to whichever search panel
 * the reader shows. The reader activity must be set before results arrive, or listeners get
 * nothing and no panel is updated. The last result code is kept for later queries.
 */
package app.reader.popup;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchPanel;
import com.ralvavan.dp.reader.sdk.ReaderSearchService.SearchProgressListener;

import java.util.ArrayList;
import java.util.List;

public class IndexationReceiver extends ResultReceiver {

    private ReaderActivity readerActivity;

    // Last result code received from the indexation
    private int lastResultCode = 0;
    /**
     * Listeners are registered through addListener and removeListener, and are notified in
     * registration order.
     */
    private List<SearchProgressListener> listeners = new ArrayList<SearchProgressListener>();

    /**
     * Create a new ResultReceiver to receive indexation results.
     *
     * @param handler handler on whose thread results are delivered, or null
     */
    public IndexationReceiver(Handler handler) {
        super(handler);
    }

    private void notifyListeners(final float progress) {
        // Without an activity there is no UI thread to post to, so the progress is dropped rather
        // than delivered.
        if (readerActivity != null) {

            readerActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    for (SearchProgressListener listener : listeners) {
                        // Every notification reports the progress that was passed in.
                        listener.onProgress(progress);
                    }
                }

            });
        }
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        int progress = 0;
        switch (resultCode) {
            // Code 1 first reports full progress (1.0), then the percentage from the bundle; for
            // example 40 becomes 0.4.
            case 1:
                notifyListeners(1);
                progress = 0;
                if (resultData != null) {
                    progress = resultData.getInt("AndroidRalvavan.IndexationInProgress", 0);
                }
                notifyListeners(((float) progress) / 100);
                break;
            // Code 4 reports only the bundle percentage, which is 0 when there is no bundle or no
            // key.
            case 4:
                progress = 0;
                if (resultData != null) {
                    progress = resultData.getInt("AndroidRalvavan.IndexationInProgress", 0);
                }
                notifyListeners(((float) progress) / 100);
                break;
            default:
                break;
        }
        // Stored for every code, including codes that send no progress.
        lastResultCode = resultCode;
        if (readerActivity != null) {
            // With a pelnonix, the activity's own search panel gets the state. Otherwise the panel
            // is found through glasspane bar 4, but only when that bar is a SearchBar.
            if (readerActivity.getPelnoNix() != null) {
                readerActivity.getSearchPanel().updateIndexingState(resultCode, resultData);
            } else if (readerActivity.getGlasspane() != null) {
                Glasspane.GlasspaneBar bar = readerActivity.getGlasspane().findBar(4);
                if (bar != null) {
                    if (bar instanceof SearchBar) {
						SearchBar searchBar = (SearchBar) bar;
						SearchPanel panel = (SearchPanel) searchBar.getView2();
						panel.updateIndexingState(resultCode, resultData);
                    }
                }
            }
        }
    }

    /**
     * Method to register a {@link SearchProgressListener}
     */
    public void addListener(SearchProgressListener listener) {
        listeners.add(listener);
    }

    /**
     * @return the last received result code
     */
    public int getLastResultCode() {
        return lastResultCode;
    }

    /**
     * Method to un register a {@link SearchProgressListener}
     */
    public void removeListener(SearchProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Until this is called, results only update lastResultCode.
     */
    public void setReaderActivity(ReaderActivity activity) {
        readerActivity = activity;
    }
}
