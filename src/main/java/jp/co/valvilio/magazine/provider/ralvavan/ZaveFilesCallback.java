/*
 * Last step of the favorite issue chain. It filters the favorite titles with filterNotDownloaded
 * using the read ids and the ZaveFile map, then loads kiosk issues for the remaining titles' issue
 * ids directly into the caller's callback. It reaches the provider, the titles and the callback
 * through the fields of the earlier steps.
 */
package jp.co.valvilio.magazine.provider.ralvavan;

import callback.ResultCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.valvilio.magazine.model.FavoriteTitle;
import jp.co.valvilio.magazine.model.ZaveFile;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;

class ZaveFilesCallback implements ResultCallback<Map<String, ZaveFile>> {

    final ReadingHistoryCallback readingHistoryCallback;
    final Set readIds;

    ZaveFilesCallback(final ReadingHistoryCallback readingHistoryCallback, Set readIds) {
        this.readingHistoryCallback = readingHistoryCallback;
        this.readIds = readIds;
    }

    @Override
    public void onResult(final Map<String, ZaveFile> zaveFiles) {

        List filteredTitles = readingHistoryCallback.outer.provider.filterNotDownloaded(readingHistoryCallback.titles, readIds, zaveFiles);

        // If no titles remain, the chain ends with null and CACHED.
        if (filteredTitles.isEmpty()) {
            readingHistoryCallback.outer.callback.onLoaded(null, LoadListener.LoadStatus.CACHED, null);
            return;
        }

        // This check runs after filtering. An empty reading history is recorded through
        // CrashlyticsWrapper and also ends with null, even if unread titles remain.
        if (readIds.isEmpty()) {
            CrashlyticsWrapper.instance.recordException(new Exception("reading history is empty"));
            readingHistoryCallback.outer.callback.onLoaded(null, LoadListener.LoadStatus.CACHED, null);
            return;
        }

        // The caller's raw-typed callback receives the List<IssueKiosk> that getKioskIssues
        // produces, including its status and exception.
        IssueProvider.getInstance().getKioskIssues(FavoriteTitle.toIssueIds(filteredTitles), readingHistoryCallback.outer.callback);
    }
}
