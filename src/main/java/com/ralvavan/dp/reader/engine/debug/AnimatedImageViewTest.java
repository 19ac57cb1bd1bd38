/*
 * Debug activity that shows the images of a CarouselDescription, passed in the launching intent,
 * and flips through them with vertical scrolls. Each page change loads the next image at a coarse
 * sample size, and a delayed runnable then reloads it at full resolution once scrolling pauses.
 * The sample size adapts to load speed: a scroll that finds no load in flight refines it, one that
 * finds a load still running coarsens it, and sampleLock together with onDrawableShown marks when
 * a load has finished.
 */
package com.ralvavan.dp.reader.engine.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.draw.DrawLayoutElement2;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.CarouselDescription;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncPictureView;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapRequests;

import java.io.File;

public class AnimatedImageViewTest extends Activity {

    /**
     * Intent extra key whose value is read back with getSerializableExtra and cast to
     * CarouselDescription.
     */
    public static String EXTRA_IMAGE_DESCRIPTION = "LEAnimatedImageDescription";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CarouselDescription carouselDescription = (CarouselDescription) getIntent().getSerializableExtra(EXTRA_IMAGE_DESCRIPTION);
        AnimatedImageView2 imageView = new AnimatedImageView2(this, carouselDescription);
        setContentView(imageView);
    }

    class AnimatedImageView2 extends AsyncPictureView {

        CarouselDescription carousel;
        GestureDetector gestureDetector;
        /**
         * Held from a successful tryLock in onScroll until onDrawableShown unlocks it, so while a
         * load is pending, further scrolls go to increaseSampleSize.
         */
        DrawLayoutElement2.AtomicLock sampleLock = new DrawLayoutElement2.AtomicLock(false);
        int pageIndex = 0;
        /**
         * Uptime in milliseconds of construction or of the last shown drawable; page changes are
         * throttled against it, not against the previous scroll.
         */
        long lastScrollTime = 0;
        /**
         * Decode subsampling factor; it starts at 1 and is only halved or doubled within 1 and 16,
         * so it stays a power of two.
         */
        int sampleSize = 1;
        int scrollCount = 0;

        /**
         * Full-resolution reload of the current page; showPage cancels and reposts it, so only a
         * page left on screen for 500 ms gets it.
         */
        Runnable hiResRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("DEBUG", "Running HiRes");
                load(loadBitmap(pageIndex, 1));
                AnimatedImageView2.this.removeCallbacks(this);
            }
        };

        public AnimatedImageView2(Context context, CarouselDescription carouselDescription) {
            super(context);
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // The frame-rate value times 1000 is compared with milliseconds, so for
                    // example 0.1 allows a page change only once 100 ms have passed since
                    // lastScrollTime.
                    if ((e2.getEventTime() - lastScrollTime) > carousel.getAnimationFrameRate() * 1000) {
                        // A field loadingRequest equal to null and the lock being free are taken
                        // together as "no load in flight". A successful tryLock holds the lock
                        // until onDrawableShown unlocks it.
                        if (loadingRequest == null && sampleLock.tryLock()) {
                            adjustSampleSize();
                        } else {
                            increaseSampleSize();
                        }

                        Log.d("DEBUG", "Current sample size " + sampleSize);
                        // Positive distanceY steps forward and any other value steps back;
                        // wrapIndex turns an index past either end around the carousel.
                        showPage(pageIndex = wrapIndex(pageIndex + ((distanceY > 0) ? 1 : -1), carousel.getFileSources().size()));
                    }
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            });
            this.carousel = carouselDescription;
            showPage(0);
            lastScrollTime = SystemClock.uptimeMillis();
        }

        private BitmapRequests.Request loadBitmap(int index, int sampleSize) {
            int pageIndex = index;
            FileSource fileSource = carousel.getFileSources().get(pageIndex);
            File file = new File(fileSource.getAbsoluteFilePath());

            // The suffix test is case-sensitive, so a name ending in ".JPG" is decoded as
            // ARGB_8888.
            final boolean isJPEG = file.getName().endsWith(".jpeg") || file.getName().endsWith(".jpg");

            return BitmapRequests.configure(BitmapRequests.forFile(file),
                    isJPEG ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888,
                    sampleSize,
                    0, 0,
                    null);
        }

        /**
         * Halves the sample size only on every second call, for example 8 stays 8 after one idle
         * scroll and becomes 4 after the next.
         */
        private void adjustSampleSize() {
            scrollCount++;
            if (scrollCount > 1) {
                sampleSize = Math.max(1, sampleSize >> 1);
                scrollCount = 0;
            }

        }

        private void increaseSampleSize() {
            sampleSize = Math.min(16, sampleSize << 1);
        }

        /**
         * The double modulo keeps negative indices in range, for example -1 with max 5 gives (-1 +
         * 5) % 5 = 4; max 0 throws ArithmeticException.
         */
        public int wrapIndex(int index, int max) {
            return ((index % max) + max) % max;
        }

        @Override
        public void onDrawableShown(BitmapRequests.Request t, Drawable d, View imageView) {
            super.onDrawableShown(t, d, imageView);
            lastScrollTime = SystemClock.uptimeMillis();
            this.shownDrawable = d;
            this.loadingRequest = null;
            // Releasing the lock here lets the next scroll refine the sample size.
            sampleLock.unlock();
        }

        public void showPage(int index) {
            load(loadBitmap(index, sampleSize));
            this.removeCallbacks(hiResRunnable);
            this.postDelayed(hiResRunnable, 500);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // onDown returns true, so the detector claims the down event and receives the rest of
            // the gesture for scrolling.
            return gestureDetector.onTouchEvent(event) ||
                    super.onTouchEvent(event);
        }

    }

}
