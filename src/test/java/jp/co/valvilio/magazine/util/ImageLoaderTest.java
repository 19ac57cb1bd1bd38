/*
 * Draws a solid red 30x40 PNG in memory and serves it from a loopback HTTP server on a free port.
 * It then checks that ImageLoader puts that image into an ImageView at its full size and in its
 * colour. PassedStart sets up the application and the Picasso provider before the load, and is
 * left after each test.
 */
package jp.co.valvilio.magazine.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import jp.co.valvilio.magazine.PassedStart;

/**
 * A cover goes through ImageLoader's Picasso, which takes its context from the provider that the
 * manifest declares (the platform creates it at process start); the test serves the image itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @After
    public void leave() {
        // Leaving after each test undoes what enter and startProvider set up, so the next test
        // starts from a fresh process state.
        PassedStart.leave();
    }

    @Test
    public void coverIsShownInItsView() throws Exception {
        Application app = PassedStart.enter();
        // The provider's authority is the package name plus the Picasso suffix, and it must be
        // started before loadImageWithPlaceholder so Picasso has a context.
        PassedStart.startProvider(app.getPackageName() + ".com.squareup.picasso");
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which the URL later reads back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cover.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The declared length is exactly png.size(), which matches the bytes writeTo sends
            // below.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView cover = new ImageView(activity);

            ImageLoader.loadImageWithPlaceholder("http://localhost:" + server.getAddress().getPort() + "/cover.png",
                    cover, 30, 40);

            Drawable shown = cover.getDrawable();
            // Polls at most 250 times, which is about 5 seconds of real sleep plus 50 ms of looper
            // time per round, until the placeholder gives way to a BitmapDrawable.
            for (int i = 0; i < 250 && !(shown instanceof BitmapDrawable); i++) {
                // Picasso batches its results on a delay of the (Robolectric) clock
                Thread.sleep(20);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                shown = cover.getDrawable();
            }
            // If the loop ran out without a bitmap, either this cast or getBitmap fails the test.
            Bitmap loaded = ((BitmapDrawable) shown).getBitmap();
            assertEquals(30, loaded.getWidth());
            assertEquals(40, loaded.getHeight());
            // (15, 20) is the centre of the 30x40 image, and eraseColor made every pixel red.
            assertEquals(Color.RED, loaded.getPixel(15, 20));
        } finally {
            // A zero delay stops the server at once, and the finally block makes it run even when
            // an assertion fails.
            server.stop(0);
        }
    }
}
