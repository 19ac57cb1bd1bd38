/*
 * Measures the time from an image's submit to its being set, in milliseconds, and reports it to
 * the TimingListener.
 */
package app.image.timing;

import android.graphics.drawable.Animatable;

import app.image.listener.BaseImageListener;

public class ImageLoadTimer extends BaseImageListener {
    private long startTime = -1;
    private long endTime = -1;
    private TimingListener listener;

    public ImageLoadTimer(TimingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        // Each submit resets the start, so the reported time runs from the latest submit.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onImageSet(String id, Object info, Animatable animatable) {
        endTime = System.currentTimeMillis();

        if (listener != null) {
            listener.onElapsed(endTime - startTime);
        }
    }
}
