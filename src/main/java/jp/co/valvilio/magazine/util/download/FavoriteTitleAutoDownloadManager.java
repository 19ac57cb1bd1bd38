/*
 * Runs the scheduled automatic download of issues from favorite titles. Each download call records
 * the run time and schedules the next alarm first. It then stops unless auto download is enabled,
 * the device is on Wi-Fi, the user is logged in and the subscription is valid. Otherwise it
 * fetches the favorite issues and queues each one in DownloadManager at the lowest priority.
 * Per-issue callbacks share one map of unfinished issues. The last of them to finish clears
 * isDownloading, and a failure or a lack of space cancels the rest of the batch.
 */
package jp.co.valvilio.magazine.util.download;

import androidx.fragment.app.FragmentActivity;

import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import session.UserSessionHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.kiosk3.IssueKioskUtils;
import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.ralvavan.FavoriteTitleProvider2;
import jp.co.valvilio.magazine.util.AlarmScheduler;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.NetworkUtil;
import jp.co.valvilio.magazine.util.SettingManager;
import jp.co.valvilio.magazine.util.SharedPrefUtil;
import jp.co.valvilio.magazine.util.ZaveStorageManager;

import ui.attrs.AppConfig;


public enum FavoriteTitleAutoDownloadManager {
    INSTANCE;

    /**
     * Set at the start of every download call and cleared once the batch ends or a precondition
     * fails.
     */
    private boolean isDownloading = false;

    /**
     * If two kiosks share an id, the later one in the list replaces the earlier one, so the map
     * holds one entry per id.
     */
    private Map<String, IssueKiosk> buildIssueMap(List<IssueKiosk> issues) {
        Map<String, IssueKiosk> kioskByIssueId = new HashMap<>();
        for (IssueKiosk issue : issues) {
            kioskByIssueId.put(issue.getId(), issue);
        }
        return kioskByIssueId;
    }

    private void endDownload() {
        AppLogger.instance.debug("endDownload");
        isDownloading = false;
    }

    /**
     * Example: last run at 1000, interval 500 and now 1200 gives 1000 + 500 - 1200 = 300 ms left.
     * An unset key, or an interval that has already passed, gives 0.
     */
    private long getRemainingDelay() {
        SharedPrefUtil.LONG_KEY key = SharedPrefUtil.LONG_KEY.FAVORITE_TITLE_AUTO_DOWNLOAD_LAST_EXECUTED_DATE;
        long now = new Date().getTime();
        long delay = 0L;
        if (key.isSet() && key.get() + getIntervalMillis() > now) {
            delay = key.get() + getIntervalMillis() - now;
        }
        return delay;
    }

    private void startDownload() {
        AppLogger.instance.debug("startDownload");
        // The timestamp and the next alarm are recorded before the checks below, so a run that
        // ends early still counts as executed.
        SharedPrefUtil.LONG_KEY.FAVORITE_TITLE_AUTO_DOWNLOAD_LAST_EXECUTED_DATE.set(new Date().getTime());
        AlarmScheduler.scheduleFavoriteTitleAutoDownload(getScheduleInterval());
        isDownloading = true;
    }

    public void download() {
        startDownload();
        if (!SettingManager.isFavoriteTitleAutoDownload()) {
            endDownload();
            return;
        }
        if (!NetworkUtil.getInstance().isOnWifi()) {
            endDownload();
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            endDownload();
            return;
        }
        User user = UserSessionHolder.getInstance().getUser();
        if (user == null) {
            endDownload();
            return;
        }
        // The subscription check is asynchronous; the batch continues only from valid().
        user.isSubscribed(MagazineApplication.getAppContext(), new User.SubscriptionListener() {
            @Override
            public void valid() {
                fetchAndQueueIssues();
            }

            @Override
            public void notValid(RemException e) {
                endDownload();
            }

            @Override
            public void planUpdate(FragmentActivity activity) {
                MsDialogFragment.Companion.show(
                        activity.getSupportFragmentManager(),
                        MsDialogFragment.DialogType.PLAN_UPDATE
                );
            }
        });
    }

    public void setEnable(boolean isEnable) {
        if (isEnable) {
            // The existing alarm is canceled and a new one scheduled after the remaining delay, so
            // enabling keeps to the last run's interval instead of starting it again.
            AlarmScheduler.cancelFavoriteTitleAutoDownload();
            AlarmScheduler.scheduleFavoriteTitleAutoDownload(getRemainingDelay());
            AppLogger.instance.debug("enable");
        } else {
            AlarmScheduler.cancelFavoriteTitleAutoDownload();
            AppLogger.instance.debug("disable");
        }
    }

    private void fetchAndQueueIssues() {
        FavoriteTitleProvider2.getInstance().fetchFavoriteIssues(new LoadListener<List<IssueKiosk>>() {
            @Override
            public void onLoaded(List<IssueKiosk> issues, LoadListener.LoadStatus loadStatus, final RemException e) {
                if (null == issues || issues.isEmpty()) {
                    AppLogger.instance.debug("download target is empty");
                    endDownload();
                    return;
                }

                // Newest publication first. All tasks share one type, so creation order, and
                // therefore download order, follows this sort.
                Collections.sort(issues, new Comparator<IssueKiosk>() {
                    @Override
                    public int compare(IssueKiosk lhs, IssueKiosk rhs) {
                        return rhs.getPublicationDate().compareTo(lhs.getPublicationDate());
                    }
                });

                Map<String, IssueKiosk> kiosksById = buildIssueMap(issues);
                // targetIssueIds keeps the full set, while kiosksById shrinks as each issue
                // finishes and is shared by every callback in this batch.
                Set<String> targetIssueIds = new HashSet<>(kiosksById.keySet());
                Set<String> completeIssueIds = new HashSet<>();
                for (IssueKiosk kiosk: issues) {
                    String issueId = kiosk.getId();
                    AppLogger.instance.debug("start download : " + issueId + " : " + kiosk.getPublicationDate());
                    DownloadManager.getInstance().addDownload(DownloadManager.DownloadType.FAVORITE_TITLE_AUTO_DOWNLOAD, kiosk, new jp.co.valvilio.magazine.model.Title(kiosk.getTitleBundleId(), kiosk.getTitleName()), createCallback(issueId, kiosksById, targetIssueIds, completeIssueIds));
                }
            }
        });
    }

    private long getIntervalMillis() {
        return AppConfig.getInstance().getIntervalMillis();
    }

    private long getScheduleInterval() {
        return AppConfig.getInstance().getScheduleIntervalMillis();
    }

    /**
     * The issueId, map and sets are captured per issue, but the map and both sets are the same
     * objects for the whole batch.
     */
    private DownloadManager.TaskCallback createCallback(final String issueId, final Map<String, IssueKiosk> kiosksById, final Set<String> targetIssueIds, final Set<String> completeIssueIds) {
        return new DownloadManager.TaskCallback() {
            @Override
            public void onStarted() {
                // DownloadManager calls onStarted when the engine reports the issue completed, so
                // the issue is recorded here as complete.
                completeIssueIds.add(issueId);
                finishIssue(issueId);
            }

            @Override
            public void onFailed(Exception e) {
                cancelAllIssues();
                finishIssue(issueId);
            }

            private void cancelAllIssues() {
                // Copies the keys first, because cancelByType may remove a queued task straight
                // away, which calls onCanceled and then finishIssue, and that removes entries from
                // kiosksById during the loop.
                List<String> issueIds = new ArrayList<>(kiosksById.keySet());
                for (String id: issueIds) {
                    DownloadManager.getInstance().cancelByType(DownloadManager.DownloadType.FAVORITE_TITLE_AUTO_DOWNLOAD, id, null);
                }
            }

            // Ignores ids that were already finished, so a second event for the same issue has no
            // effect. When the last issue is removed, any target that never completed is recorded
            // in a report before the batch ends.
            private void finishIssue(String issueId) {
                if (kiosksById.containsKey(issueId)) {
                    AppLogger.instance.debug("end download : " + issueId);
                    kiosksById.remove(issueId);
                    if (kiosksById.isEmpty()) {
                        if (!targetIssueIds.equals(completeIssueIds)) {
                            CrashlyticsWrapper.instance.recordException(new Exception("targetIssueIds : " + targetIssueIds + ", completeIssueIds : " + completeIssueIds));
                        }
                        endDownload();
                    }
                }
            }

            // true when the remaining part fits into storage and auto download is still allowed
            private boolean hasSpaceFor(int progress) {
                boolean result = true;
                IssueKiosk kiosk = kiosksById.get(issueId);

                if (kiosk != null) {
                    Source source = IssueKioskUtils.findSource(
                            MagazineApplication.getAppContext(), kiosk,
                            LoginManager.getInstance().isLockedForTicket(kiosk.getId()) ?
                                    com.ralvavan.dp.connection.model.SourceInfo.SourceType.PREVIEW : com.ralvavan.dp.connection.model.SourceInfo.SourceType.CONTENT);
                    if (source != null) {
                        // Estimates the bytes still to fetch: a file of 200,000,000 bytes at 25%
                        // progress needs 200,000,000 × 75 / 100 = 150,000,000.
                        long fileSize = source.getFileSize() * (100 - progress) / 100L;
                        result = ZaveStorageManager.INSTANCE.hasSpaceToDownload(fileSize);
                    }
                }

                // With no kiosk left in the map or no source found, only the setting and Wi-Fi
                // checks decide the result.
                return result && this.canDownloadNow();
            }

            private boolean canDownloadNow() {
                return (SettingManager.isFavoriteTitleAutoDownload() && NetworkUtil.getInstance().isOnWifi());
            }
            @Override
            public void onProgress(int progress) {
                // Receives the percentage, so any failed check, such as leaving Wi-Fi, cancels the
                // whole remaining batch.
                if (!this.hasSpaceFor(progress)) {
                    cancelAllIssues();
                }
            }

            @Override
            public void onFirstPartCompleted3() {
            }

            @Override
            public void onCanceled() {
                finishIssue(issueId);
            }
        };
    }

    public void initialize() {
        setEnable(SettingManager.isFavoriteTitleAutoDownload());
    }

    public boolean isDownloading() {
        return isDownloading;
    }
}
