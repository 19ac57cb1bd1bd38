/*
 * Runs CameraCaptureActivity under Robolectric, started with two ratio extras. setUp fills the
 * pixel cache and builds a new activity for each test. The first test goes from camera to clipping
 * view with a taken picture, then back to the camera. The second installs the BusyCamera shadow,
 * registers one back camera and brings up the preview surface, then touches the take-picture
 * button. It expects the activity to stay on the camera and not finish.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import jp.co.valvilio.magazine.OnServer;

import view.utils.Pixels;

/**
 * The draw element's camera capture: a taken picture goes to the clipping view, and back from there
 * returns to the camera instead of leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureActivityTest {

    /** A camera that another app holds: opening it fails. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * While this shadow is active, Camera.open is replaced, and every call throws the error
         * seen when the camera service refuses a connection.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * Both fields are set again in setUp before each test, so no test sees another test's
     * activity.
     */
    private ActivityController<CameraCaptureActivity> controller;
    private CameraCaptureActivity activity;

    @Before
    public void setUp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The app sets up the pixel cache when it starts; the clipping view sizes itself through it.
        Pixels.initCache(host.getResources().getDisplayMetrics());
        // The extra keys and values are those the activity reads when it is created.
        Intent intent = new Intent(host, CameraCaptureActivity.class)
                .putExtra("LayoutElementVRatio", 0.5f)
                .putExtra("LayoutElementHRatio", 2f);
        controller = Robolectric.buildActivity(CameraCaptureActivity.class, intent).setup();
        activity = controller.get();
    }

    @Test
    public void pictureShowsClippingAndBackReturnsToCamera() {
        assertTrue(activity.isCameraShowing());

        // Passing a path and a 40 by 30 bitmap to onPictureTaken switches the screen from the
        // camera to the clipping view.
        activity.onPictureTaken("/tmp/picture.jpg", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertFalse(activity.isCameraShowing());

        activity.onBackPressed();
        assertTrue(activity.isCameraShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraLeavesTheScreenOpen() {
        // Registers one back-facing camera at id 0, so the capture view finds a camera; opening it
        // then fails through BusyCamera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The capture view is reached by position: it is the first child of the switcher, which is
        // the first child of the content view.
        ViewGroup switcher = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        CameraCaptureView capture = (CameraCaptureView) switcher.getChildAt(0);
        // the preview's surface comes up, as the platform reports it
        capture.cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 320, 240);
        // The button needs a laid-out, non-zero size before OnServer.touch can hit it.
        assertTrue(capture.takePictureButton.getWidth() > 0 && capture.takePictureButton.getHeight() > 0);
        OnServer.touch(activity, capture.takePictureButton);

        assertTrue(activity.isCameraShowing());
        assertFalse(activity.isFinishing());
    }
}
