/*
 * Checks that OpenBookActivity serves a book folder through a local HTTP server and loads it in
 * its WebView. Helpers write a book folder, open the screen on a folder with a start url, and read
 * a response body. The first test runs a full download: a JDK HttpServer serves a session page, a
 * roster and two entries. ZaveDownloadManager fetches them through TasksManagerService, and the
 * screen is then opened on the folder the download left. The other tests use hand-written folders
 * to check served pages, a 404 and how a tapped link is handled.
 */
package com.ralvavan.dp.openbook.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.DownloadRequest;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import app.reader.stats.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class OpenBookActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The timeouts make a local server that hangs fail the test instead of blocking it.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection;
    }

    /** A book folder as a download leaves it: its start page and a second page. */
    private File book(String name, String start) throws Exception {
        // The TemporaryFolder rule deletes this folder after each test, so folder names only need
        // to differ within one test.
        File root = folder.newFolder(name);
        Files.write(new File(root, "start.html").toPath(), start.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "page2.html").toPath(), "<p>two</p>".getBytes(StandardCharsets.UTF_8));
        return root;
    }

    /** The open book screen on the book in root, at its page url. */
    private static ActivityController<OpenBookActivity> openBook(File root, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBookActivity.class)
                .putExtra("root", root.getPath())
                .putExtra("url", url);
        // setup runs create, start and resume, so the WebView has already been given its start url
        // when this returns.
        return Robolectric.buildActivity(OpenBookActivity.class, intent).setup();
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // The status is checked first, because getInputStream throws for error codes and would
        // hide the actual status.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * An open book downloaded as the task manager runs it: its roster lists the cover by absolute
     * url and a page relative to the book, both are fetched and the screen serves them.
     */
    @Test
    public void downloadedBookIsServedWithItsAbsoluteAndRelativeEntries() throws Exception {
        // Port 0 takes a free port on the loopback address, and the book url is built from the
        // port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String book = "http://127.0.0.1:" + server.getAddress().getPort();
        // The roster lists one book with two entries: the cover by absolute url on this server,
        // and a page by a path relative to the book url.
        String roster = "[{\"id\":\"book-42\",\"group\":\"g\",\"version\":\"1\",\"entries\":["
                + "{\"url\":\"" + book + "/index.html\",\"bytes\":12},{\"url\":\"_d/pages/page2.html\",\"bytes\":10}]}]";
        HashMap<String, String> files = new HashMap<>();
        // The bare book url is requested too and answers with a plain body.
        files.put("/", "session");
        files.put("/_d/roster.json", roster);
        files.put("/index.html", "<p>cover</p>");
        files.put("/_d/pages/page2.html", "<p>two</p>");
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            // Unknown paths get a 404 with length -1, which sends no body; writing the empty array
            // then adds nothing.
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        // a fresh process: no listener that other tests' screens left on the download manager
        java.lang.reflect.Field instance = ZaveDownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ZaveDownloadManager downloads = ZaveDownloadManager.getInstance(app);
        // The download id "_42_book" gives the final folder, and the marker file checked below
        // lies inside it.
        File root = new File(downloads.getFinalDestPath("_42_book"));
        // The parent of the final folder is created before the download starts.
        root.getParentFile().mkdirs();
        File downloaded = new File(root, ZaveFile.DOWNLOADED_FILE_NAME);
        ServiceController<TasksManagerService> tasks = null;
        try {
            // The request uses the same id as the folder computed above, so the download lands in
            // root.
            downloads.getZave(new DownloadRequest.Builder("_42_book", book + "?session=1", ZaveDownloadManager.ZaveType.OPENBOOK)
                    .setTags(new HashMap<>()).build());
            // the system starts the task service that the download asked for
            tasks = Robolectric.buildService(TasksManagerService.class).create();
            // A ten-second deadline bounds the wait if the download never finishes.
            long end = System.currentTimeMillis() + 10000;
            // the marker the download's last task leaves
            while (!downloaded.exists() && System.currentTimeMillis() < end) {
                // Idling each turn lets main-looper callbacks posted by the download tasks run
                // while the test thread waits.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            // The server is stopped and the service destroyed even when the wait throws, so
            // neither outlives the test.
            server.stop(0);
            if (tasks != null) {
                tasks.destroy();
            }
        }
        assertTrue(downloaded.exists());
        // Once the download is finished, no folder with the "_tmp" suffix is left beside the final
        // one.
        assertFalse(new File(root.getPath() + "_tmp").exists());

        ActivityController<OpenBookActivity> controller = openBook(root, "index.html");
        try {
            // The WebView's last loaded url is the address of the screen's local server for this
            // book.
            String home = shadowOf((WebView) controller.get().findViewById(ViewIds.webview)).getLastLoadedUrl();
            assertEquals("<p>cover</p>", read(open(home)));
            // The relative roster entry is served under its own path below the same home url.
            assertEquals("<p>two</p>", read(open(home + "_d/pages/page2.html")));
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void opensTheBookPagesThroughItsLocalServer() throws Exception {
        ActivityController<OpenBookActivity> controller = openBook(book("book", "<p>cover</p>"), "start.html");
        try {
            WebView webView = controller.get().findViewById(ViewIds.webview);
            String home = shadowOf(webView).getLastLoadedUrl();
            // The url itself is the failure message, so a wrong address shows in the report.
            assertTrue(home, home.startsWith("http://127.0.0.1:"));

            HttpURLConnection cover = open(home);
            assertEquals(200, cover.getResponseCode());
            try (InputStream in = cover.getInputStream()) {
                assertEquals("<p>cover</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            assertEquals(200, open(home + "page2.html").getResponseCode());
            // A file missing from the book folder is answered with 404.
            assertEquals(404, open(home + "missing.html").getResponseCode());
        } finally {
            controller.destroy();
        }
    }

    /** A tapped link to another page of the book loads in the reader, not in an outside browser. */
    @Test
    public void aLinkToAnotherPageOfTheBookStaysInTheReader() throws Exception {
        ActivityController<OpenBookActivity> controller = openBook(book("linked", "<a href=\"page2.html\">two</a>"), "start.html");
        try {
            WebView webView = controller.get().findViewById(ViewIds.webview);
            String home = shadowOf(webView).getLastLoadedUrl();
            // the web view asks its client before it follows the tapped link
            assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, home + "page2.html"));
            // No other activity, such as a browser, is started for the link.
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        } finally {
            controller.destroy();
        }
    }
}
