/*
 * Shows one image inside a publication layout as a FrameLayout. The constructor's display mode
 * decides which single image child view is built, and getImageView returns that view. loadElement
 * first tries a camera screenshot stored per orientation in LayoutElementStateStore and otherwise
 * falls back to the description's file source. Decoding runs off the main thread through
 * decodeBitmap, which checks the shared BitmapCache under an MD5 of prefix plus path, and
 * BitmapApplier applies the bitmap through SafeHandler. When the cache evicts an entry or a
 * screenshot is replaced, needsReload is set, and resetState later reloads through ImageLoadTask.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import view.utils.Pixels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStateStore;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.events.ListenerDispatch1;
import app.events.DispatchListenersManager;

import org.apache.commons.io.IOUtils;

import actions.OrientationRatioAction;

import app.reader.persistence.EntriesPersistor;

/**
 * This class is used to display an image in the digital publication.
 */
public class LEImage extends LayoutElement<LEImageDescription> implements OnEntryRemovedListener, CameraCaptureListener {

    /**
     * Only the constructor assigns the mode. It fixes which child view createCaptionView builds
     * and which one getImageView returns, and Background falls through to a plain ImageView.
     */
    public enum DisplayMode {
        KenBurns, // normal mode with KenBurns effect
        PanZoom, // image with gesture based pan & zoom
        Background, // static image in background mode
        PanCannotZoom //gesture based pan without zoom
    }

    /**
     * Static, so every instance's ImageLoadTask reload goes through this one executor.
     */
    private static SingleThreadExecutor loaderExecutor = new SingleThreadExecutor();
    private DisplayMode displayMode;
    protected boolean autoStart;
    protected boolean animationEnabled;
    /**
     * Set when a bitmap reaches the view, early in loadElement for KenBurns, or by setFactorScale.
     * destroyElement clears it, and BackgroundLoadTask discards its result if it was cleared
     * meanwhile.
     */
    protected boolean contentLoaded;
    /**
     * True between onResume and onPause; BitmapApplier starts the KenBurns animation only while
     * this is set.
     */
    protected boolean attached;
    /**
     * When set, loadElement skips decoding and setBitmapOnView ignores unforced bitmaps; loading
     * is then driven by setFactorScale.
     */
    protected boolean loadAfterScale;

    /**
     * Guards applyHighlight and clearHighlight so each adds or removes the color filter once per
     * state change.
     */
    protected boolean highlighted;
    /**
     * Changes resolveFileSource's directory handling and stops loadElement from blanking an
     * image-disabled element.
     */
    protected boolean bestQualityKept;
    protected boolean shadowEnabled;
    /**
     * Lets applyScreenshotIfNeeded evict the cached screenshot once per capture; onCaptureResult
     * resets it so a new capture gets evicted again.
     */
    protected boolean screenshotApplied;
    private LEImageTouchListener eventWellListener;
    /**
     * Static and filled once by the first loadElement, then shared by every instance as a fallback
     * in getMaxDecodeSize.
     */
    protected static Point displaySize;

    private KenBurnsImageView kenBurnsView;
    private PanZoomImageViewEventWell panZoomView;
    private PanNoZoomImageViewEventWell panNoZoomView;
    private ImageView imageView;
    private TextView captionView;
    /**
     * destroyElement removes this key from the bitmap cache when the cache is near its limit.
     */
    protected String cacheKey = "";
    /**
     * Prepended to a path before MD5 hashing, so the same file under different prefixes gets
     * separate cache entries.
     */
    protected String cachePrefix;
    /**
     * Path the loaders decode: a screenshot path set by loadScreenshot, or the file source path
     * set by loadElement. Loaders read it when they run, not when they are queued.
     */
    protected String imagePath;
    /**
     * Set by invalidateCache and by cache eviction; resetState acts on it and ImageLoadTask clears
     * it.
     */
    protected boolean needsReload = false;
    /**
     * Holds the last result of decodeBitmap whose options had inSampleSize above 1, including
     * cache hits.
     */
    protected Bitmap lastSampledBitmap = null;
    /**
     * Non-null while a reload is queued or running, which stops resetState from starting a second
     * one.
     */
    private ImageLoadTask loadTask = null;
    /**
     * Lets onEntryRemoved hand view updates to a handler when the cache calls it off the main
     * thread.
     */
    private Handler handler = SafeHandler.getInstance().createHandler();

    public LEImage(Context context) {
        // Defaults to the KenBurns display mode.
        this(context, DisplayMode.KenBurns);
    }

    /**
     * displayMode must be assigned before createCaptionView, because that call also builds the
     * mode-specific image view. setWillNotDraw(false) lets this ViewGroup draw, so the invalidate
     * calls after highlighting have an effect.
     */
    public LEImage(Context context, DisplayMode displayMode) {
        super(context);
        this.displayMode = displayMode;
        autoStart = true;
        animationEnabled = true;
        contentLoaded = false;
        attached = false;
        loadAfterScale = false;
        highlighted = false;
        bestQualityKept = false;
        eventWellListener = new LEImageTouchListener(this);
        setWillNotDraw(false);
        createCaptionView();
    }

    /**
     * Defaults to 2048. Only when KenBurns is off and the relative content rect is exactly full
     * frame is the size taken from the layout. Example: a 1200x1920 layout gives max 1920, and
     * min(2048, 1920) = 1920. A 0x0 layout with a 1080x2340 display gives 2340, capped to 2048. If
     * both are unknown the result stays 0.
     */
    private int getMaxDecodeSize() {
        int size = 2048;
        if (description != null) {
            if (description.getKenBurnsDescription() == null && description.getRelContentRectF() != null) {
                //The kenburns is disabled and the relative content rect is
                //full frame (0,0 -> 1,1). So we can use the screen size in order
                //to compute the max size:
                if (description.getRelContentRectF() != null && description.getRelContentRectF().equals(new RectF(0, 0, 1, 1))) {
                    Constants.Size mScreeSize = layoutRect.size;
                    size = (int) Math.max(mScreeSize.width, mScreeSize.height);
                    // If the screen size is unknown (zero or less), fall back to the display size
                    // cached by loadElement, which stays null until loadElement has run.
                    if (size <= 0 && displaySize != null) {
                        size = Math.max(displaySize.x, displaySize.y);
                    }
                    // The 2048 cap applies only to a positive size; a non-positive size is
                    // returned unchanged.
                    size = size > 0 ? Math.min(2048, size) : size;
                }
            }
        }
        return size;
    }

    /**
     * Creates an empty file at the path if none exists. An IOException from createNewFile is
     * swallowed, so the returned File may still not exist.
     */
    private File ensureFile(String screenshotPath) {
        File f = new File(screenshotPath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            }
            catch (IOException ignored) {
            }
        }
        return f;
    }

    /**
     * Builds one target path per orientation as directory/LEDraw/<id><ratio>.jpg; for example, id
     * "img3" with ratio 0.75 gives "img30.75.jpg". Both paths are stored under the keys that
     * applyScreenshotIfNeeded reads, so the captured images replace this element's image
     * afterwards. The extras pass both ratios and both paths to CameraCaptureActivity.
     */
    private Intent createCameraIntent(float orientationRatioPortrait, float orientationRatioLandscape) {

        EntriesPersistor currentInstance = EntriesPersistor.getInstance();
        String portraitPath = currentInstance.getDirectory() + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getId() + orientationRatioPortrait + ".jpg";
        String landscapePath = currentInstance.getDirectory() + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getId() + orientationRatioLandscape + ".jpg";
        ensureFile(portraitPath);
        ensureFile(landscapePath);
        LayoutElementStateStore.getInstance().setLayoutElementValue(description.getId(), "vertical_screenshot_path", portraitPath);
        LayoutElementStateStore.getInstance().setLayoutElementValue(description.getId(), "horizontal_screenshot_path", landscapePath);

        Intent cameraIntent = new Intent(getContext(), CameraCaptureActivity.class);
        cameraIntent.putExtra("LayoutElementVRatio", orientationRatioPortrait);
        cameraIntent.putExtra("LayoutElementHRatio", orientationRatioLandscape);
        cameraIntent.putExtra("VerticalLayoutElementImagePath", portraitPath);
        cameraIntent.putExtra("horizontalLayoutElementImagePath", landscapePath);
        return cameraIntent;
    }

    /**
     * Only BitmapDrawable is measured; any other drawable, or none, counts as 0 bytes.
     */
    private long getDrawableBytes(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            return BitmapUtils.getAllocationByteCount(((BitmapDrawable) drawable).getBitmap());
        }
        return 0;
    }


    @Override
    public void onStart() {
        // Runs after the superclass start so a screenshot captured while the element was away is
        // picked up.
        super.onStart();
        applyScreenshotIfNeeded();
    }

    /**
     * Sums bitmap bytes from the plain and KenBurns views only; the pan views' drawables are not
     * included.
     */
    protected long getMemorySize() {
        long mem = 0;
        if (imageView != null) {
            mem += getDrawableBytes(imageView.getDrawable());
        }
        if (kenBurnsView != null) {
            mem += getDrawableBytes(kenBurnsView.getDrawable());
        }
        return mem;
    }

    /**
     * Looks in the shared cache first, using the same MD5 key as invalidateCache and passing this
     * element, which implements OnEntryRemovedListener. Only on a miss or a recycled bitmap does
     * it decode from disk, capped by maxBitmapSize.
     */
    protected Bitmap decodeBitmap(String absoluteFilePath, boolean retry, int maxBitmapSize, BitmapFactory.Options decodeOptions) {
        Bitmap res;
        BitmapCache cache = BitmapCache.getInstance(getContext());
        String currentCacheKey = MD5.getHashString(cachePrefix != null ? (cachePrefix + absoluteFilePath) : absoluteFilePath);
        res = cache.get(currentCacheKey, this);
        if (res == null || res.isRecycled()) {
            try {

                // In crypted mode the file is read as a stream: through the factory for encrypted
                // descriptions, or as a plain FileInputStream otherwise. The stream is closed
                // quietly in finally. This branch applies no shadow.
                if (InputStreamFactory.getInstance().isZaveCrypted()) {
                    InputStream is = null;
                    try {
                        if (description.isEncrypted()) {
                            is = InputStreamFactory.getInstance().createInputStream(absoluteFilePath);
                        }
                        else {
                            is = new FileInputStream(absoluteFilePath);
                        }
                        res = BitmapUtils.getOptimizedBitmap(absoluteFilePath, is, maxBitmapSize, decodeOptions);
                    } finally {
                        IOUtils.closeQuietly(is);
                    }
                }
                else if (shadowEnabled) {
                    // Pads the decoded image with a black shadow 10 px on every side.
                    res = BitmapUtils.addAllAroundShadow(BitmapUtils.getOptimizedBitmap(absoluteFilePath, maxBitmapSize, decodeOptions), new
                            Rect(10, 10, 10, 10), Color.BLACK);
                }
                else {
                    res = BitmapUtils.getOptimizedBitmap(absoluteFilePath, maxBitmapSize, decodeOptions);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                cache.clear();
                if (retry) {
                    //One more try
                    res = decodeBitmap(absoluteFilePath, false, 512, decodeOptions);
                }
            }
        }

        // Checked after the cache lookup too, so a cached bitmap requested with sampling is also
        // recorded here.
        if (decodeOptions.inSampleSize > 1) {
            lastSampledBitmap = res;
        }
        return res;
    }

    @Override
    public void onCaptureResult(final OrientationRatioAction action) {
        if (action.getType() == AveActionDescription.TYPE_CAMERACAPTURE) {
            Dexter.withActivity((Activity) getContext()).withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(new BaseMultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) { if(report.areAllPermissionsGranted()) {
                    Intent intent = createCameraIntent(action.getOrientationRatio(1), action.getOrientationRatio(2));
                    getContext().startActivity(intent);
                    screenshotApplied = false;
                }}}).check();
        }
    }

    protected void createImageView() {
        imageView = new ImageView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Index 0 keeps the image below the caption view, which is added last.
        addView(imageView, 0);
    }

    @Override
    public void resetState() {
        // Starts a reload only if an eviction or screenshot change flagged one and no
        // ImageLoadTask is pending; the screenshot check below runs either way.
        if(needsReload && loadTask == null){
            setLoadContentState(LoadState.Loading);
            loadTask = new ImageLoadTask(imagePath);
            loadTask.executeOnExecutor(loaderExecutor);
        }

        applyScreenshotIfNeeded();
    }

    protected void createPanNoZoomView() {
        panNoZoomView = new PanNoZoomImageViewEventWell(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        panNoZoomView.setLayoutParams(lp);
        panNoZoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Index 0 puts this view under the caption; BitmapApplier rebuilds it this way for every
        // bitmap.
        addView(panNoZoomView, 0);
    }

    protected void createPanZoomView() {
        panZoomView = new PanZoomImageViewEventWell(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        panZoomView.setLayoutParams(lp);
        panZoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(panZoomView, 0);
    }

    protected void createKenBurnsView() {
        kenBurnsView = new KenBurnsImageView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        kenBurnsView.setLayoutParams(lp);
        kenBurnsView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A tap opens ACTION_VIEW on the caption parsed as a URI, or on the file path when there
        // is no caption.
        kenBurnsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (description != null) {
                    Uri uri;
                    uri = Uri.parse(description.getCaption() != null ? description.getCaption() : description.getFileSource().getAbsoluteFilePath());
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        v.getContext().startActivity(intent);
                    }
                    else {
                        Toast.makeText(v.getContext(), "Link is not valid format", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Index 0 keeps the KenBurns view below the caption added later.
        addView(kenBurnsView, 0);
    }

    @Override
    public void onPause() {
        // Stops a running KenBurns animation while paused; onResume may restart it.
        if (isKenBurnsActive()) {
            if (kenBurnsView.isAnimationRunning()) {
                kenBurnsView.stopAnimationWithCurrent();
            }
        }

        // Cancel does not null loadTask, so resetState starts no new reload while the reference
        // remains.
        if (loadTask != null) {
            loadTask.cancel();
        }

        attached = false;
    }

    /**
     * Chooses the file to show. With bestQualityKept, a pan-zoom description whose source is an
     * existing directory is replaced by directory plus file name, but only if that is a regular
     * file; otherwise the description's own source is kept. Without bestQualityKept the
     * description's source is used directly.
     */
    public FileSource resolveFileSource() {
        FileSource fileSource = null;
        if (bestQualityKept) {
            fileSource = description.getFileSource();
            if (fileSource == null) {
                fileSource = description.getFileSource();
            }
            else {
                File fileSourceFile = new File(fileSource.getAbsoluteFilePath());
                if (description.isPanZoom() && fileSourceFile.exists() && !fileSourceFile.isFile()) {
                    //If the path is a directory
                    FileSource newFileSource = new FileSource();
                    newFileSource.setAbsoluteFilePath(description.getFileSource().getAbsoluteFilePath() + File.separator + description.getFileName());
                    File newFileSourceFile = new File(newFileSource.getAbsoluteFilePath());
                    if (newFileSourceFile.exists() && newFileSourceFile.isFile()) {
                        fileSource = newFileSource;
                    }
                    else {
                        fileSource = description.getFileSource();
                    }
                }
            }
        }
        else {
            fileSource = description.getFileSource();
            if (fileSource == null) {
                fileSource = description.getFileSource();
            }
        }
        // Last resort, with or without best quality kept (an image given by fileName= has no file
        // source): build a file source from the description's file path, used only if that file
        // exists on disk.
        if (fileSource == null && description.getFileName() != null) {
            File file = new File(description.getFilePath());
            if (file.exists()) {
                fileSource = new FileSource();
                fileSource.setRelativePath(file.getName());
                fileSource.setAbsoluteFilePath(file.getParent() + File.separator + file.getName());
                fileSource.setType(Constants.FileSourceType.File);
            }
        }

        return fileSource;
    }

    @Override
    public void loadElement() {

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Display size is cached once per process and shared through the static field.
        if (displaySize == null) {
            displaySize = new Point();
            windowManager.getDefaultDisplay().getSize(displaySize);
        }

        // KenBurns settings are applied before any decode, so BitmapApplier finds them ready when
        // it initialises frames.
        applyKenBurnsSettings(description.getKenBurnsDescription());

        // A hidden element is decoded at a lower quality
        final boolean isHidden = !getDPVisibility();
        updateCaption();
        FileSource fileSource = null;

        // imagePath is reset first, because loadScreenshot may set it to a screenshot path.
        imagePath = "";
        // A screenshot for the current orientation takes priority and, if applied, skips the file
        // source entirely.
        boolean isScreenshotApplied = applyScreenshotIfNeeded();
        // An image-disabled element is blanked, unless best quality is kept, the mode is
        // PanCannotZoom, or a screenshot was shown.
        if ((description.isImageDisabled() && !bestQualityKept && displayMode != DisplayMode.PanCannotZoom) && !isScreenshotApplied) {
            setBackgroundColor(Color.TRANSPARENT);
            getImageView().setImageBitmap(null);
        }
        else {
            if (!isScreenshotApplied) {
                fileSource = resolveFileSource();
                // Only fall back to the file source path when imagePath is still empty.
                if (imagePath.equals("") && fileSource != null) {
                    imagePath = fileSource.getAbsoluteFilePath();
                }
                // Decoding is deferred to setFactorScale when loadAfterScale is set. In KenBurns
                // mode contentLoaded is marked before the asynchronous decode finishes.
                if (!TextUtils.isEmpty(imagePath) && !loadAfterScale) {
                    if (displayMode == DisplayMode.KenBurns) {
                        contentLoaded = true;
                    }
                    try {
                        loadBitmapAsync(isHidden);
                    } catch (Exception e) {
                        Log.e("LEImage", "Error with decodeFile.");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The caption is a one-line, ellipsized white bar pinned to the bottom over a translucent grey
     * background, and it stays hidden until updateCaption has text. The same call builds the
     * mode's image view at index 0, so the caption, appended last, draws on top.
     */
    protected void createCaptionView() {
        captionView = new TextView(getContext());
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.toPixels(25), Gravity
                .BOTTOM);

        captionView.setLayoutParams(lparams);
        captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
        captionView.setPadding(Pixels.toDp(8), 0, Pixels.toDp(8), 0);
        captionView.setGravity(Gravity.CENTER);
        captionView.setTextSize(14f);
        captionView.setSingleLine();
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setTextColor(Color.WHITE);
        captionView.setVisibility(View.GONE);

        if (displayMode == DisplayMode.KenBurns) {
            createKenBurnsView();
        }
        else if (displayMode == DisplayMode.PanZoom) {
            createPanZoomView();
        }
        else if (displayMode == DisplayMode.PanCannotZoom) {
            createPanNoZoomView();
        }
        else {
            createImageView();
        }

        addView(captionView);
    }

    @Override
    public void onResume() {
        if (isKenBurnsActive()) {
            // autoStart is passed to the view, but the delayed start is triggered only once the
            // view reports KenBurns is ready.
            kenBurnsView.setAutoStart(autoStart);
            if (autoStart) {
                if (canStartAnimation()) {
                    kenBurnsView.startDelayedAnimation();
                }
            }
        }
        // Set after the animation check; BitmapApplier uses it to decide whether to start
        // animation when a bitmap arrives later.
        attached = true;
    }

    public void clearHighlight() {
        // Removes the filter from the KenBurns drawable, else from the pan-zoom drawable. The flag
        // resets even when neither view has a drawable.
        if (highlighted) {
            if (kenBurnsView != null && kenBurnsView.getDrawable() != null) {
                kenBurnsView.getDrawable().setColorFilter(null);
            }
            else if (panZoomView != null && panZoomView.getDrawable() != null) {
                panZoomView.getDrawable().setColorFilter(null);
            }
            highlighted = false;
            invalidate();
        }
    }

    @Override
    public void unloadElement() {
        // Resets KenBurns and pan-zoom state; the bitmap itself stays on the view.
        if (isKenBurnsActive()) {
            kenBurnsView.reinit();
        }
        if (displayMode == DisplayMode.PanZoom) {
            panZoomView.resetPanZoom();
        }
    }

    public void onRectChanged(Constants.Rect oldRect, final Constants.Rect newRect) {
    }

    /**
     * Wraps the bitmap in BitmapApplier and hands it to SafeHandler.postAndWait, which is how
     * background decoders reach the view.
     */
    public void postBitmap(Bitmap bmp) {
        BitmapApplier applier = new BitmapApplier(bmp);
        SafeHandler.getInstance().postAndWait(applier);
    }

    /**
     * Applies one bitmap to the view for the current mode, then sets up KenBurns motion if that
     * mode is active.
     */
    class BitmapApplier implements Runnable {

        Bitmap bitmap;

        BitmapApplier(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {

            // PanCannotZoom discards and rebuilds its view for every bitmap, so each image starts
            // from a fresh pan state.
            if (displayMode == DisplayMode.PanCannotZoom) {
                LEImage.this.removeView(panNoZoomView);
                createPanNoZoomView();
            }

            setBitmapOnView(bitmap, false);

            //At the end, init KenBurns if needed
            if (displayMode == DisplayMode.KenBurns) {
                // Priority: absolute start and end frames, then relative frames, then an amplitude
                // above 0 if animation is enabled; with none of these the view is not initialised
                // here.
                LEImageDescription.KenBurnsDescription kenBurns = description.getKenBurnsDescription();
                if (kenBurns != null) {
                    if (kenBurns.getAbsStartFrame() != null && kenBurns.getAbsEndFrame() != null) {
                        kenBurnsView.initWithStartEndFrames(kenBurns.getAbsStartFrame(), kenBurns.getAbsEndFrame());
                    }
                    else if (kenBurns.getRelStartFrame() != null && kenBurns.getRelEndFrame() != null) {
                        kenBurnsView.initWithStartEndRelativeFrames(kenBurns.getRelStartFrame(), kenBurns.getRelEndFrame(), true);
                    }
                    else if (kenBurns.getAmplitude() > 0 && animationEnabled) {
                        kenBurnsView.initWithAmplitude(kenBurns.getAmplitude());
                    }
                    // Starts only if the element is resumed, auto-start is on, the view is ready
                    // and no animation is already running.
                    if (attached && autoStart && canStartAnimation() && !kenBurnsView.isAnimationRunning()) {
                        kenBurnsView.startDelayedAnimation();
                    }
                }
            }
            // Drops the reference once applied, so this runnable does not keep the bitmap alive.
            bitmap = null;
        }
    }

    public void applyHighlight() {
        // Tints the KenBurns drawable, else the pan-zoom drawable, with semi-transparent black
        // drawn over the image pixels; the plain and pan-no-zoom views are not tinted.
        if (!highlighted) {
            if (kenBurnsView != null && kenBurnsView.getDrawable() != null) {
                kenBurnsView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            }
            else if (panZoomView != null && panZoomView.getDrawable() != null) {
                panZoomView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            }

            highlighted = true;
            invalidate();
        }
    }

    /**
     * Reads both stored paths but uses only the one matching the current orientation. Returns
     * false when that path is empty or the orientation is neither portrait nor landscape.
     */
    public boolean applyScreenshotIfNeeded() {
        boolean isScreenshotApplied = false;
        String portraitScreenshotPath = LayoutElementStateStore.getInstance().getLayoutElementValue(description.getId(), "vertical_screenshot_path", "");
        String landscapeScreenshotPath = LayoutElementStateStore.getInstance().getLayoutElementValue(description.getId(), "horizontal_screenshot_path", "");
        if (!TextUtils.isEmpty(portraitScreenshotPath) && getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT) {
            // On the first use after a capture, the cache entry for that path is evicted and
            // needsReload is set, so the new file is decoded instead of the old cached bitmap.
            if (!screenshotApplied) {
                invalidateCache(portraitScreenshotPath);
                screenshotApplied = true;
            }
            isScreenshotApplied = loadScreenshot(portraitScreenshotPath, "vertical_screenshot_path");
        }
        if (!TextUtils.isEmpty(landscapeScreenshotPath) && getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            if (!screenshotApplied) {
                invalidateCache(landscapeScreenshotPath);
                screenshotApplied = true;
            }
            isScreenshotApplied = loadScreenshot(landscapeScreenshotPath, "horizontal_screenshot_path");
        }
        return isScreenshotApplied;
    }

    /**
     * Builds the key exactly as decodeBitmap does, so the same cache entry is removed.
     */
    protected void invalidateCache(String path) {
        String currentCacheKey = MD5.getHashString(cachePrefix != null ? (cachePrefix + path) : path);
        BitmapCache cache = BitmapCache.getInstance(getContext());
        cache.remove(currentCacheKey);
        needsReload = true;
    }

    public void openFullScreen() {
        // Listeners hear about the image before the full-screen activity starts, including when no
        // file source is found.
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<LEImageListener>(LEImageListener.class) {
            @Override
            public void dispatch(LEImageListener listener) {
                listener.onImageChanged(LEImage.this);
            }
        });

        // Pan and zoom images use tiles unless the original path is a plain file. A directory is
        // tried as directory plus file name, and then as directory plus its last path segment plus
        // the tile extension.
        // An image given by fileName= has no file source of its own: it shows the file that resolveFileSource finds for it.
        FileSource fileSource = description.getFileSource() != null ? description.getFileSource() : resolveFileSource();
        if (fileSource == null) {
            return;
        }
        String imagePath = fileSource.getAbsoluteFilePath();
        String imageFileName = description.getFileName();
        // Tiles are assumed until the path proves to be a plain file or the image is not pan-zoom.
        boolean useTiles = true;
        boolean panZoom = false;
        if (description.isPanZoom()) {
            panZoom = true;
        }
        if (panZoom) {
            File absoluteFilePath = new File(imagePath);
            if (absoluteFilePath.exists() && absoluteFilePath.isFile()) {
                useTiles = false;
            }
            else {
                String separator = "/";
                if (imagePath.endsWith("/")) {
                    separator = "";
                }
                String relativeImagePath = imagePath + separator + imageFileName;
                File relativeFilePath = new File(relativeImagePath);
                if (relativeFilePath.exists()) {
                    imagePath = relativeImagePath;
                }
                else {
                    // split drops trailing empty segments, so "/pub/img12" and "/pub/img12/" both
                    // give "img12". Either becomes "/pub/img12/img12.<ext>", with the tiles
                    // extension as <ext>.
                    String[] pathElements = imagePath.split("/");
                    imagePath = imagePath + separator + pathElements[pathElements.length - 1] + "." + description.getTilesExtension();
                }
            }
        }
        else {
            useTiles = false;
        }

        // The pan-zoom rect must be non-null, since its width and height are sent as the real
        // image size.
        final Rect rect = description.getPzRect();
        //Open Full screen activity
        Intent fullscreenIntent = new Intent(getContext(), LEImageFullScreenActivity.class);
        fullscreenIntent.putExtra("ImagePath", imagePath);
        fullscreenIntent.putExtra("ImageCaption", description.getCaption());
        fullscreenIntent.putExtra("bckColor", description.getBackgroundColor());
        fullscreenIntent.putExtra("usingTiles", useTiles);
        fullscreenIntent.putExtra("panZoom", panZoom);
        fullscreenIntent.putExtra("tileSize", description.getPzTileWidth());
        fullscreenIntent.putExtra("imageFormat", description.getImageFormat());
        fullscreenIntent.putExtra("imgRealWidth", rect.width());
        fullscreenIntent.putExtra("imgRealH", rect.height());

        // The event is posted only when the context is the reader context.
        if (getContext() instanceof AVEReaderContext) {
            EventBusHelper.postEvent((AVEReaderContext) getContext(), 1051, getLayoutElementDescription());
        }

        getContext().startActivity(fullscreenIntent);
        // The fade-in override is applied only when the context is an Activity.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    /**
     * Decodes the screenshot synchronously on the calling thread. If the file is gone, the stored
     * path is cleared so later checks skip it. On success imagePath points at the screenshot, so
     * later reloads decode it. Layout and redraw are requested in both cases.
     */
    public boolean loadScreenshot(String screenshotPath, String screenshotPathKey) {
        Bitmap res = null;
        boolean isScreenshotApplied;
        File screenshotFile = new File(screenshotPath);
        if (screenshotFile.exists()) {
            res = decodeFile(screenshotPath);
        }
        else {
            LayoutElementStateStore.getInstance().setLayoutElementValue(description.getId(), screenshotPathKey, "");
        }
        if (res != null && !res.isRecycled()) {
            imagePath = screenshotPath;
            postBitmap(res);
            isScreenshotApplied = true;
        }
        else {
            isScreenshotApplied = false;
        }
        requestLayout();
        invalidate();
        return isScreenshotApplied;
    }

    /**
     * Returns the child built for the mode; Background mode maps to the plain imageView.
     */
    protected ImageView getImageView() {
        return displayMode == DisplayMode.KenBurns ? kenBurnsView : (displayMode == DisplayMode.PanZoom ? panZoomView :
                (displayMode == DisplayMode.PanCannotZoom ? panNoZoomView : imageView));
    }

    public void onDetach() {
    }

    @Override
    public void destroyElement() {
        // Clearing contentLoaded lets setFactorScale load again and makes a pending
        // BackgroundLoadTask drop its result.
        contentLoaded = false;

        BitmapCache cache = BitmapCache.getInstance(getContext());
        // The cache entry is removed only under memory pressure; otherwise it stays for quick
        // reuse.
        if (cache.isNearLimit()) {
            cache.remove(cacheKey);
        }
    }

    @Override
    public void onEntryRemoved(final boolean evicted, final String key, Bitmap oldValue, Bitmap newValue) {
        // Acts only on eviction, not on explicit removal, and only while the element is not
        // displayed or its window is not visible.
        if (evicted && (!this.isDisplayed() || this.getWindowVisibility() != View.VISIBLE)) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // Clears the view and marks the element for reload, so the next resetState
                    // decodes the image again.
                    needsReload = true;
                    getImageView().setImageBitmap(null);
                    setLoadContentState(LoadState.None);
                }
            };

            // Runs inline on the main thread; from any other thread it is posted to the handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                run.run();
            }
            else {
                handler.post(run);
            }

            if (Debug.LOGENABLED) {
                Log.i("Debug", "LEImage onEntryRemoved " + key);
            }
        }
    }

    public void setBitmapFromFileSource(FileSource fileSource) {
        // An empty path posts null, which clears the view; otherwise the file is decoded on the
        // caller's thread.
        if (TextUtils.isEmpty(fileSource.getAbsoluteFilePath())) {
            postBitmap(null);
        }
        else {
            postBitmap(decodeFile(fileSource.getAbsoluteFilePath()));
        }
    }

    /**
     * Requires both the KenBurns mode and an existing KenBurns view.
     */
    public boolean isKenBurnsActive() {
        return kenBurnsView != null && displayMode == DisplayMode.KenBurns;
    }

    @Override
    public void setFactorScale(double factor) {
        super.setFactorScale(factor);
        // Only matters in load-after-scale mode. Example: scale 1.0 to 1.5 loads once; 1.5 to 2.0
        // does nothing because contentLoaded is set; dropping to 0.9 calls destroyElement; rising
        // to 1.2 loads again.
        if (loadAfterScale) {
            if (factorScale > 1.0f && !contentLoaded) {
                contentLoaded = true;
                new BackgroundLoadTask().execute();
            }
            else if (factorScale <= 1.0f) {
                destroyElement();
            }
        }
    }

    public void updateCaption() {
        // Runs on the handler thread through SafeHandler, since it changes caption view text and
        // visibility.
        SafeHandler.getInstance().postAndWait(new Runnable() {
            @Override
            public void run() {
                // getCaption must not be null here, or contentEquals throws.
                if (description.isShowedCaption() && !description.getCaption().contentEquals("")) {
                    captionView.setText(description.getCaption());
                    captionView.setVisibility(View.VISIBLE);
                }
                else {
                    captionView.setText("");
                    captionView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Dereferences kenBurnsView, so callers check the KenBurns mode or isKenBurnsActive first.
     */
    public boolean canStartAnimation() {
        return kenBurnsView.isKenBurnsReady();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return eventWellListener;
    }

    public KenBurnsImageView getKenBurnsImageView() {
        return kenBurnsView;
    }

    public PanNoZoomImageViewEventWell getPanCannotZoomImageViewEventWell() {
        return panNoZoomView;
    }

    public PanZoomImageViewEventWell getPanZoomImageViewEventWell() {
        return panZoomView;
    }

    public String getPrefixCacheName() {
        return cachePrefix;
    }

    public void onTap() {
        // A tap always goes to the full-screen viewer.
        openFullScreen();
    }

    public void setBestQualityKept(boolean bestQualityKept) {
        this.bestQualityKept = bestQualityKept;
    }

    public void setImageBitmap(Bitmap bmp) {
        getImageView().setImageBitmap(bmp);
    }

    public void setIsShadowDisplay(boolean display) {
        shadowEnabled = display;
    }

    /** Decodes the image again, so that the shadow setting in force shows. */
    public void refreshShadow() {
        loadBitmapAsync(false);
    }

    public void setLoadOnlyAfterScale(boolean loadOnlyAfterScale) {
        this.loadAfterScale = loadOnlyAfterScale;
    }

    /**
     * Rebuilds the caption's bottom-aligned layout params; -1 means no bottom margin.
     */
    public void setOffsetForCaption(int offsetHeight) {

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.toPixels(25), Gravity
                .BOTTOM);

        if (offsetHeight != -1) {
            lparams.bottomMargin = offsetHeight;
        }

        captionView.setLayoutParams(lparams);
    }

    public void setPrefixCacheName(String cachePrefix) {
        this.cachePrefix = cachePrefix;
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        // Becoming visible triggers a full-quality decode of imagePath.
        if (visibility == View.VISIBLE && oldVisibility != View.VISIBLE) {
            loadBitmapAsync(false);
        }
        else if (visibility != View.VISIBLE && oldVisibility == View.VISIBLE) {

            // Becoming hidden takes the image view out, drops its bitmap, queues a low-quality
            // decode with inSampleSize 4, and re-adds the view at index 0 below the caption. The
            // drawable is cast to BitmapDrawable here.
            if (getImageView() != null) {
                removeView(getImageView());
                //Clean image
                if (getImageView().getDrawable() != null) {
                    Bitmap bmp = ((BitmapDrawable) getImageView().getDrawable()).getBitmap();
                    getImageView().setImageBitmap(null);
                }
                loadBitmapAsync(true);

                addView(getImageView(), 0);
            }
        }
    }

    /**
     * Unless forced, a bitmap is ignored while loadAfterScale is set. On success contentLoaded is
     * set and the load state becomes Loaded.
     */
    private void setBitmapOnView(Bitmap bitmap, boolean force) {
        if (!loadAfterScale || force) {
            contentLoaded = true;
            try {
                getImageView().setImageBitmap(bitmap);
                setLoadContentState(LoadState.Loaded);
            }
            catch (Exception e) {
                Log.e("LEImage", "Error with decodeFile.");
                e.printStackTrace();
            }
        }
    }

    /**
     * inSampleSize 4 asks BitmapFactory for a quarter of the width and height, which is one
     * sixteenth of the pixels. The max size is computed on the calling thread. imagePath is read
     * when the background task runs, and nothing is decoded when it is empty.
     */
    private void loadBitmapAsync(final boolean isLowQualityCache) {
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        if (isLowQualityCache) {
            decodeOptions.inSampleSize = 4;
        }
        final int maxSize = getMaxDecodeSize();

        if (!TextUtils.isEmpty(imagePath)) {
            new AsyncTask<Object, Object, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... args) {

                    Bitmap ret = null;
                    try {
                        ret = decodeBitmap(imagePath, true, maxSize, decodeOptions);
                    } catch (Exception e) {
                        Log.e("LEImage", "Error with decodeFile.");
                        e.printStackTrace();
                    }
                    return ret;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // Only a live bitmap is applied; a failed decode leaves the current image in
                    // place.
                    if (result != null && !result.isRecycled()) {
                        postBitmap(result);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Synchronous full-resolution decode, capped by getMaxDecodeSize, with one low-memory retry
     * allowed.
     */
    protected Bitmap decodeFile(String absoluteFilePath) {
        return decodeBitmap(absoluteFilePath, true, getMaxDecodeSize(), new BitmapFactory.Options());
    }

    private void applyKenBurnsSettings(LEImageDescription.KenBurnsDescription kenBurnsDescription) {
        if (displayMode == DisplayMode.KenBurns) {
            if (kenBurnsView != null && description != null) {
                // The content rect is applied even when animation is disabled; curve, fit mode,
                // delay and duration are applied only when animation is enabled and a KenBurns
                // description exists.
                if (description.getRelContentRectF() != null) {
                    kenBurnsView.setRelativeContentRect(description.getRelContentRectF());
                }
            }

            if (animationEnabled) {
                if (kenBurnsDescription != null) {
                    kenBurnsView.setCurve(kenBurnsDescription.getCurve());
                    kenBurnsView.setFitMode(kenBurnsDescription.getModeCode());
                    kenBurnsView.setDelay(kenBurnsDescription.getDelay());
                    kenBurnsView.setDuration(kenBurnsDescription.getDuration());
                }
            }
        }
    }

    /**
     * Runs in load-after-scale mode. The bitmap is set only in Background mode and only if
     * contentLoaded is still true when the decode ends; the Loaded state is set in either mode.
     */
    private class BackgroundLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (contentLoaded) {
                if (displayMode == DisplayMode.Background) {
                    imageView.setImageBitmap(bitmap);
                }

                setLoadContentState(LoadState.Loaded);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return decodeFile(imagePath);
        }
    }

    private class ImageLoadTask extends Task<String, Bitmap> {
        public ImageLoadTask(String imagePath) {
            super(imagePath);
        }

        @Override
        public Bitmap doInBackground() {
            // A task cancelled before it runs skips decoding and returns null.
            if (!isCancelled()) {
                return decodeFile(imagePath);
            }
            return null;

        }

        @Override
        public void postExecute(Bitmap bitmap) {
            if (Debug.LOGENABLED) {
                Log.i("Debug", "LEImage Image Loaded!!!!!!");
            }
            // Clearing needsReload and loadTask here is what allows resetState to schedule the
            // next reload.
            getImageView().setImageBitmap(bitmap);
            setLoadContentState(LoadState.Loaded);
            needsReload = false;
            loadTask = null;
        }
    }
}
