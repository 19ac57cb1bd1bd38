package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.cyneza.CyneZaManager;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.activity.SplashActivity;
import kiosk2.IssueKioskCallbacks;

/** app.kiosk5.IssueDownloadManager: the issue detail's downloads (IssueKioskCallbacks.downloadIssue) each report their own end. */
@RunWith(RobolectricTestRunner.class)
public class IssueDownloadManagerTest extends OnServer {

    private HttpServer zips;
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
        Issue issue = new Issue();
        issue.setId(id);
        issue.setTitleBundleId("title-" + id);
        Map<String, Object> json = new HashMap<>();
        json.put("id", sourceId);
        json.put("url", url);
        json.put("version", 1);
        json.put("format", "AVEMAG");
        json.put("type", "CONTENT");
        issue.setSourcesList(Collections.singletonList(new Source(issue, new SourceInfo(SourceInfo.Origin.SOURCES, json, null, id))));
        return new IssueKiosk(issue);
    }

    @Test
    public void twoDownloadsAtOnceEachReportTheirCompletion() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream entries = new ZipOutputStream(zip)) {
            entries.putNextEntry(new ZipEntry("documentInfo.xml"));
            entries.write("<version>1</version>".getBytes(StandardCharsets.UTF_8));
        }
        zips = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        zips.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip.toByteArray());
            }
        });
        zips.start();
        String url = "http://127.0.0.1:" + zips.getAddress().getPort() + "/";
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
                completed.add(issueId);
            }

            @Override
            public void onCancelled(String issueId) {
            }
        };
        IssueKioskCallbacks downloads = CyneZaManager.getInstance().getControllerFactory().createTracker();
        IssueKiosk first = issue("31", "first", url + "31.zip");
        IssueKiosk second = issue("32", "second", url + "32.zip");
        downloads.downloadIssue(first, first.getSourceById("first"), detail, (title, issue, source, error, code) -> { });
        downloads.downloadIssue(second, second.getSourceById("second"), detail, (title, issue, source, error, code) -> { });
        ZaveDownloadManager zaves = ZaveDownloadManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 250 && zaves.getTaskFromZaveId("_32_second") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the system starts the task service that the downloads asked for
        tasks = Robolectric.buildService(TasksManagerService.class).create();

        long end = System.currentTimeMillis() + 10000;
        while (completed.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(new HashSet<>(Arrays.asList("first", "second")), completed);
    }
}
