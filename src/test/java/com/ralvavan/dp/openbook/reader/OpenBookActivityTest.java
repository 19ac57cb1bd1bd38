package com.ralvavan.dp.openbook.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.reader.stats.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class OpenBookActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection;
    }

    @Test
    public void opensTheBookPagesThroughItsLocalServer() throws Exception {
        File root = folder.newFolder("book");
        Files.write(new File(root, "start.html").toPath(), "<p>cover</p>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "page2.html").toPath(), "<p>two</p>".getBytes(StandardCharsets.UTF_8));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBookActivity.class)
                .putExtra("root", root.getPath())
                .putExtra("url", "start.html");
        ActivityController<OpenBookActivity> controller = Robolectric.buildActivity(OpenBookActivity.class, intent).setup();
        try {
            WebView webView = controller.get().findViewById(ViewIds.webview);
            String home = shadowOf(webView).getLastLoadedUrl();
            assertTrue(home, home.startsWith("http://127.0.0.1:"));

            HttpURLConnection cover = open(home);
            assertEquals(200, cover.getResponseCode());
            try (InputStream in = cover.getInputStream()) {
                assertEquals("<p>cover</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            assertEquals(200, open(home + "page2.html").getResponseCode());
            assertEquals(404, open(home + "missing.html").getResponseCode());
        } finally {
            controller.destroy();
        }
    }
}
