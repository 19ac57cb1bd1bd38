/*
 * Decides which favorite issues still need downloading and starts the chain that produces their
 * kiosk data. fetchFavoriteIssues loads the favorite titles into FavoriteTitlesCallback. The chain
 * then collects the read issue ids and the ZaveFile records, calls filterNotDownloaded, and loads
 * kiosk issues for what remains.
 */
package jp.co.valvilio.magazine.provider.ralvavan;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.valvilio.magazine.model.FavoriteTitle;
import jp.co.valvilio.magazine.model.ZaveFile;
import jp.co.valvilio.magazine.provider.LoadListener;

public class FavoriteTitleProvider2 {

    private static FavoriteTitleProvider2 instance;

    /**
     * Keeps an item when its issue is unread and below 100 percent, or when it is read, has a
     * nonzero cache size and is below 100 percent. For example, an unread issue with no ZaveFile
     * (0 percent) is kept, a read one with no ZaveFile (size 0) is dropped, and any issue at 100
     * percent is dropped. Input order is preserved.
     */
    final List<FavoriteTitle> filterNotDownloaded(List<FavoriteTitle> allFavoriteTitlesItems, Set<String> readIssuesIds, Map<String, ZaveFile> zaveFiles) {

        List<FavoriteTitle> result = new ArrayList<FavoriteTitle>();

        for (FavoriteTitle item : allFavoriteTitlesItems) {
            String issueId = item.getIssue().getId();

            final boolean readIssue = readIssuesIds.contains(issueId);
            boolean containsKey = zaveFiles.containsKey(issueId);
            // An issue with no ZaveFile counts as cache size 0 and 0 percent.
            final int downloadStatus = containsKey ? (int) zaveFiles.get(issueId).getCacheSize() : 0;
            final int downloadPercent = containsKey ? zaveFiles.get(issueId).getDownloadPercent() : 0;

            final boolean notReadNotDownloaded = !readIssue && (downloadPercent != 100);
            final boolean isReadCacheEmptyAndNotDownloading = readIssue && (downloadStatus != 0) && (downloadPercent != 100);
            if (notReadNotDownloaded || isReadCacheEmptyAndNotDownloading) {
                result.add(item);
            }
        }
        return result;
    }

    public synchronized static FavoriteTitleProvider2 getInstance() {
        if (instance == null) {
            instance = new FavoriteTitleProvider2();
        }
        return instance;
    }

    public void fetchFavoriteIssues(final LoadListener<List<IssueKiosk>> callback) {
        FavoriteTitleProvider.Companion.getInstance().load(new FavoriteTitlesCallback(this, callback));
    }



}
