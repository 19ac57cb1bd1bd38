package com.ralvavan.utils.widgets;

import view.utils.Pixels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface.Priority;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.ReusedBitmapCache;
import com.ralvavan.utils.drawable.AnimatedImageDrawable;
import com.ralvavan.utils.drawable.ReusableBitmapDrawable;
import com.ralvavan.utils.drawable.ScrollBarDrawable;
import com.ralvavan.utils.io.StaticBufferedInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * A view that can animate a list of {@link Drawable} following different type
 * of animations and directions.
 * 
 */
public class AnimatedImageView extends ImageView implements AnimationMultiple.AnimationMultipleListener,
        AnimatedImageDrawable.AnimatedDrawableListener, GestureDetector.OnGestureListener {

    public static final int DIRECTION_HORIZONTAL = 0;
    public static final int DIRECTION_NONE = -7;
    public static final int DIRECTION_VERTICAL = 1;

    private static final String LOG_TAG = "AnimatedImageView";

    private static final Handler sHandler = SafeHandler.getInstance().createHandler();

    /**
     * A temporary storage to use when decoding {@link Bitmap}.
     */
    public static byte[] sTempStorage = new byte[16 * 1024];

    private AnimatedImageDrawable _animatedDrawable;
    private float _animationFrameRate;
    /**
     * A {@link List} of {@link ReusableBitmapDrawable}.
     */
    private List<ReusableBitmapDrawable> _drawables;
    private Point _bitmapResolution;
    private List<String> _filePaths;
    private GestureDetector _gestureDetector;
    private int _direction;
    private float _scrollStepSize;
    private AnimationMultiple _animationMultiple;
    private float _downCoord;
    private float _maxFlingLoop;
    private boolean _isLoop;
    private AnimationLoopListener _animationLoopListener;
    private boolean _shouldManageEvent;
    private ScrollBarDrawable _scrollBar;
    private Bitmap.Config _bestBitmapConfig;
    private boolean _atFirstImage;
    private boolean _atLastImage;
    private boolean _isResolutionInited;
    private boolean _initDrawablesCalled;
    private boolean _onSizeChangedCalled;
    private boolean _isStartBeforeOnsizeChange;
    private boolean _isStopedForGesture;

    /**
     * The interface used to listen to the end of an animation.
     */
    public interface AnimationLoopListener {

        /**
         * Called whenever the last frame is selected.
         */
        void onAnimationLoopFinished();

    }

    public AnimatedImageView(Context context) {
        super(context);
        _bitmapResolution = new Point(200, 200);
        _direction = DIRECTION_NONE;
        _maxFlingLoop = 5f;
        _shouldManageEvent = false;
        _filePaths = new ArrayList<String>();
        _atFirstImage = true;
        _atLastImage = false;
        _isResolutionInited = false;
        _initDrawablesCalled = false;
        _onSizeChangedCalled = false;
        _isStartBeforeOnsizeChange = false;
        _isStopedForGesture = false;
        buildComponent();
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _bitmapResolution = new Point(200, 200);
        _direction = DIRECTION_NONE;
        _maxFlingLoop = 5f;
        _shouldManageEvent = false;
        _filePaths = new ArrayList<String>();
        _atFirstImage = true;
        _atLastImage = false;
        _isResolutionInited = false;
        _initDrawablesCalled = false;
        _onSizeChangedCalled = false;
        _isStartBeforeOnsizeChange = false;
        _isStopedForGesture = false;
        buildComponent();
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _bitmapResolution = new Point(200, 200);
        _direction = DIRECTION_NONE;
        _maxFlingLoop = 5f;
        _shouldManageEvent = false;
        _filePaths = new ArrayList<String>();
        _atFirstImage = true;
        _atLastImage = false;
        _isResolutionInited = false;
        _initDrawablesCalled = false;
        _onSizeChangedCalled = false;
        _isStartBeforeOnsizeChange = false;
        _isStopedForGesture = false;
        buildComponent();
    }

    /**
     * Constructor which can provide the {@link List} of the paths to the
     * different frames.
     * 
     * @param context The {@link Context}.
     * @param filePaths The path to the different frames.
     */
    public AnimatedImageView(Context context, List<String> filePaths) {
        super(context);
        _bitmapResolution = new Point(200, 200);
        this._direction = DIRECTION_NONE;
        this._maxFlingLoop = 5f;
        this._shouldManageEvent = false;
        this._atFirstImage = true;
        this._atLastImage = false;
        this._isResolutionInited = false;
        this._initDrawablesCalled = false;
        this._onSizeChangedCalled = false;
        this._isStartBeforeOnsizeChange = false;
        this._isStopedForGesture = false;
        this._filePaths = filePaths;
        buildComponent();
    }

    /**
     * Adjust the resolution of the bitmap based on the {@link #getWidth()} and {@link #getHeight()} the
     * {@link ImageView}.
     * 
     * @param x the width.
     * @param y The height.
     */
    private void adjustBitmapRsolution(int x, int y) {
        _bitmapResolution.x = x;
        _bitmapResolution.y = y;
        // Fitting needs the view size, so before layout the raw size is kept unchanged.
        if (getWidth() != 0)
            adjustImgSize();
    }

    /**
     * Adjust the bitmap size when the image is too large while keeping the image aspect.
     */
    private void adjustImgSize()
    {

        float ratio = 1f;
        // Scaling only happens when the bitmap is larger than the view in some dimension; smaller
        // bitmaps keep ratio 1 and are never enlarged.
        if (_bitmapResolution.x > getWidth() || _bitmapResolution.y > getHeight())
        {
            float heightVSwitth = getWidth() * 1f / getHeight();
            float heightVSheight = _bitmapResolution.x * 1f / _bitmapResolution.y;
            // If the view is relatively wider than the bitmap, height is the limiting side.
            // Example: a 400x200 view and a 1000x1000 bitmap give 2.0 > 1.0, so ratio = 200 / 1000
            // = 0.2 and the bitmap becomes 200x200.
            if (heightVSwitth > heightVSheight)
            {
                ratio = getHeight() * 1f / _bitmapResolution.y;
            }
            else
            {
                float heightVSwitthRatio = getHeight() * 1f / getWidth();
                float heightVSheightRatio = _bitmapResolution.y * 1f / _bitmapResolution.x;
                // Otherwise the width is the limiting side, scaled by view width over bitmap
                // width. When both aspect ratios are equal, neither test passes and the ratio
                // stays 1.
                if (heightVSwitthRatio > heightVSheightRatio)
                {
                    ratio = getWidth() * 1f / _bitmapResolution.x;
                }
            }
        }
        // Multiplying an int field by a float truncates toward zero, so the result can be one
        // pixel under the exact size.
        _bitmapResolution.x *= ratio;
        _bitmapResolution.y *= ratio;
    }

    /**
     * Apply the limit to the index (keep it between "before first" and "after
     * last").
     * 
     * @param index The index given.
     * @return The index updated to match the limits.
     */
    private int applyLimit(int index) {
        // With no path list, every index maps to frame 0.
        if (_filePaths == null) {
            return 0;
        }

        // When looping, the index wraps around the frame count, for example -1 becomes size - 1
        // and size becomes 0, and no end flag is set to true.
        if (isLoop()) {
            index = positiveModulo(index, _filePaths.size());
            _atFirstImage = false;
        } else {
            // Without looping, the index is clamped to [0, size - 1] and the first and last flags
            // record which end, if any, was reached.
            if (index <= 0) {
                _atLastImage = false;
                _atFirstImage = true;
                return 0;
            }
            if (index >= _filePaths.size() - 1) {
                _atLastImage = true;
                _atFirstImage = false;
                return _filePaths.size() - 1;
            }
            _atLastImage = false;
            _atFirstImage = false;
        }

        return index;
    }

    /**
     * Compute the images size with the middle image.
     */
    private void computeImgSize() {
        // The middle frame stands in for the size of all frames; for an empty list index 0 is used
        // and getBitmapSize returns null, leaving the resolution as it is.
        computeImgSize(Math.max(_filePaths.size() / 2, 0));
    }

    /**
     * Try to configure a bitmap format which is the best choice for the
     * screen configuration.
     * 
     * @return The {@link Bitmap} configuration expected.
     */
    private Bitmap.Config configBestBitmapFormat() {
        Bitmap.Config result = Bitmap.Config.ARGB_8888;
        int windowFormat = ((Activity) getContext()).getWindow().getAttributes().format;
        if (windowFormat == PixelFormat.OPAQUE || windowFormat >= PixelFormat.RGB_565) {
            if (needTransparency()) {
                result = Bitmap.Config.ARGB_4444;
            } else {
                result = Bitmap.Config.RGB_565;
            }
        }

        return result;
    }

    /**
     * Get the index of the next {@link Drawable} in the list of given
     * {@link Drawable} depending on the distance.
     * 
     * @param distance the distance covered, or the current value they are at.
     * @return the index in the list.
     */
    private int getIndexForDistance(float distance) {
        // Rounds to the nearest frame
        double frameFraction = distance / getStep() + 0.5;

        return applyLimit((int) frameFraction);
    }

    /**
     * Initialize the {@link ScrollBarDrawable} (size, value, ...).
     */
    private void initScrollBars() {
        // Before layout the width is 0 and the scroll bar keeps its previous geometry.
        if (getWidth() != 0) {
            // update the size of the scroll bar
            _scrollBar.setMaxRight(getWidth());
            _scrollBar.setMaxBottom(getHeight());

            int nb = _filePaths != null ? _filePaths.size() : 0;

            // The scroll bar thumb is one frame's share of the track: a 600 px wide view with 10
            // frames gives a 60 px thumb.
            float value = 1f * (_scrollBar.isVertical() ? getHeight() : getWidth());
            // The 0.5f rounds the size to the nearest pixel
            float size = (value / nb) + 0.5f;

            _scrollBar.setSize((int) size);
        }
    }

    /**
     * Create resources about bitmap if necessary.
     */
    private void initializeBitmaps() {
        // Initialize maximum 2 Bitmap
        for (int i = 0; i < 2 && i < _filePaths.size(); i++) {
            // Open bitmap
            ReusableBitmapDrawable drawable = _drawables.get(i);
            Bitmap bitmap = decodeBitmap("Animated" + _filePaths.get(i), _filePaths.get(i), getBitmapResolution(), drawable);
            _drawables.get(i).changeBitmap(bitmap);
            _drawables.get(i).setGravity(Gravity.CENTER);
            // refresh the view
            setSelected(true);
        }

        _animatedDrawable.setAnimatedDrawableListener(this);
        setImageDrawable(_animatedDrawable);

        // replay animation if needed
        if (_isStartBeforeOnsizeChange) {
            reset();
            start();
        } else {
            _animatedDrawable.stop();
            _animatedDrawable.selectDrawable(0);
        }
    }

    /**
     * Check if it is potentially necessary to have an alpha for the current image.
     * 
     * @return <code>true</code> If we need it, <code>false</code> otherwise.
     */
    private boolean needTransparency() {
        boolean isTransparency = false;
        for (int i = 0; !isTransparency && i < _filePaths.size(); i++) {
            final String extension = _filePaths.get(i);
            if (extension.endsWith("png")) {
                isTransparency = true;
            }
        }

        return isTransparency;
    }

    /**
     * Open the {@link Bitmap} from the given file, possibly reusing a cached bitmap.
     * 
     * @param allowReuse determines if a cached bitmap may be reused or not.
     * @param pageKey The key of the resource.
     * @param bitmapName The file path to the bitmap file.
     * @param bitmapResolution The resolution used to compute the scale.
     * @param resusableBitmap The drawable which keeps the last decoded size and scale.
     * @return The {@link Bitmap} decoded.
     * @throws FileNotFoundException whenever the file is not found.
     * @throws IllegalArgumentException whenever a parameter is not valid.
     */
    @SuppressLint("NewApi")
    private Bitmap openBitmap(boolean allowReuse, String pageKey, String bitmapName, Point bitmapResolution,
            ReusableBitmapDrawable resusableBitmap) throws FileNotFoundException, IllegalArgumentException {
        // Options for the final decoding
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        opt.inTempStorage = sTempStorage;
        opt.inPreferredConfig = _bestBitmapConfig;

        // Decode bounds
        BitmapFactory.Options boundsOpts = new BitmapFactory.Options();
        boundsOpts.inJustDecodeBounds = true;
        boundsOpts.inTempStorage = sTempStorage;
        boundsOpts.inPreferredConfig = _bestBitmapConfig;

        // The file is read twice: first with inJustDecodeBounds to learn its dimensions, used to
        // pick a reusable bitmap and the sample size, then again for the real decode, since the
        // first pass consumes the stream.
        StaticBufferedInputStream buffer = new StaticBufferedInputStream(new FileInputStream(bitmapName));
        BitmapFactory.decodeStream(buffer, null, boundsOpts);

        // A cached bitmap is offered for reuse only when it fits the decoded bounds; decoding into
        // it requires inMutable.
        if (allowReuse) {
            Bitmap reuseBitmap = ReusedBitmapCache.getInstance().remove(bitmapName, boundsOpts.outWidth, boundsOpts.outHeight);
            if (reuseBitmap != null) {
                opt.inMutable = true;
                opt.inBitmap = reuseBitmap;
            }
        }

        // Compute sample size
        opt.inSampleSize = BitmapUtils.getScale(boundsOpts, bitmapResolution);

        // Close & Reopen stream
        IOUtils.closeQuietly(buffer);
        buffer = new StaticBufferedInputStream(new FileInputStream(bitmapName));

        // Decode it
        Bitmap decodedBitmap = BitmapFactory.decodeStream(buffer, null, opt);

        // The drawable records the decoded size and sample size so that a later decode of the same
        // file can go straight into a reused bitmap without a bounds pass.
        if (decodedBitmap != null) {
            resusableBitmap.setLastBitmapHeight(decodedBitmap.getHeight());
            resusableBitmap.setLastBitmapWidth(decodedBitmap.getWidth());
            resusableBitmap.setLastBitmapScale(opt.inSampleSize);
        }

        IOUtils.closeQuietly(buffer);

        return decodedBitmap;
    }

    /**
     * Reset the animation.
     */
    private void reset() {
        stop();
        setFrameIndex(0);
    }

    /**
     * When a fling is applied, it starts the {@link AnimationMultiple}.
     * 
     * @param length The length for the fling adjusted depending on the
     *            direction selected.
     */
    private void startAnimationFling(int length) {
        if (_animationMultiple != null && _animationMultiple.isAnimationRunning()) {
            _animationMultiple.stopAnimation();
        }

        // An animation stopped by a fling is flagged so it restarts once the fling animation ends.
        if (isRunning()) {
            stop();
            _isStopedForGesture = true;
        }

        // Get the position to be reach given the current index and the length
        int position = (int) (getStep() * _animatedDrawable.getCurrentFrame());

        // Start the animation with an easing
        _animationMultiple.setAnimationEasing(Easing.CUBIC_OUT);
        // The fling lasts 3000 ms and slows down with a cubic-out easing.
        _animationMultiple.startAnimation(position, position + length, 3000);
    }

    /**
     * Add a path to component and add a new Drawable.
     * 
     * @param filePath The filePath.
     */
    public void addFilePaths(String filePath)
    {
        _filePaths.add(filePath);
        _drawables.add(new ReusableBitmapDrawable(getContext().getResources(), (Bitmap) null));
    }

    /**
     * Create all the different param and objects related to the component.
     */
    public void buildComponent() {
        _direction = AnimatedImageView.DIRECTION_HORIZONTAL;
        _animationMultiple = new AnimationMultiple();
        _animationMultiple.addAnimationMultipleListener(this);
        _animatedDrawable = new AnimatedImageDrawable();
        _drawables = new ArrayList<ReusableBitmapDrawable>();
        _bestBitmapConfig = Bitmap.Config.ARGB_8888;

        // The gesture detector is created on the shared handler's thread, so it may still be null
        // if a touch arrives before that post runs.
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                _gestureDetector = new GestureDetector(getContext(), AnimatedImageView.this);
            }
        });

        Drawable.Callback cb = new Drawable.Callback() {
            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void invalidateDrawable(Drawable who) {
                // Scroll bar changes redraw the view only when a scroll bar style is set; style 0
                // draws nothing.
                if (_scrollBar.getDrawStyle() != 0) {
                    invalidate();
                }
            }
        };
        _scrollBar = new ScrollBarDrawable(getContext(), false);
        _scrollBar.setCallback(cb);
    }

    /**
     * Change the duration is milliseconds of the animation.
     * 
     * @param duration
     */
    public void changeDuration(long duration)
    {
        _animatedDrawable = new AnimatedImageDrawable();
        _animatedDrawable.setOneShot(!isLoop());

        for (Drawable drawable : _drawables)
        {
            // Each frame gets an equal integer share of the total, so 1000 ms over 3 frames gives
            // 333 ms per frame. This rebuilds the animated drawable and keeps the one-shot setting
            // tied to the loop flag.
            _animatedDrawable.addFrame(drawable, (int) (duration / _drawables.size()));
        }

        _animatedDrawable.setAnimatedDrawableListener(this);
        setImageDrawable(_animatedDrawable);
    }

    /**
     * Decode the Bitmap and recycle it.
     * 
     * @param key The name of the resource.
     * @param bitmapName The Bitmap to be decoded.
     * @param bitmapResolution The resolution is needed to compute to scale.
     * @return The Bitmap decoded.
     */
    @SuppressLint("NewApi")
    public Bitmap decodeBitmap(String key, String bitmapName, Point bitmapResolution,
            ReusableBitmapDrawable resusableBitmap) {
        Bitmap res = null;

        res = BitmapCache.getInstance(getContext()).remove(key);

        // A bitmap from the keyed cache is returned only if it is still usable and immutable; a
        // mutable one is dropped here and the file is decoded again.
        if (res != null && !res.isRecycled() && !res.isMutable()) {
            return res;
        }

        res = null;

        // When a reusable bitmap matches the size last decoded for this drawable, the file is
        // decoded directly into it with the last sample size, skipping the bounds pass.
        Bitmap reuseBitmap = ReusedBitmapCache.getInstance().remove(bitmapName, resusableBitmap.getLastBmpWidth(),
                resusableBitmap.getLastBmpHeight());
        if (reuseBitmap != null) {
            res = reuseBitmap;

            StaticBufferedInputStream buffer = null;
            try {
                buffer = new StaticBufferedInputStream(new FileInputStream(bitmapName));
                // Decode into the reused bitmap
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = false;
                opt.inPreferredConfig = _bestBitmapConfig;
                opt.inMutable = true;
                opt.inBitmap = reuseBitmap;
                opt.inTempStorage = sTempStorage;
                opt.inSampleSize = resusableBitmap.getLastBmpScale();

                // Decode it
                res = BitmapFactory.decodeStream(buffer, null, opt);
            } catch (Exception e) {
                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error ;)", e);
            } finally {
                IOUtils.closeQuietly(buffer);
            }
        }
        else
        {
            try {
                res = openBitmap(true, key, bitmapName, bitmapResolution, resusableBitmap);
            } catch (FileNotFoundException e) {
                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error :", e);
            } catch (IllegalArgumentException e) {
                try {
                    res = openBitmap(false, key, bitmapName, bitmapResolution, resusableBitmap);
                } catch (FileNotFoundException e1) {
                    Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error;)", e1);
                } catch (IllegalArgumentException e1) {
                    Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error", e1);
                } catch (OutOfMemoryError e1) {
                    Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error !", e1);
                }
            } catch (OutOfMemoryError e) {
                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error :", e);
            }
        }

        // Every failure is logged and yields null, so callers must accept a null bitmap.
        return res;
    }

    /**
     *  to safe some memory it's possible to delete the resources.
     */
    public void freeMemory()
    {
        for (int i = 0; i < _filePaths.size(); i++) {
            _drawables.get(i).removeBitmap();
        }
    }

    /**
     * Get the {@link Point} (width and height unit in pixels) for the
     * {@link Bitmap} from the file at the given index in {@link #_filePaths}.
     * 
     * @param index The index in {@link #_filePaths}.
     * @return The {@link Point} of the bitmap or <code>null</code> if
     *         {@link #_filePaths} is not initialized or the index is greater
     *         than the list.
     */
    public Point getBitmapSize(int index) {
        // Reads only the bounds, so no pixel memory is allocated; negative index is not checked
        // here.
        if (_filePaths.size() > 0 && index < _filePaths.size()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(_filePaths.get(index), opt);
            return new Point(opt.outWidth, opt.outHeight);
        }
        return null;
    }

    /**
     * Initialize the view, must be called before starting the animation.
     */
    public void initializeComponent() {
        computeImgSize();
        configBestBitmapFormat();
        _drawables = new ArrayList<ReusableBitmapDrawable>();

        // Create all ReusableBitmapDrawable of the AnimatedImageView
        for (int i = 0; i < _filePaths.size(); i++) {
            // create a new ReusableBitmapDrawable
            ReusableBitmapDrawable drawable = new ReusableBitmapDrawable(getContext().getResources(), (Bitmap) null);
            drawable.setGravity(Gravity.CENTER);
            _drawables.add(drawable);
            // Each frame is shown for the frame rate value times 1000 milliseconds, so a value of
            // 0.1 gives 100 ms frames.
            _animatedDrawable.addFrame(drawable, (int) (getAnimationFrameRate() * 1000));
        }

        // Bitmaps are created only once both this method and setBitmapResolution have run,
        // whichever comes last triggers initializeBitmaps.
        _initDrawablesCalled = true;
        if (_onSizeChangedCalled)
            initializeBitmaps();
    }

    @Override
    public void onAnimationFinished() {
        // After a run finishes, the one-shot setting is restored from the loop flag, undoing a
        // startOneLoop.
        _animatedDrawable.setOneShot(!_isLoop);
    }

    /**
     * Update the frame index with the new value.
     * 
     * @param source from {@link AnimationMultiple#onAnimationMultipleChanged(Object, float[])}.
     * @param values from {@link AnimationMultiple#onAnimationMultipleChanged(Object, float[])}.
     */
    @Override
    public void onAnimationMultipleChanged(Object source, float[] values) {
        int index = getIndexForDistance(values[0]);
        if (index != _animatedDrawable.getCurrentFrame()) {
            setFrameIndex(index);
        }
    }

    @Override
    public void onAnimationMultipleEnded(Object source) {
        // if a fling has started it
        if (_isStopedForGesture) {
            start();
            _isStopedForGesture = false;
        }
    }

    @Override
    public void onAnimationMultipleStarted(Object source) {
        // Do nothing
    }

    @Override
    public void onAnimationMultipleStopped(Object source) {
        // Do nothing
    }

    /**
     * reset down coord when the touch end.
     * 
     * @return <code>true</code>
     */
    private boolean onUp() {
        _downCoord = 0;
        return true;
    }

    /**
     * method from the {@link OnGestureListener} for the touch down event.
     * 
     * @return <code>true</code> if there is a {@link #_direction} set, or
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        boolean res = false;

        // Touching the view stops any running animation before the gesture is handled.
        if (isRunning()) {
            stop();
        }

        if (_direction != AnimatedImageView.DIRECTION_NONE) {
            _downCoord = (_direction == AnimatedImageView.DIRECTION_HORIZONTAL) ?
                    event.getX() : event.getY();
            res = true;
        }

        return res;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_scrollBar.getDrawStyle() != 0) {
            _scrollBar.draw(canvas);
        }
    }

    /**
     * Keep the bitmaps around the selected frame decoded and release the others.
     * 
     * @param index The index of the selected frame.
     */
    @Override
    public void onDrawableSelected(int index) {
        try {
            for (int i = 0; i < _filePaths.size(); i++) {
                ReusableBitmapDrawable drawable = _drawables.get(i);
                // A frame is kept decoded when it lies from one before to three after the selected
                // index; when looping and the first frame is selected, the last frame is kept too
                // so that wrapping back from it shows no blank frame.
                if ((i >= index - 1 && i <= index + 3) || (isLoop() && index == 0 && i == _filePaths.size() - 1)) {
                    if (drawable.getBitmap() == null) {
                        drawable.changeBitmap(decodeBitmap("Animated" + _filePaths.get(i), _filePaths.get(i),
                                getBitmapResolution(), drawable));
                        // refresh the view
                        setSelected(true);
                    }
                } else if (drawable.getBitmap() != null) {
                    // A bitmap leaving the window goes to the keyed cache while that cache is not
                    // near its limit, under the key "Animated" + path; otherwise its
                    // memory is handed to the reused cache, keyed by path, so a later decode can
                    // write into it.
                    if (!BitmapCache.getInstance(getContext()).isNearLimit()) {
                        BitmapCache.getInstance(getContext())
                                .isNearLimit((int) (BitmapCache.getInstance(getContext()).getLimit() * 0.7));
                        BitmapCache.getInstance(getContext())
                                .put("Animated" + _filePaths.get(i), drawable.getBitmap());
                    } else {
                        ReusedBitmapCache.getInstance().add(_filePaths.get(i), drawable.getBitmap());
                    }
                    // The drawable drops its bitmap in both branches, so only the cache now refers
                    // to it.
                    drawable.removeBitmap();
                }
            }

            // The loop listener fires each time the last frame is selected, on every lap when
            // looping.
            if (index == _filePaths.size() - 1) {
                if (_animationLoopListener != null) {
                    _animationLoopListener.onAnimationLoopFinished();
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error !", e);
        }
    }

    /**
     * method from the {@link OnGestureListener} that listen to the fling event.
     * 
     * @param velocityX the velocity given by the fling.
     * @param velocityY the velocity given by the fling.
     * @return <code>true</code> if there is a {@link #_direction} set, or
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (_direction == AnimatedImageView.DIRECTION_NONE) {
            return false;
        }

        // Limit the velocity to something that can make a fun animation
        float limit = getStep() * _filePaths.size() * _maxFlingLoop;
        float velocity = 1f;

        if (_direction == AnimatedImageView.DIRECTION_HORIZONTAL) {
            // A negative velocity (moving left or up) advances frames; positive goes backwards.
            velocity = velocityX < 0 ? 1 : -1;
            velocity *= Math.min(Math.abs(velocityX), limit);
        } else {
            velocity = velocityY < 0 ? 1 : -1;
            velocity *= Math.min(Math.abs(velocityY), limit);
        }

        // Start the fling animation
        startAnimationFling((int) velocity);

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Do nothing
    }

    /**
     * method from the {@link OnGestureListener} for the scroll horizontal.
     * 
     * @param distanceX The distance in pixel the touch has move horizontally.
     * @param distanceY The distance in pixel the touch has move vertically.
     * @return <code>true</code> if there is a {@link #_direction} set, or
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (_animationMultiple != null && _animationMultiple.isAnimationRunning()) {
            _animationMultiple.stopAnimation();
        }

        if (_direction == AnimatedImageView.DIRECTION_NONE) {
            return false;
        }
        float distance = (_direction == AnimatedImageView.DIRECTION_HORIZONTAL) ?
                _downCoord - e2.getX() : _downCoord - e2.getY();
        float step = getStep();
        int newIndex = _animatedDrawable.getCurrentFrame();

        // The index moves only after the finger travels more than one step, and the reference
        // point is then reset so the remainder is not counted twice.
        if (distance > step || distance < -step) {
            // The cast applies to distance before division, so the float quotient is truncated
            // when added to the int index.
            newIndex += (int) distance / step;
            _downCoord = (_direction == AnimatedImageView.DIRECTION_HORIZONTAL) ?
                    e2.getX() : e2.getY();
        }

        setFrameIndex(newIndex);

        return true;
    }

    /**
     * method from the {@link OnGestureListener} for the tap event (single or double).
     * 
     * @return <code>false</code> (don't manage this part yet).
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Do nothing
    }

    /**
     * Get the modulo of the dividend knowing the divisor.
     * 
     * @param dividend The dividend.
     * @param divisor The divisor.
     * @return The modulo.
     */
    private static int positiveModulo(int dividend, int divisor) {
        // Java's % keeps the sign of the dividend, so -1 % 5 is -1; adding the divisor turns it
        // into 4. The divisor must not be zero.
        int modulo = dividend % divisor;

        if (modulo < 0) {
            modulo += divisor;
        }

        return modulo;
    }

    /**
     * Select the index of the frame to be displayed on the view.
     * 
     * @param frame
     */
    public void selectFrame(int frame)
    {
        _animatedDrawable.selectDrawable(frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initScrollBars();
    }

    /**
     * Method which manage the {@link MotionEvent}.
     * 
     * @param event The event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;

        // When event management is off, no touch is consumed and the gesture detector is never
        // used.
        if (!_shouldManageEvent) {
            return false;
        }

        // only handle single touch
        if (event.getPointerCount() == 1) {

            // Touch up clears the down coordinate before the detector sees the event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                res |= onUp();
            }
            res |= _gestureDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event) || res;
    }

    /**
     * Get the animation Frame Rate.
     * 
     * @return The animation frame rate.
     */
    public float getAnimationFrameRate()
    {
        return _animationFrameRate;
    }

    /**
     * Get the bitmap resolution.
     * 
     * @return The {@link Point} to apply to the bitmap.
     */
    public Point getBitmapResolution() {
        return _bitmapResolution;
    }

    public int getCurrentFrame() {
        return _animatedDrawable.getCurrentFrame();
    }

    /**
     * Get the {@link List} of string filepath of frames.
     * 
     * @return The {@link List} of string filepath of frames.
     */
    public List<String> getFilePaths() {
        return _filePaths;
    }

    public int getFrameCount() {
        return _animatedDrawable.getNumberOfFrames();
    }

    /**
     * Get the limit to apply to the fling.
     * 
     * @return The limit to apply to the fling.
     */
    public float getMaxFlingLoop() {
        return _maxFlingLoop;
    }

    /**
     * Get the size in pixel of the step of scroll from each
     * {@link Drawable}.
     * 
     * @return The size of the step.
     */
    public float getScrollStepSize() {
        return _scrollStepSize;
    }

    /**
     * Get the size in pixel of the step of scroll from each {@link Drawable}.
     * 
     * @return The size of the step.
     */
    public float getStep() {
        // The step size is truncated to an int before being converted to pixels.
        return Pixels.toPixels((int) getScrollStepSize());
    }

    public boolean isAtFirstImage() {
        return _atFirstImage;
    }

    public boolean isAtLastImage() {
        return _atLastImage;
    }

    public boolean isLoop() {
        return _isLoop;
    }

    /**
     * check if the animation is running or not.
     * 
     * @return <code>true</code> if running, or <code>false</code> otherwise.
     */
    public boolean isRunning() {
        // Running means either the frame animation or a fling animation is in progress.
        return _animatedDrawable.isRunning() || _animationMultiple.isAnimationRunning();
    }

    /**
     * check if the component is set to manage event or not.
     * 
     * @return <code>true</code> if event is managed, or <code>false</code> otherwise.
     */
    public boolean isShouldManageEvent() {
        return _shouldManageEvent;
    }

    /**
     * set the loop to the animation.
     * 
     * @param isLoop flag of the loop.
     */
    public void setLoop(boolean isLoop) {
        // Turning looping on clears the first image flag since a looping animation has no first
        // end.
        _atFirstImage = !isLoop;
        _animatedDrawable.setOneShot(!isLoop);
        _isLoop = isLoop;
    }

    /**
     * set the direction for the scroll.
     * 
     * @param direction the direction.
     */
    public void setDirection(int direction, int scrollBarStyle) {
        this._direction = direction;
        _scrollBar.setVertical(direction == AnimatedImageView.DIRECTION_VERTICAL);
        _scrollBar.setStyle(scrollBarStyle);
    }

    /**
     * change the current index of the animation.
     * 
     * @param value the new index.
     */
    public void setFrameIndex(int value) {
        int index = applyLimit(value);
        if (_animatedDrawable.getCurrentFrame() == value) {
            return;
        }

        _animatedDrawable.selectDrawable(index);

        // The scroll bar value is the fraction of frames passed, index / frame count, so frame 5
        // of 10 gives 0.5.
        float step = +1f / _filePaths.size();
        _scrollBar.setCurrentValue(index * step);
    }

    /**
     * Sets the frame rate
     * 
     * @param frameRate the rate at which frames of the animation are to be played
     */
    public void setAnimationFrameRate(float frameRate) {
        this._animationFrameRate = frameRate;
    }

    public void setBitmapResolution(Point bitmapResolution) {
        this._bitmapResolution = bitmapResolution;
        // Only the first call runs the size computation and may create bitmaps; later calls just
        // replace the resolution point.
        if (!_isResolutionInited) {
            this._isResolutionInited = true;
            computeImgSize();
            // This flag, despite its name, marks that the resolution is set, which is what
            // initializeComponent waits for.
            _onSizeChangedCalled = true;

            if (_initDrawablesCalled) {
                initializeBitmaps();
            }
        }
    }

    /**
     * Defines the duration in milliseconds of the different transitions.
     * 
     * @param durationMillis in milliseconds
     */
    public void setFadeDuration(int durationMillis) {
        _animatedDrawable.setFadeDuration(durationMillis);
    }

    public void setFilePaths(List<String> filePaths) {
        this._filePaths = filePaths;
    }

    public void setLoopListener(AnimationLoopListener listener) {
        _animationLoopListener = listener;
    }

    public void setMaxFlingLoop(float maxFlingLoop) {
        this._maxFlingLoop = maxFlingLoop;
    }

    public void setScrollStepSize(float scrollStepSize) {
        this._scrollStepSize = scrollStepSize;
    }

    public void setShouldManageEvent(boolean eventManaged) {
        this._shouldManageEvent = eventManaged;
    }

    /**
     * start the animation with the specified duration.
     */
    public void start()
    {
        // Starting before the resolution is set is remembered so initializeBitmaps can restart the
        // animation later.
        if (!_onSizeChangedCalled)
            _isStartBeforeOnsizeChange = true;
        // If a fling animation runs, stop it
        _animationMultiple.stopAnimation();
        _animatedDrawable.start();
    }

    /**
     * start the animation to run once with the specified duration.
     */
    public void startOneLoop()
    {
        // startOneLoop leaves a running animation alone; otherwise it forces a single pass.
        if (!_animatedDrawable.isRunning()) {
            _animatedDrawable.setOneShot(true);
            start();
        }
    }

    /**
     * Stop the animation.
     */
    public void stop()
    {
        _animationMultiple.stopAnimation();
        _animatedDrawable.stop();
    }

    /**
     * Pause the animation if it is running, on the other hand run it.
     */
    public void togglePlayPause()
    {
        if (isRunning())
            stop();
        else
            start();
    }

    /**
     * Compute the images size from the frame at the given index.
     * 
     * @param index The index in {@link #_filePaths}.
     */
    private void computeImgSize(int index)
    {
        Point bitmapSizeFromIndex = getBitmapSize(index);
        if (bitmapSizeFromIndex != null)
            adjustBitmapRsolution(bitmapSizeFromIndex.x, bitmapSizeFromIndex.y);
    }
}
