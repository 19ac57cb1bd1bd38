/*
 * Serves a page and a 302 redirect to it from a loopback server, then checks two things:
 * NetworkUtil's header fetch reports HTTP_OK, and a download that follows it reaches the page's
 * text through the redirect.
 */
package jp.co.valvilio.magazine.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    /** The notice banner's header check, then a download of a page that has moved: it brings the page. */
    @Test
    public void downloadAfterTheHeaderCheckFollowsAMove() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/notice.html", exchange -> {
            // 6 is the byte length of "notice".
            exchange.sendResponseHeaders(200, 6);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("notice".getBytes());
            }
        });
        server.createContext("/moved.html", exchange -> {
            exchange.getResponseHeaders().add("Location", "/notice.html");
            // A length of -1 sends no body, and the Location is relative, so the client must
            // resolve it against the same host and port.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        try {
            String site = "http://localhost:" + server.getAddress().getPort();
            assertEquals(NetworkUtil.HttpHeaderResult.StatusCode.HTTP_OK,
                    NetworkUtil.getInstance().fetchHeaders(site + "/notice.html").statusCode);
            // The download runs on the same NetworkUtil instance right after fetchHeaders, and it
            // must still follow the redirect.
            assertEquals("notice", NetworkUtil.getInstance().downloadString(site + "/moved.html"));
        } finally {
            server.stop(0);
        }
    }
}
