package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A picture taken by the camera is saved within the largest size, scaled down as a whole.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraViewTest.CameraWithSensor.class)
public class CameraViewTest {

    /** A camera whose sensor hands over the JPEG that the test made. */
    @Implements(Camera.class)
    public static class CameraWithSensor extends ShadowCamera {
        static byte[] jpeg;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void largePictureIsScaledDownNotCropped() throws IOException {
        // 2100 x 1400, blue with a red band along the right edge
        Bitmap sensor = Bitmap.createBitmap(2100, 1400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sensor);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(1900, 0, 2100, 1400, red);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        sensor.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        CameraWithSensor.jpeg = bytes.toByteArray();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView cameraView = new CameraView(activity);
        activity.setContentView(cameraView);
        cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 320, 470);
        String path = new File(folder.getRoot(), "picture.jpg").getPath();
        Bitmap[] taken = new Bitmap[1];
        cameraView.takePicture(path, new CameraView.OnCameraViewListener() {
            @Override
            public void onPictureTaken(String pFilePath) {
            }

            @Override
            public void onPictureTaken(String pFilePath, Bitmap pPictureBitmap) {
                taken[0] = pPictureBitmap;
            }

            @Override
            public void onVideoRecorded(String pVideoUri) {
            }
        });

        assertNotNull("the picture was taken", taken[0]);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        byte[] file = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.decodeByteArray(file, 0, file.length, saved);
        assertEquals(CameraView.MAX_IMAGE_SIZE, saved.outWidth);
        assertEquals(1365, saved.outHeight);
        // the right edge of the scene is still in the picture
        int edge = taken[0].getPixel(taken[0].getWidth() - 2, taken[0].getHeight() / 2);
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 200 && Color.blue(edge) < 60);
    }
}
