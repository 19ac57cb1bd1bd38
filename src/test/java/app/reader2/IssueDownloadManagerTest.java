/*
 * Serves one zip for every path from a local HTTP server, starts the kiosk through the splash's
 * controller, and asks the tracker from the controller factory to download two issues back to
 * back. The test then builds the TasksManagerService that the downloads need. It idles the main
 * looper until both downloads have reached the shared callback's onCompleted, or ten seconds have
 * passed. The @After stops the server, destroys the service and leaves the kiosk.
 */
package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TasksManagerService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.cyneza.CyneZaManager;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.activity.SplashActivity;
import kiosk2.IssueKioskCallbacks;

/** app.kiosk5.IssueDownloadManager: the issue detail's downloads (IssueKioskCallbacks.downloadIssue) each report their own end. */
@RunWith(RobolectricTestRunner.class)
public class IssueDownloadManagerTest extends OnServer {

    /**
     * The server serving the zips, stopped after each test.
     */
    private HttpServer zips;
    /**
     * Stays null until the test builds the service, which is why stop checks for null.
     */
    private ServiceController<TasksManagerService> tasks;

    @After
    public void stop() {
        zips.stop(0);
        if (tasks != null) {
            tasks.destroy();
        }
        PassedStart.kioskLeft();
    }

    /** An issue as the kiosk answers it, with one content source of the given id at the url. */
    private static IssueKiosk issue(String id, String sourceId, String url) {
        // Version 1 and type "CONTENT" are fixed; only the id, source id and url differ between
        // issues.
        Issue issue = NewVersionDownloadTest.stored(id, sourceId, 1, url, "CONTENT");
        // The bundle id is derived from the issue id, so issue 31 gets "title-31".
        issue.setTitleBundleId("title-" + id);
        return new IssueKiosk(issue);
    }

    @Test
    public void twoDownloadsAtOnceEachReportTheirCompletion() throws Exception {
        // A context on "/" answers every path with the same version 1 zip, so both 31.zip and
        // 32.zip are served by it.
        zips = NewVersionDownloadTest.servedZip("/", 1);
        String url = "http://127.0.0.1:" + zips.getAddress().getPort() + "/";
        // The storage state is set before the kiosk starts and before either download is asked
        // for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        PassedStart.kioskStarted(splash::createController);

        Set<String> completed = new HashSet<>();
        IssueKioskCallbacks.DownloadCallback detail = new IssueKioskCallbacks.DownloadCallback() {
            @Override
            public void onStarted(String issueId) {
            }

            @Override
            public void onFailed(String issueId, Exception error) {
            }

            @Override
            public void onCompleted(String issueId) {
                // Collects whatever id the manager passes here; the assertion below expects the
                // source ids "first" and "second".
                completed.add(issueId);
            }

            @Override
            public void onCancelled(String issueId) {
            }
        };
        IssueKioskCallbacks downloads = CyneZaManager.getInstance().getControllerFactory().createTracker();
        IssueKiosk first = issue("31", "first", url + "31.zip");
        IssueKiosk second = issue("32", "second", url + "32.zip");
        // The last argument is a listener that does nothing; only the download callback is
        // checked.
        downloads.downloadIssue(first, first.getSourceById("first"), detail, (title, issue, source, error, code) -> { });
        downloads.downloadIssue(second, second.getSourceById("second"), detail, (title, issue, source, error, code) -> { });
        // The zave id is "_" + issue id + "_" + source id, so issue 32 with source "second" gives
        // "_32_second". That task belongs to the download asked for last.
        NewVersionDownloadTest.awaitTask(RuntimeEnvironment.getApplication(), "_32_second");
        // the system starts the task service that the downloads asked for
        tasks = Robolectric.buildService(TasksManagerService.class).create();

        // Ten-second deadline. Each pass idles the main looper so callbacks posted there run, then
        // sleeps 20 ms while the server and task threads work.
        long end = System.currentTimeMillis() + 10000;
        while (completed.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Set equality requires both completions and no other id.
        assertEquals(new HashSet<>(Arrays.asList("first", "second")), completed);
    }
}
