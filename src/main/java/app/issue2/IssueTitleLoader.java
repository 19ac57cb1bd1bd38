package app.issue2;

import app.callback2.ResultCallback;
import app.cyneza.CyneZaManager;
import app.issue.IssueManager;
import app.titles.TitleRepository;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * This class uses the issueId field to load the {@link IssueKiosk} in the {@link IssueManager}.
 * Then, this method used titleBundleId field to load the {@link Title} from the {@link TitleRepository}
 */
public class IssueTitleLoader implements TitleLoader {

    /**
     * The {@link IssueManager} used to load the issue data
     */
    private IssueManager issueManager = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();

    /**
     * The {@link TitleRepository} used to load the issue titles
     */
    TitleRepository bundleLoader = CyneZaManager.getInstance().getKioskKitFactory().getSyncService();


    /**
     * Start loading the issue data from an issue Id
     * Once complete, listener will be notified using onResult().
     *
     * @param issueId  The ID of the issue to load
     * @param listener The {@link TitleResultListener} to be called when loading completes or fails
     */
    @Override
    public void loadTitle(String issueId, TitleResultListener listener) {
        issueManager.getIssue(issueId, 259, new IssueCallback(listener));
    }

    /**
     * {@link ResultCallback} callback used to call the Listener with both
     * {@link IssueKiosk} and {@link Title} results
     */
    class IssueCallback implements ResultCallback<IssueKiosk> {

        /**
         * The {@link TitleResultListener} to call when done
         */
        final TitleResultListener listener;

        /**
         * The {@link IssueKiosk} result to call when done
         */
        IssueKiosk issue;

        /**
         * Constructor for the {@link IssueCallback}
         *
         * @param listener The result listener that should be called when done
         */
        IssueCallback(TitleResultListener listener) {
            this.listener = listener;
        }

        /**
         * When the issue is loaded, load its title using the {@link TitleRepository}
         *
         * @param newIssue       The loaded {@link IssueKiosk}
         * @param flags           The sent flags
         * @param connectionError The {@link ConnectionError}
         */
        @Override
        public void onResult(IssueKiosk newIssue, int flags, ConnectionError connectionError) {

            // Keep the last non-null issue
            if (newIssue != null) {
                issue = newIssue;
            }

            if (issue != null && (flags & 0x10000) == 0) {
                // Load the title from the titleBundleId of the issue
                bundleLoader.loadTitle(issue.getTitleBundleId(), 259, new TitleCallback());
            } else if ((flags & 0x10000) == 0) {
                // No issue could be loaded: notify the listener with the error
                if (listener != null) {
                    listener.onResult(null, null, connectionError);
                }
            }
        }

        /**
         * {@link ResultCallback} callback used to call the Listener with both
         * {@link IssueKiosk} and {@link Title} results
         */
        class TitleCallback implements ResultCallback<Title> {

            /**
             * The {@link Title} result to call when done
             */
            Title title;

            /**
             * When the title is loaded, call the {@link TitleResultListener} with both results
             *
             * @param newTitle        The loaded {@link Title}
             * @param flags           The sent flags
             * @param connectionError The {@link ConnectionError}
             */
            @Override
            public void onResult(Title newTitle, int flags, ConnectionError connectionError) {
                // Keep the last non-null title
                if (newTitle != null) {
                    title = newTitle;
                }
                if ((flags & 0x10000) == 0) {
                    listener.onResult(issue, title, connectionError);
                }
            }
        }
    }

}
