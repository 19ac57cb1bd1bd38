package app.image.loader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A loader started again loads the images that it has not shown yet, e.g. one whose file was
 * missing on the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderStartTest {

    /** Lets the loader's decodes run, then hands their results to the view on the main thread. */
    private static void settle(ImageLoader loader) throws Exception {
        loader.executor.submit(() -> { }).get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is no image decodes to nothing, as on a device
    public void anImageThatFailedLoadsWhenStartedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getCacheDir(), "background.png");
        image.delete();
        ImageView view = new ImageView(context);

        ImageLoader loader = new ImageLoader(context).setImageView(view).queueFile(image.getPath());
        loader.startLoading();
        settle(loader);
        assertNull(view.getDrawable());

        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        loader.startLoading();
        settle(loader);
        assertNotNull(view.getDrawable());
    }
}
