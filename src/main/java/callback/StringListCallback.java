package callback;

import java.util.List;

/**
 * Callback that delivers a page of string results with a paging flag.
 */
public interface StringListCallback extends ErrorCallback {

    /**
     * Triggered when data is loaded
     *
     * @param results  loaded results
     * @param loadMore true if there's more results, false otherwise
     */
    void onLoaded(List<String> results, boolean loadMore);
}
