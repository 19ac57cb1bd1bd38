package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.cyneza.CyneZaManager;
import app.issue.presenter.IssuePresenter;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.SignedInState;
import jp.co.valvilio.magazine.activity.MainActivity;
import jp.co.valvilio.magazine.activity.SplashActivity;
import res.StringRes;

/**
 * A downloaded issue whose kiosk version changed: opening it asks whether to download the new
 * version (on the home screen that opened it, once the splash has finished), and yes replaces the
 * old copy with the new one.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the home screen's downloads listen on after its test
public class NewVersionDownloadTest extends OnServer {

    private HttpServer server;
    private ServiceController<TasksManagerService> tasks;

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        if (tasks != null) {
            tasks.destroy();
        }
        SignedInState.end();
        // the start registers a bus logger in the process-wide locator; other tests expect none
        PassedStart.kioskLeft();
    }

    /** The issue as the kiosk answers it, its source read by the app's own SourceInfo parser. */
    private static IssueKiosk issue(int version, String url) {
        return new IssueKiosk(stored("7", version, url, "CONTENT"));
    }

    private static Issue stored(String id, int version, String url, String type) {
        return stored(id, "src", version, url, type);
    }

    /** An issue as the kiosk's sync stores it, with one source of the given id, version, url and type. */
    static Issue stored(String id, String sourceId, int version, String url, String type) {
        Issue issue = new Issue();
        issue.setId(id);
        Map<String, Object> json = new HashMap<>();
        json.put("id", sourceId);
        json.put("url", url);
        json.put("version", version);
        json.put("format", "AVEMAG");
        json.put("type", type);
        issue.setSourcesList(Collections.singletonList(new Source(issue, new SourceInfo(SourceInfo.Origin.SOURCES, json, null, id))));
        return issue;
    }

    /** A started local server that answers requests under the path with a zip holding documentInfo.xml of the version. */
    static HttpServer servedZip(String path, int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("documentInfo.xml"));
            zip.write(("<version>" + version + "</version>").getBytes(StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes.toByteArray());
            }
        });
        server.start();
        return server;
    }

    /** Lets the main looper run until the download manager holds the task of the zave id (at most 5 s). */
    static void awaitTask(Context app, String zaveId) throws InterruptedException {
        for (int i = 0; i < 250 && ZaveDownloadManager.getInstance(app).getTaskFromZaveId(zaveId) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aDownloadThatEndsWhileAnotherWasAskedForIsNotifiedToo() throws Exception {
        server = servedZip("/", 1);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        PassedStart.kioskStarted(splash::createController);

        // two issues' downloads asked for before either ends
        for (String id : new String[] {"41", "42"}) {
            Issue issue = stored(id, 1, url + id + ".zip", "CONTENT");
            issue.setTitleName("Weekly");
            issue.setName("No. " + id);
            CyneZaManager.getInstance().getKioskKitFactory().getDownloadService().requestDownload(app, new IssueKiosk(issue), "src", null);
        }
        awaitTask(app, "_42_src");
        // the system starts the task service that the downloads asked for
        tasks = Robolectric.buildService(TasksManagerService.class).create();

        // each issue's end is notified (beside the task service's own download notification)
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Set<String> ends = new HashSet<>(Arrays.asList("Weekly No. 41", "Weekly No. 42"));
        Set<String> notified = new HashSet<>();
        long end = System.currentTimeMillis() + 10000;
        while (!notified.containsAll(ends) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Notification notification : notifications.getAllNotifications()) {
                notified.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
            }
        }
        assertTrue(notified + "", notified.containsAll(ends));
    }

    @Test
    public void aMultiPartIssueWithNothingOnDiskIsNotOpened() throws Exception {
        // behind the certificate: the services registered as the splash's session registers them
        Context app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        PassedStart.kioskStarted(splash::createController);
        // a multi-part issue never downloaded, with no download running
        Issue issue = new Issue();
        issue.setId("61");
        Map<String, Object> json = new HashMap<>();
        json.put("id", "src");
        json.put("url", "http://127.0.0.1:1/issue61.zip");
        json.put("version", 1);
        json.put("format", "AVEMAG");
        json.put("type", "CONTENT");
        json.put("kind", "MULTI_PART");
        issue.setSourcesList(Collections.singletonList(new Source(issue, new SourceInfo(SourceInfo.Origin.SOURCES, json, null, "61"))));

        // opened as the viewer's loading callback opens it; the reader would open on a thread of its own
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        boolean[] toldToDownload = {false};
        try {
            CyneZaManager.getInstance().getKioskKitFactory().getDownloadService().openIssue(splash, new IssueKiosk(issue), "src", null, () -> toldToDownload[0] = true);
            for (int i = 0; i < 50 && crashes.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        assertTrue(toldToDownload[0]);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void newVersionIsAskedForAndDownloadedOnYes() throws Exception {
        server = servedZip("/issue7-v2.zip", 2);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/issue7-v2.zip";

        // behind the certificate: the state a passed start leaves, the services registered as the
        // splash's session registers them
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        KioskApplication.create(RuntimeEnvironment.getApplication());
        ((KioskApplication) CyneZaManager.getInstance()).getTaskProvider().initialize(CyneZaManager.getInstance());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        splash.createController();

        // version 1 downloaded, as a download leaves it
        IssueKiosk old = issue(1, url);
        IssuePresenter.saveSourceInfo(app, old, old.getSourceById("src"));
        String path = ZaveDownloadManager.getInstance(app).getFinalDestPath("_7_src");
        File oldPage = new File(path, "old.xml");
        assertTrue(oldPage.getParentFile().mkdirs());
        Files.write(oldPage.toPath(), "<version>1</version>".getBytes(StandardCharsets.UTF_8));
        new ZaveFile(path, "").markAsDownloaded();

        CyneZaManager.getInstance().getKioskKitFactory().getDownloadService().openIssue(splash, issue(2, url), "src", null, null);

        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(StringRes.CONFIRM_DOWNLOAD_MESSAGE), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitTask(app, "_7_src");
        // the system starts the task service that the download asked for
        tasks = Robolectric.buildService(TasksManagerService.class).create();

        File newPage = new File(path, "documentInfo.xml");
        long end = System.currentTimeMillis() + 10000;
        while (!(newPage.exists() && ZaveDownloadManager.getInstance(app).isDownloaded("_7_src", ""))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("<version>2</version>", new String(Files.readAllBytes(newPage.toPath()), StandardCharsets.UTF_8));
        assertFalse(oldPage.exists());
        assertTrue(ZaveDownloadManager.getInstance(app).isDownloaded("_7_src", ""));
    }

    @Test
    public void newVersionIsAskedOnTheHomeScreenThatOpensTheIssue() throws Exception {
        // behind the certificate: the state a passed start and a sign-in leave, the kiosk's services
        // registered by the splash's session; then the splash finishes
        Context app = RuntimeEnvironment.getApplication();
        SignedInState.begin(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        KioskKitController kiosk = PassedStart.kioskStarted(splash::createController);
        splash.finish();

        // version 1 downloaded, as a download leaves it; the kiosk's sync stored version 2 (the
        // preview, which a previewing user reads)
        IssueKiosk old = new IssueKiosk(stored("8", 1, "http://127.0.0.1:1/issue8.zip", "PREVIEW"));
        IssuePresenter.saveSourceInfo(app, old, old.getSourceById("src"));
        String path = ZaveDownloadManager.getInstance(app).getFinalDestPath("_8_src");
        assertTrue(new File(path).mkdirs());
        new ZaveFile(path, "").markAsDownloaded();
        Issue stored = stored("8", 2, "http://127.0.0.1:1/issue8.zip", "PREVIEW");
        Method saveSource = KioskKitController.class.getDeclaredMethod("saveSource", Source.class);
        saveSource.setAccessible(true);
        PassedStart.stored(() -> {
            kiosk.saveIssue(stored, false);
            try {
                saveSource.invoke(kiosk, stored.getSourcesList().iterator().next());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });

        MainActivity home = SignedInState.launch(MainActivity.class);
        new jp.co.valvilio.magazine.model.Issue(new IssueKiosk(stored)).open(home);
        AlertDialog question = null;
        for (int i = 0; i < 20 && question == null; i++) {
            SignedInState.settle();
            question = ShadowAlertDialog.getLatestAlertDialog();
        }

        assertNotNull("no question was shown", question);
        assertEquals(app.getString(R.string.re_download_dialog_message), shadowOf(question).getMessage().toString());
        assertSame(home, ((ContextWrapper) question.getContext()).getBaseContext());
    }
}
