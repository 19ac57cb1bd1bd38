package jp.co.valvilio.magazine.fragment.base;

import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.List;

import background.BackgroundTask2;

import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;

/**
 * Screen fragment whose data is set up in two steps, first synchronously and then in the background.
 */
public abstract class AQFScreenFragment extends BaseScreenFragment {

    /**
     * Replace the adapter data from a List.
     *
     * @param data new data to replace the original ones
     */
    protected final void replaceData(final List data) {
        // Posting to the main looper lets callers on a worker thread, such as setupDataAsync(),
        // hand over data; the adapter is only touched on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(data);
            }
        });
    }

    /**
     * Append data to the adapter for loading more.
     *
     * @param data data to append
     */
    protected final void appendData(final List data) {
        // Same main-thread hop as replaceData, so appended pages reach the adapter in the order
        // they were posted.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNewData(data);
            }
        });
    }

    /**
     * Setup data for the screen fragment.
     * At first setupDataSync() will be invoked in the main thread, then setupDataAsync() will be invoked in a worker thread.
     *
     * @param cornerAdapter The adapter.
     */
    @Override
    protected final void setupData(CornerBackgroundAdapter cornerAdapter) {
        // The synchronous step runs first and on the calling thread, so anything it sets up is in
        // place before the background step starts.
        setupDataSync();

        // setupDataAsync() runs off the main thread; results must go back through replaceData() or
        // appendData() rather than touching views directly.
        new BackgroundTask2() {
            @Override
            protected void doInBackground() {
                setupDataAsync();
            }
        }.execute();
    }

    protected void setupDataSync() {
    }

    protected void setupDataAsync() {
    }

    /**
     * To enable the sub-classes for controlling the load more progress bar.
     *
     * @return The load more progress bar.
     */
    protected LinearLayout getLoadMoreProgressBar() {
        // Called on the adapter created in onCreate, so this is valid only after onCreate.
        return adapter.getLoadMoreDataProgressBar();
    }

    /**
     * Scroll to the top of the list.
     */
    protected void scrollToTop() {
        adapter.scrollToTop();
    }
}
