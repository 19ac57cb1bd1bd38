package com.ralvavan.framework.utils.net.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvavan.utils.web.stream.exception.ZipException;
import com.ralvavan.utils.web.stream.model.HeaderByteReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;

/**
 * Downloads a zip served over HTTP ranges, entry by entry, as the reader's downloads do.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteZipDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private byte[] archive;
    private final List<String> ranges = new ArrayList<>();

    private final byte[] big = new byte[3000];
    private final byte[] text = "Hello, reader!".getBytes(StandardCharsets.UTF_8);

    @Before
    public void serveArchive() throws IOException {
        new Random(7).nextBytes(big);
        archive = zip(new String[]{"pages/", "pages/page1.bin", "notes.txt"}, new byte[][]{null, big, text});
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/book.zip", exchange -> {
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(archive.length));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
            int start = 0;
            int end = archive.length - 1;
            if (m.matches()) {
                start = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Integer.parseInt(m.group(2)));
                }
            }
            byte[] body = java.util.Arrays.copyOfRange(archive, start, end + 1);
            exchange.sendResponseHeaders(m.matches() ? 206 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        File destination = folder.getRoot();
        ShadowStatFs.registerStats(destination, 100000, 100000, 100000);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/book.zip";
    }

    @Test
    public void downloadWritesEveryEntryAndReportsProgress() throws Exception {
        File destination = new File(folder.getRoot(), "issue");
        destination.mkdirs();
        ShadowStatFs.registerStats(destination, 100000, 100000, 100000);
        RemoteZipDownloader downloader = new RemoteZipDownloader(url(), destination.getPath());
        List<ProgressEvent> finished = new ArrayList<>();
        downloader.getFinishEvent().add(event -> {
            finished.add(event);
            return Unit.INSTANCE;
        });

        downloader.download();

        assertTrue(new File(destination, "pages").isDirectory());
        assertArrayEquals(big, Files.readAllBytes(new File(destination, "pages/page1.bin").toPath()));
        assertArrayEquals(text, Files.readAllBytes(new File(destination, "notes.txt").toPath()));
        assertEquals(1, finished.size());
        assertEquals(100.0f, finished.get(0).getPercentProgress(), 0f);
        assertEquals(archive.length, finished.get(0).getTotalBytes());
    }

    @Test
    public void secondDownloadSkipsEntriesAlreadyThere() throws Exception {
        File destination = new File(folder.getRoot(), "again");
        destination.mkdirs();
        ShadowStatFs.registerStats(destination, 100000, 100000, 100000);
        new RemoteZipDownloader(url(), destination.getPath()).download();
        assertTrue(new File(destination, "notes.txt").delete());
        ranges.clear();

        List<ProgressEvent> started = new ArrayList<>();
        RemoteZipDownloader again = new RemoteZipDownloader(url(), destination.getPath());
        again.getStartEvent().add(event -> {
            started.add(event);
            return Unit.INSTANCE;
        });
        again.download();

        assertArrayEquals(text, Files.readAllBytes(new File(destination, "notes.txt").toPath()));
        // the central directory was kept from the first run, and the existing entries were credited
        assertEquals(1, ranges.size());
        assertTrue(started.get(0).getBytesDownloaded() > big.length / 2);
    }

    @Test
    public void entryOutsideTheDestinationIsRefused() throws Exception {
        archive = zip(new String[]{"../evil.txt"}, new byte[][]{text});
        File destination = new File(folder.getRoot(), "safe");
        destination.mkdirs();
        ShadowStatFs.registerStats(destination, 100000, 100000, 100000);
        try {
            new RemoteZipDownloader(url(), destination.getPath()).download();
            fail("an entry leaving the destination must be refused");
        } catch (Exception expected) {
            assertTrue(expected instanceof IOException);
            assertFalse(new File(folder.getRoot(), "evil.txt").exists());
        }
    }

    @Test
    public void fileThatIsNoZipFailsTheDownload() throws Exception {
        archive = "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
        File destination = new File(folder.getRoot(), "page");
        destination.mkdirs();
        Exception[] error = new Exception[1];
        Thread download = new Thread(() -> {
            try {
                new RemoteZipDownloader(url(), destination.getPath()).download();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        download.setDaemon(true);
        download.start();
        download.join(10000);

        assertFalse("the download must end", download.isAlive());
        assertTrue(error[0] instanceof ZipException);
    }

    @Test
    public void missingEndRecordAsksForMoreBytes() throws Exception {
        byte[] head = java.util.Arrays.copyOf(archive, 100);
        try {
            new HeaderByteReader(new ByteArrayInputStream(head), head.length, archive.length)
                    .readEndOfCentralDirectoryRecord();
            fail("no end record in the first bytes");
        } catch (ZipException e) {
            assertEquals(7, e.getCode());
        }
    }

    private static byte[] zip(String[] names, byte[][] contents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                if (contents[i] != null) {
                    zip.write(contents[i]);
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
