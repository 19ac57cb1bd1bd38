/*
 * Reading history built on AbstractLocalSyncProvider over remote user data of the READING_HISTORY
 * type, with issue id strings as removal keys. The metadata JSON of each entry supplies an
 * end_date, which becomes the read date of a ReadingHistory joined with its fetched issue.
 * getReadIssueIds and isRead reduce the loaded entries to a set of group keys without fetching any
 * issues.
 */
package jp.co.valvilio.magazine.provider.ralvavan;

import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import callback.ResultCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.ReadingHistory;
import jp.co.valvilio.magazine.provider.LoadListener;

public class ReadingHistoryProvider extends AbstractLocalSyncProvider<ReadingHistory> {

    private static ReadingHistoryProvider instance;

    public synchronized static ReadingHistoryProvider getInstance2() {
        if (instance == null) {
            instance = new ReadingHistoryProvider();
        }
        return instance;
    }

    @Override
    protected ReadingHistory toRemData(RemoteUserData remoteData, Issue issue) {
        // The metadata must parse to a JSON object with a numeric end_date; otherwise Gson throws
        // here.
        JsonObject jsonObject = new JsonParser().parse(remoteData.getMetadata()).getAsJsonObject();
        long readDate = jsonObject.get("end_date").getAsLong();
        return new ReadingHistory(issue, readDate);
    }

    @Override
    protected com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType getConnection() {
        return com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.READING_HISTORY;
    }

    /**
     * A new set is built on every listener call, so callback may run once per loadAll call.
     * Duplicate keys collapse into one.
     */
    public void getReadIssueIds(final ResultCallback<Set<String>> callback) {
        loadAll(new LoadListener<List<RemoteUserData>>() {
            @Override
            public void onLoaded(List<RemoteUserData> entries, LoadStatus status, RemException exception) {
                Set<String> result = new HashSet<String>();
                for (RemoteUserData entry : entries) {
                    result.add(getGroupKey(entry));
                }
                callback.onResult(result);
            }
        });
    }

    @Override
    protected boolean isSameKey(ReadingHistory item, String id) {
        return item.getIssue().getId().equals(id);
    }

    @Override
    protected String getIssueKey(Issue issue) {
        return issue.getId();
    }

    @Override
    protected void fetchIssues(List<String> issueIds, final LoadListener<List<Issue>> callback) {
        IssueProvider.getInstance().fetchIssuesByIds(issueIds, callback);
    }

    /**
     * True only when issueId is one of the group keys of the loaded entries. The set compares with
     * String equality.
     */
    public void isRead(final String issueId, final ResultCallback<Boolean> callback) {
        getReadIssueIds(new ResultCallback<Set<String>>() {

            @Override
            public void onResult(Set<String> result) {
                callback.onResult(result.contains(issueId));
            }
        });
    }

    @Override
    protected void deleteRemote(String key) {
        // Deletes the issue id key from the READING_HISTORY user data. isSameKey matches this key
        // against the issue id.
        getKioskKit().removeUserDataKey(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.READING_HISTORY, key);
    }

    @Override
    protected int getPageSize() {
        // Page size given to the base class: 100 entries.
        return 100;
    }
}
