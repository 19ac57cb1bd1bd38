/*
 * Asks KioskSearchIntentService to index the document at a given path by starting it with an
 * intent that carries a priority and a complete-index flag. The result receiver is attached only
 * to the first request sent while one is held. release() clears both the context and the receiver,
 * so it belongs after the last request.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;

public class SearchRequester {
    static {
        // Runs once, when the class is first initialized and before any instance is built.
        System.loadLibrary("sqliteX");
    }
    private Context context;
    private ResultReceiver resultReceiver;
    /**
     * Set when the receiver is first attached and never cleared, so every later request from this
     * instance goes without it.
     */
    private boolean searchStarted = false;

    public SearchRequester(Context context, ResultReceiver resultReceiver) {
        this.context = context;
        this.resultReceiver = resultReceiver;
    }

    public void release() {
        context = null;
        resultReceiver = null;
    }

    public void requestSearch(String avePath, boolean withHighestPriority) {
        Intent intent = new Intent(context, KioskSearchIntentService.class);

        if (resultReceiver != null && !searchStarted) {
            intent.putExtra("AndroidRalvavan.SearchRequest_ResultReceiver", resultReceiver);
            searchStarted = true;
        }
        intent.putExtra("AndroidRalvavan.SearchRequestIN", "AndroidRalvavan.SearchRequest_Centralization");
        if (withHighestPriority) {
            intent.putExtra("AndroidRalvavan.SearchRequest_Priority", 1);
            intent.putExtra("AndroidRalvavan.SearchRequest_CompleteIndex", 1);
        } else {
            intent.putExtra("AndroidRalvavan.SearchRequest_Priority", 2);
            intent.putExtra("AndroidRalvavan.SearchRequest_CompleteIndex", 0);
        }
        intent.putExtra("AndroidRalvavan.SearchRequest_AveDocumentPath", avePath);

        context.startService(intent);
    }
}
