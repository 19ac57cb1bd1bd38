/*
 * Computes and caches per-source download state for kiosk issues, and derives the keys, labels and
 * cover URLs that go with them. bindIssues runs updateDownloadStates for each issue on a pool
 * thread and notifies each issue's observers on the UI thread as that issue finishes, then logs
 * the whole batch. updateDownloadStates preloads the best content source's first part, resets
 * every source's flags and rebuilds them from ZaveDownloadManager, using the "_issueId_sourceId"
 * key from buildIssueKey. extractIssueId and extractSuffix split such keys back apart, and the
 * same key names stored versions in one SharedPreferences file.
 */
package app.kiosk3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.issue.presenter.IssuePresenter;
import app.kiosk.download.KioskSource;
import app.support.CacheDirs;
import app.telvotec.InfoSelector;
import app.telvotec.TelvoTec;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.log.IssueLogMapper;
import com.ralvavan.dp.kioskwidgets.manager.memory.MemoryManager;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.event.EventLog;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.types.StringUtils;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.service.image.UrlProviderInterface;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import res.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class IssueKioskUtils {
    public static int[] coverWidths = new int[]{320, 480, 600, 720};

    /**
     * Null is ignored; otherwise the single issue goes through the same background path as
     * bindIssues.
     */
    public static void bindIssue(Context context, IssueKiosk issue) {
        if (null != issue) {
            bindIssues(context, Arrays.asList(issue));
        }
    }

    /**
     * Preloads the first part of the best CONTENT source into MemoryManager, using the parent
     * directory of that source's final download path and its DRM value. blockingFirst holds the
     * calling thread until the preload emits; inside bindIssues that thread is the AsyncTask
     * worker. Nothing happens when findSource finds no content source.
     */
    private static void cacheFirstPart(Context context, IssueKiosk issue) {
        Source source =findSource(context,issue, SourceInfo.SourceType.CONTENT);
        if (source != null) {
            String finalDestPath = ZaveDownloadManager.getInstance(context).getFinalDestPath(buildIssueKey(issue,source.getId()));
            String issueDir = new File(finalDestPath).getParent();
            String drm = source.getDRM();
            MemoryManager.instance.forDirectory(issueDir, drm).preload(buildIssueKey(issue,source.getId())).blockingFirst();
        }
    }

    public static void bindIssues(final Context context, List<IssueKiosk> issues) {
        if(null == issues || issues.isEmpty()) return;
        // The copy fixes the batch that the background loop and the final log see, even if the
        // caller later changes its list.
        final List<IssueKiosk> _issues = new ArrayList<>(issues);
        new AsyncTask<Void, IssueKiosk, Void>() {
            @Override protected Void doInBackground(Void... voids) {
                for (IssueKiosk issue : _issues) {
                    updateDownloadStates(context,issue);
                    // Each issue is published right after its own update, so observers of early
                    // issues hear back before the whole batch is done.
                    publishProgress(issue);
                }
                return null;
            }
            @Override protected void onProgressUpdate(IssueKiosk... values) {
                super.onProgressUpdate(values);
                // Runs on the UI thread; publishProgress sends one issue per call, so only
                // values[0] is read.
                values[0].notifyObservers();
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                new EventLog.Builder(EventLog.LEVEL_INFO)
                  .addTags("data","bindIssue")
                  .setMessage("IssueKioskUtils.asyncBindIssue")
                  .setMessageSupplier(new Callable<String>() {
                      @Override public String call() throws Exception {
                          return IssueLogMapper.transformToJson(_issues);
                      }
                  })
                  .build().post();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * setBinded stays false for the whole update and becomes true only after every source is
     * rebuilt. Each source is first reset to not downloading, not downloaded, unreadable and zero
     * progress; the checks below then run in order, and later ones override values set by earlier
     * ones.
     */
    public static void updateDownloadStates(Context context, IssueKiosk issue) {
        if (null != issue) {
            issue.setBinded(false);
            cacheFirstPart(context, issue);
            Map<String, KioskSource> sources = issue.getAvailableSources();
            for (Map.Entry<String, KioskSource> entry : sources.entrySet()) {
                KioskSource source = entry.getValue();
                String issueZaveId = buildIssueKey(issue, source.getId());
                source.setDownloading(false);
                source.setDownloadStarted(false);
                source.setDownloaded(false);
                source.setDownloadCancelling(false);
                source.setGlobalDownloadProgress(0);
                source.setFirstPartDownloadProgress(0);
                source.setReadable(false);
                // A finished first part alone makes the source readable, with first-part progress
                // 100 while global progress stays 0.
                if (ZaveDownloadManager.getInstance(context).isFirstPartDownloaded(issueZaveId)) {
                    source.setFirstPartDownloadProgress(100);
                    source.setReadable(true);
                }
                // check if downloaded
                if (ZaveDownloadManager.getInstance(context).isDownloaded(issueZaveId, source.getDRM())) {
                    source.setDownloaded(true);
                    source.setReadable(true);
                }
                // An issue whose lowercased name contains "streamable" counts as downloaded and
                // readable whatever the manager reports.
                if (issue.getName().toLowerCase().contains("streamable")) {
                    source.setDownloaded(true);
                    source.setReadable(true);
                }
                // check if downloading or queued
                if (ZaveDownloadManager.getInstance(context).getTaskFromZaveId(issueZaveId) != null) {
                    source.setDownloading(true);
                    source.setDownloadStarted(true);
                    source.setDownloadCancelling(false);
                    int issueProgress = ZaveDownloadManager.getInstance(context).getGlobalProgress(issueZaveId);
                    if (issueProgress == -1) {
                        issueProgress = 0;
                    }
                    source.setGlobalDownloadProgress(issueProgress);

                    int firstPartProgress = ZaveDownloadManager.getInstance(context).getFirstPartProgress(issueZaveId);
                    if (firstPartProgress == -1) {
                        firstPartProgress = 0;
                    }
                    source.setFirstPartDownloadProgress(firstPartProgress);
                }
            }
            // The cache directory is checked only for the best CONTENT and PREVIEW sources whose
            // global progress is still 0, which includes sources with a task at 0 or -1. These
            // lookups key on the bare issue id (plus "-preview" for the preview) under CacheDirs,
            // not on buildIssueKey, and a hit marks the source fully downloaded at 100 and 100.
            if (IssuePresenter.cacheEnabled) {
                KioskSource content = issue.findBestSource(SourceInfo.SourceType.CONTENT);
                KioskSource preview = issue.findBestSource(SourceInfo.SourceType.PREVIEW);
                if (content != null && content.getGlobalDownloadProgress() == 0) {
                    if (ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId(), CacheDirs.getCachePath(context, issue.getId()), content.getDRM())) {
                        content.setDownloaded(true);
                        content.setReadable(true);
                        content.setFirstPartDownloadProgress(100);
                        content.setGlobalDownloadProgress(100);
                    }
                }
                if (preview != null && preview.getGlobalDownloadProgress() == 0) {
                    if (ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId() + "-preview", CacheDirs.getCachePath(context, issue.getId() + "-preview"), preview.getDRM())) {
                        preview.setDownloaded(true);
                        preview.setReadable(true);
                        preview.setFirstPartDownloadProgress(100);
                        preview.setGlobalDownloadProgress(100);
                    }
                }
            }
            issue.setBinded(true);
        }
    }

    /**
     * Builds one TelvoTec descriptor per available source and lets InfoSelector choose among them
     * for the requested type, with FormatType.UNKNOW passed as the format. In singlePartMode only
     * SINGLE_PART sources of type CONTENT or PREVIEW are offered. Sources that yield equal
     * descriptors collapse to the later one. The result is null when the selector's choice is not
     * a key of the map.
     */
    public static KioskSource findSource(Context context, IssueKiosk issue, SourceInfo.SourceType sourceType) {
        Collection<KioskSource> sources = issue.getAvailableSources().values();
        Map<TelvoTec, KioskSource> infoMap = new HashMap<>();
        for (KioskSource source : sources) {
            TelvoTec telvoTec = new TelvoTec.TelvoTecBuilder<>()
                    .setDensity(source.getScreenDensity())
                    .setDiagonal(source.getScreenDiagonal())
                    .setKind(source.getKind())
                    .setResolution(source.getResolution())
                    .setSize(source.getScreenSize())
                    .setFormatType(source.getFormatType())
                    .setType(source.getType())
                    .build();
            if (KioskKitController.singlePartMode) {
                if (telvoTec.getKind() == SourceInfo.SourceKind.SINGLE_PART &&
                        (telvoTec.getType() == SourceInfo.SourceType.CONTENT || telvoTec.getType() == SourceInfo.SourceType.PREVIEW)) {
                    infoMap.put(telvoTec, source);
                }
            } else {
                infoMap.put(telvoTec, source);
            }
        }
        return infoMap.get(new InfoSelector<>().select(context, infoMap.keySet(), sourceType, SourceInfo.FormatType.UNKNOW));
    }

    /**
     * Returns the text between the first and second underscore: "_42_abc" gives "42". With no
     * underscore the result is null; with only one, substring gets -1 as its end, the exception is
     * caught and printed, and null is returned.
     */
    public static String extractIssueId(String issueKey) {
        String id = null;
        try {
            if ( !StringUtils.isNullOrEmpty(issueKey)) {
                int firstIndex = issueKey.indexOf('_');
                if (firstIndex >= 0) {
                    int secondIndex = issueKey.indexOf('_', firstIndex + 1);
                    id = issueKey.substring(firstIndex + 1, secondIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * An acquired issue shows the readable label when this source is readable and the acquired
     * label otherwise; any other issue shows its price string.
     */
    public static String getPriceLabel(Context context, Issue issue, KioskSource source) {
        if (issue.isAcquired()) {
            if (source.isReadable()) {
                return context.getResources().getString(StringRes.readableLabel);
            }
            return context.getResources().getString(StringRes.acquiredLabel);
        }
        return issue.getPrice();
    }

    /**
     * Returns everything after the second underscore: "_42_abc" gives "abc". With only one
     * underscore secondIndex is -1, so the whole key is returned; with none, null.
     */
    public static String extractSuffix(String issueKey) {
        String id = null;
        try {
            if ( !TextUtils.isEmpty(issueKey)) {
                int firstIndex = issueKey.indexOf('_');
                if (firstIndex >= 0) {
                    int secondIndex = issueKey.indexOf('_', firstIndex + 1);
                    id = issueKey.substring(secondIndex + 1, issueKey.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Reads the version stored by saveLastVersion under the issue and source key, or -1 when none
     * was saved.
     */
    public static int getLastVersion(Context context, Issue issue, Source source) {
        SharedPreferences sp = context.getSharedPreferences("issue_controller_last_issue_version_number", Context.MODE_PRIVATE);
        return sp.getInt(buildIssueKey(issue,source.getId()), -1);
    }

    public static void saveLastVersion(Context context, Issue issue, Source source) {
        SharedPreferences sp = context.getSharedPreferences("issue_controller_last_issue_version_number", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(buildIssueKey(issue,source.getId()), source.getVersion());
        // apply writes to disk in the background, but getLastVersion sees the new value at once
        // through the same SharedPreferences instance.
        editor.apply();
    }

    /**
     * Key format shared by download lookups, preloads and version prefs: issue "42" with source
     * "abc" becomes "_42_abc".
     */
    public static String buildIssueKey(Issue issue, String id) {
        return "_" + issue.getId() + "_" + id;
    }

    public static CoverUrl createCoverUrl(Context context, IssueKiosk issue, Point size) {
        // Passes auth as true.
        return buildCoverUrl(context,issue,size,true);
    }

    /**
     * Configures the image service's URL provider with the requested size, FILL scaling, the
     * issue's cover ids and its version, and returns both the cache URL and the fetch URL; auth
     * reaches getImageUrl only.
     */
    public static CoverUrl buildCoverUrl(Context c, IssueKiosk issue, Point size, boolean auth) {
        List<String> ids = getCoverIds(c,issue);
        UrlProviderInterface urlProvider = ServiceLocator.getInstance().getService(ImageServiceInterface.class)
                .getUrlProvider()
                .setSize(size)
                .setScaleType(Kyashu.ScaleType.FILL)
                .setIds(ids)
                .setVersion(issue.getVersion());
        String cacheUrl = urlProvider.getCacheImageUrl();
        String url = urlProvider.getImageUrl(auth);
        return new CoverUrl(cacheUrl, url);
    }

    public static List<String> getCoverIds(Context context, IssueKiosk issue) {
        // Returns the ids from getCoverIdList, which come straight from the issue.
        return getCoverIdList(context, issue, false);
    }

    public static List<String> getCoverIdList(Context context, IssueKiosk issue, boolean back) {
        return issue.getCoverIdList();
    }
}
