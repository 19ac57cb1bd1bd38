/*
 * Tests ZaveStreamManager.isStreamable against a local HttpServer that serves the same four-byte
 * body at two paths. One path answers Accept-Ranges: none, the other Accept-Ranges: bytes, and
 * only the second must count as streamable. The server starts on a free port before each test and
 * stops after it.
 */
package com.ralvavan.utils.web.stream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * An issue is streamed by ranges only from a server that says it serves byte ranges.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaveStreamManagerTest {

    private HttpServer server;

    @Before
    public void serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        for (String ranges : new String[]{"none", "bytes"}) {
            server.createContext("/" + ranges + "/issue.zave", exchange -> {
                byte[] body = "zave".getBytes();
                // Each context sends the header value it was created for, which is also its path
                // segment.
                exchange.getResponseHeaders().add("Accept-Ranges", ranges);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void serverRefusingRangesIsNotStreamable() {
        String base = "http://localhost:" + server.getAddress().getPort();

        assertFalse(ZaveStreamManager.isStreamable(base + "/none/issue.zave"));
        assertTrue(ZaveStreamManager.isStreamable(base + "/bytes/issue.zave"));
    }
}
