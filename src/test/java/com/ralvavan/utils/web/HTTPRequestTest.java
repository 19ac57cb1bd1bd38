/*
 * Tests that HTTPRequest encodes POST parameters so that a value with '&', '=', '+' and an
 * accented letter arrives unchanged. A local HttpServer on a free loopback port decodes the form
 * body and records the title value.
 */
package com.ralvavan.utils.web;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HTTPRequestTest {

    /** A POST parameter whose value holds form characters and accents reaches the server as it was. */
    @Test
    public void postValueReachesTheServerWhole() throws Exception {
        StringBuilder received = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/form", exchange -> {
            // The body is split on '&' and then decoded, so an unencoded '&' or '=' would cut the
            // value and an unencoded '+' would decode as a space.
            for (String pair : IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("title=")) {
                    received.append(URLDecoder.decode(pair.substring("title=".length()), "UTF-8"));
                }
            }
            // 2 is the byte length of "ok".
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        server.start();
        try {
            HTTPRequest request = new HTTPRequest("http://localhost:" + server.getAddress().getPort() + "/form",
                    AsyncHTTPRequest.HTTPRequestMethodType.POST, Collections.singletonMap("title", "Art & Café=1+1"));
            request.connect();

            // The asserts follow connect at once, so connect must have read the full response, and
            // by then the handler has run.
            assertEquals("ok", request.getResponseResult());
            assertEquals("Art & Café=1+1", received.toString());
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop(0);
        }
    }
}
