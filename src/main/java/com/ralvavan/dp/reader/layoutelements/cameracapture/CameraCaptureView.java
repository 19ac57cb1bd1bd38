/*
 * Builds a full-screen camera preview with a side strip of three buttons (gallery, switch camera,
 * take picture) and keeps those buttons upright as the device turns. The constructor runs init in
 * a fixed order: create the views, then the layout params, then the listeners, then add the views.
 * The layout params depend on the gallery button id set in initViews, so that order matters. An
 * OrientationEventListener turns raw device angles into a preview rotation stored in
 * currentRotation. It then animates each button from that angle to a display angle. The camera
 * surface callbacks enable and disable that listener and size the preview to what CameraView
 * reports for the surface.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import view.utils.Pixels;
import view.utils.ViewUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.CameraView;

import app.reader.stats.ColorRes;
import app.reader.stats.ResourceIds;
import app.reader.stats.ViewIds;

@SuppressLint("NewApi")
public class CameraCaptureView extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    /**
     * Last preview rotation in degrees (0, 90, -90, 180 or -180). It decides whether a new
     * orientation event matters, and it is the start angle of the next button animation.
     */
    protected int currentRotation;
    /**
     * Offset added to sensor angles: 0 when the display's natural orientation is landscape and 90
     * when it is portrait. It is set once in initOrientationListener.
     */
    protected int sensorRotation;
    /**
     * Set by the one-shot layout listeners so the next orientation event re-runs the button
     * rotation even when the angle bucket has not changed.
     */
    protected boolean needsRelayout;

    protected FrameLayout.LayoutParams cameraLayoutParams, controlsLayoutParams;
    protected RelativeLayout.LayoutParams switchCameraParams, takePictureParams, galleryParams;

    protected String capturePath;
    protected CameraView cameraView;
    protected RelativeLayout controlsLayout;
    protected Button switchCameraButton, galleryButton, takePictureButton;

    protected OrientationEventListener orientationListener;
    protected CameraView.OnCameraViewListener cameraViewListener;

    /**
     * Everything is built in the constructor, so getContext must be an Activity here for the
     * orientation setup and later for the gallery button.
     */
    public CameraCaptureView(Context context) {
        super(context);
        init();
    }

    /**
     * Each button gets its own listener instance, so the first layout of each of the three buttons
     * triggers one forced rotation pass.
     */
    private void addLayoutListeners()
    {
        switchCameraButton.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());
        galleryButton.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());
        takePictureButton.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());
    }

    public void addViews() {
        controlsLayout.addView(switchCameraButton, switchCameraParams);
        controlsLayout.addView(galleryButton, galleryParams);
        controlsLayout.addView(takePictureButton, takePictureParams);

        // The camera view is added before the controls so the controls strip draws on top of the
        // preview.
        addView(cameraView, cameraLayoutParams);
        addView(controlsLayout, controlsLayoutParams);
    }

    /**
     * Maps a device angle to the angle the buttons animate to. It picks between equivalent angles
     * by the sign of currentRotation so the animation takes the short way round. Example: with
     * currentRotation 180, an angle of 90 gives 270, a 90-degree turn, rather than -90, a
     * 270-degree turn. An angle of exactly 315 matches no range and, being non-negative, returns
     * currentRotation unchanged.
     */
    public int computeDisplayRotation(int currentOrientation) {
        if (currentOrientation < 45 && currentOrientation >= 0 || (currentOrientation > 315 && currentOrientation < 361)) {
            return 0;
        } else if (currentOrientation >= 45 && currentOrientation < 135) {
            return (currentRotation <= 0) ?  -90 : 270;
        } else if (currentOrientation >= 135 && currentOrientation < 225) {
            return (currentRotation > 0) ? 180 : -180;
        } else if (currentOrientation >= 225 && currentOrientation < 315) {
            return (currentRotation >= 0) ? 90 : -270;
        } else {
            if (currentOrientation < 0)
                return 0;

            return currentRotation;
        }
    }

    /**
     * Like computeDisplayRotation but fixes the 45-135 and 225-315 buckets at -90 and 90. Its
     * result is what gets stored in currentRotation. Example: angle 190 gives 180 when
     * currentRotation is positive and -180 otherwise.
     */
    public int computePreviewRotation(int currentOrientation) {
        if (currentOrientation < 45 && currentOrientation >= 0 || (currentOrientation > 315 && currentOrientation < 361)) {
            return 0;
        } else if (currentOrientation >= 45 && currentOrientation < 135) { // 90
            return -90;
        } else if (currentOrientation >= 135 && currentOrientation < 225) {
            return (currentRotation > 0) ? 180 : -180;
        } else if (currentOrientation >= 225 && currentOrientation < 315) {
            return 90;
        } else {
            if (currentOrientation < 0)
                return 0;

            return currentRotation;
        }
    }

    public void initViews() {
        cameraView = new CameraView(getContext());
        controlsLayout = new RelativeLayout(getContext());

        switchCameraButton = new Button(getContext());
        takePictureButton = new Button(getContext());
        galleryButton = new Button(getContext());

        // Each button darkens with a gray SRC_ATOP filter through the touch listener from
        // ButtonUtils.
        switchCameraButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        takePictureButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        galleryButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        addLayoutListeners();

        int margin = Pixels.toPixels(5);

        // The id must be set here because initLayoutParams anchors the switch button BELOW this id
        // on large screens.
        galleryButton.setId(ViewIds.galleryButton);
        controlsLayout.setBackgroundColor(getResources().getColor(ColorRes.controlsBackground));
        controlsLayout.setPadding(margin, margin, margin, margin);

        ViewUtils.applyBackground(switchCameraButton, getResources().getDrawable(ResourceIds.switchCamera));
        ViewUtils.applyBackground(takePictureButton, getResources().getDrawable(ResourceIds.takePicture));
        ViewUtils.applyBackground(galleryButton, getResources().getDrawable(ResourceIds.gallery));

        // With one camera or none, the switch button is tinted gray and its touch listener is
        // replaced by one built from two gray filters. Its click listener is still attached later
        // in setListeners.
        if(Camera.getNumberOfCameras() <= 1) {
            switchCameraButton.getBackground().setColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP);
            switchCameraButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP), new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        }
    }

    public void initLayoutParams() {
        cameraLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The controls strip spans the full height, wraps its width and is pinned to the top right
        // over the preview.
        controlsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        controlsLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        switchCameraParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        galleryParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        takePictureParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Both branches put the gallery button at top center. Only the switch button differs:
        // directly under the gallery button on large and extra-large screens, at the bottom
        // elsewhere.
        if(isLargeScreen(getContext())) {
            galleryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            galleryParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            switchCameraParams.addRule(RelativeLayout.BELOW, galleryButton.getId());
            switchCameraParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        else {
            galleryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            galleryParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            switchCameraParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            switchCameraParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        // Take picture sits in the middle of the strip in both layouts.
        takePictureParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    public void setListeners() {
        cameraView.setSurfaceTextureListener(this);

        switchCameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);

        // This must run after the buttons exist, since the listener's callback rotates them.
        initOrientationListener();
    }

    public void initOrientationListener() {
        int cameraWidth = DeviceUtils.getDisplaySize(getContext()).x;
        int cameraHeight = DeviceUtils.getDisplaySize(getContext()).y;
        int currentDeviceRotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // getRotation returns 0 or 2 for the upright and upside-down display rotations. A
        // wider-than-tall display in those, or a taller-than-wide display at 1 or 3, means the
        // natural orientation is landscape and no offset is needed. Example: a 1920x1080 display
        // at rotation 0 gives sensorRotation 0, and a 1080x1920 display at rotation 0 gives 90.
        if((cameraWidth > cameraHeight && (currentDeviceRotation % 2) == 0) || (cameraWidth < cameraHeight && (currentDeviceRotation % 2) != 0)) {
            sensorRotation = 0;
        }
        else {
            sensorRotation = 90;
        }

        if(((Activity)getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || ((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
        {
            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Values at or below zero are skipped, which covers
                    // OrientationEventListener.ORIENTATION_UNKNOWN (-1) and also an exact 0.
                    if (orientation > 0) {
                        // Example: a raw 100 with sensorRotation 90 gives 190, which lands in the
                        // 135-225 bucket.
                        int deviceAngle = (orientation + sensorRotation) % 360;
                        // Work happens only when the preview bucket changes or a layout listener
                        // has asked for a pass. The flag is cleared first so a forced pass runs
                        // once.
                        if (currentRotation != computePreviewRotation(deviceAngle) || needsRelayout) {
                            needsRelayout = false;
                            // All three animations start from the old currentRotation, so
                            // currentRotation is overwritten only after they have been started.
                            rotateView(switchCameraButton, currentRotation, computeDisplayRotation(deviceAngle), 300);
                            rotateView(galleryButton, currentRotation, computeDisplayRotation(deviceAngle), 300);
                            rotateView(takePictureButton, currentRotation, computeDisplayRotation(deviceAngle), 300);
                            currentRotation = computePreviewRotation(deviceAngle);

                            requestLayout();
                            invalidate();
                        }
                    }
                }
            };
            // Enabled here and again when the surface becomes available, and disabled when the
            // surface is destroyed.
            orientationListener.enable();
        }
    }

    public void init() {
        initViews();
        initLayoutParams();
        setListeners();

        addViews();
    }

    public boolean isLargeScreen(Context context) {
        // 4 is the value of Configuration.SCREENLAYOUT_SIZE_XLARGE, so extra-large and large
        // screens are treated alike.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_LARGE);

        return (xlarge || large);
    }

    public void rotateView(final View v, final int currValue, int newValue, int duration)
    {
        // Views that are detached or not shown are left unrotated by this call.
        if(v.getParent() == null || !v.isShown())
            return;

        // The pivot is the view's center, which needs a measured size. The one-shot layout
        // listeners run a pass once sizes exist.
        int x = v.getWidth()/ 2;
        int y = v.getHeight()/ 2;

        RotateAnimation r = new RotateAnimation(currValue, newValue, x, y);
        r.setDuration(duration);
        // setFillAfter keeps the button at the end angle after the animation finishes, because
        // RotateAnimation does not change the view's own rotation property.
        r.setFillAfter(true);
        r.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                CameraCaptureView.this.requestLayout();
                CameraCaptureView.this.invalidate();
            }
        });
        v.startAnimation(r);
    }

    @Override
    public void onClick(View v) {
        if(switchCameraButton == v) {
            cameraView.switchBetweenCamera();
        }
        else if(galleryButton == v) {
            // The picked image comes back to the hosting Activity's onActivityResult under request
            // code 801, not to this view.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) getContext()).startActivityForResult(intent, 801);
        }
        else if(takePictureButton == v) {
            // Uses whatever setCapturePath and setOnCameraViewListener stored; both are null if
            // never called.
            cameraView.takePicture(capturePath, cameraViewListener, true);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Orientation tracking stays on while the preview surface exists, and
        // onSurfaceTextureDestroyed turns it off.
        orientationListener.enable();

        // The preview is resized to the size CameraView computes for the surface dimensions and
        // current camera type, then centered in this frame.
        Point perfectSize = cameraView.getPerfectSizeLayout(new Point(width, height), cameraView.getCameraType(), true);

        cameraLayoutParams.width = perfectSize.x;
        cameraLayoutParams.height = perfectSize.y;
        cameraLayoutParams.gravity = Gravity.CENTER;

        requestLayout();
        invalidate();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        orientationListener.disable();

        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // callback.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    public void setCapturePath(String path) {
        capturePath = path;
    }

    public void setOnCameraViewListener(CameraView.OnCameraViewListener cameraViewListener) {
        this.cameraViewListener = cameraViewListener;
    }

    /**
     * One-shot listener: the handled flag lets only the first global layout of its button act.
     * Later layouts do nothing, though the listener stays registered.
     */
    public ViewTreeObserver.OnGlobalLayoutListener createLayoutListener()
    {
        return  new ViewTreeObserver.OnGlobalLayoutListener() {

            boolean handled = false;


            @Override
            public void onGlobalLayout() {

                if(!handled)
                {
                    handled = true;
                    needsRelayout = true;
                    // Feeds currentRotation back in as a raw angle. Since onOrientationChanged
                    // skips values at or below zero, this forced pass acts only when
                    // currentRotation is positive.
                    orientationListener.onOrientationChanged(currentRotation);
                }


            }
        };
    }

}
