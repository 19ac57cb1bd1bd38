package app.issue2;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Interface which describes an object able to load Title details from its issue
 */
public interface TitleLoader {

    /**
     * Listener interface for when issue loading is complete
     */
    interface TitleResultListener {
        /**
         * Called when the title result is loaded
         *
         * @param issue          The result {@link IssueKiosk}.
         * @param title          The result {@link Title}
         * @param connectionError The encountered {@link ConnectionError}, if any
         */
        void onResult(IssueKiosk issue, Title title, ConnectionError connectionError);
    }

    /**
     * Start loading the issue data from an issue identifier
     * Once complete, listener will be notified using onResult().
     *
     * @param issueId  The {@link IssueKiosk} identifier to load
     * @param listener The {@link TitleResultListener} to be called when loading completes or fails.
     */
    void loadTitle(String issueId, TitleResultListener listener);
}
