/*
 * Serves a small JSON list from a local HttpServer and sends the same CcDictRequest twice through
 * ConnectionManager, recording each answer's flag and result. The first answer arrives with flag 2
 * and the second with flag 1, and their results are equal, while the server counts a single hit,
 * so the second answer did not come from the network. send waits for each answer before returning,
 * so the two requests run one after the other.
 */
package request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CcDictRequestTest {

    @Test
    public void aCachedListIsAnsweredFromTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A one-element array, because a lambda can only capture effectively final locals; it
        // counts the requests that reached the server.
        final int[] served = {0};
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dict", exchange -> {
            served[0]++;
            byte[] body = "{\"result\":{\"status\":\"0\",\"message\":\"\"},\"data\":[\"a\",\"b\"]}".getBytes("UTF-8");
            // The charset in the content type tells the client how to decode the UTF-8 bytes.
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            ConnectionManager manager = ConnectionManager.getInstance(app);
            String url = "http://localhost:" + server.getAddress().getPort() + "/dict";
            List<Integer> flags = new ArrayList<>();
            List<Map<String, Object>> results = new ArrayList<>();

            send(manager, url, flags, results);
            send(manager, url, flags, results);

            // A cache answer never reaches the server, so served stays at 1 while two answers
            // arrive.
            assertEquals(Arrays.asList(2, 1), flags);
            assertEquals(results.get(0), results.get(1));
            assertEquals(1, served[0]);
        } finally {
            // stop(0) shuts the server down without waiting, and runs even when an assertion
            // failed.
            server.stop(0);
        }
    }

    private static void send(ConnectionManager manager, String url, final List<Integer> flags,
                             final List<Map<String, Object>> results) throws InterruptedException {
        // The count of answers before this send; the wait loop ends once the list grows past it.
        final int answers = flags.size();
        CcDictRequest request = new CcDictRequest(Request.Method.GET, url, HashMap::new,
                manager.getTracker(), manager.getDPConnect(),
                (flag, result) -> {
                    flags.add(flag);
                    results.add(result);
                },
                (flag, error) -> flags.add(-1));
        manager.enqueue(request);
        long end = System.currentTimeMillis() + 5000;
        while (flags.size() == answers && System.currentTimeMillis() < end) {
            // Answers are posted to the main looper, which Robolectric runs only when told to, so
            // idling it lets the listeners fire. The short sleep gives the network thread time,
            // and the 5000 ms limit keeps a lost answer from hanging the test.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
