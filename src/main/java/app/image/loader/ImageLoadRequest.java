/*
 * Pairs a path with the decoder that reads it and the DecodeTask that runs that decoder for the
 * owning loader; execute() submits the task to the loader's single-thread executor.
 */
package app.image.loader;

import android.graphics.Point;

public class ImageLoadRequest {
    protected ImageLoader.DecodeTask decodeTask;
    protected ImageLoader.BitmapDecoder decoder;
    protected ImageLoader loader;
    /**
     * Null unless a subclass sets it, and FileBitmapDecoder downsamples only when it is set.
     */
    protected Point size;
    protected String path;

    public ImageLoadRequest(String path, ImageLoader.BitmapDecoder decoder, ImageLoader loader) {
        this.path = path;
        this.loader = loader;
        this.decoder = decoder;
        this.decodeTask = new ImageLoader.DecodeTask(this, loader);
    }

    /**
     * Stops the decoder before the task so that a decode already in progress is aborted.
     */
    public void cancel() {
        this.decoder.cancel();
        this.decodeTask.cancel(true);
    }

    public int getDelay() {
        return 0;
    }

    public void execute() {
        this.decodeTask.executeOnExecutor(loader.executor);
    }

    public ImageLoader.BitmapDecoder getDecoder() {
        return this.decoder;
    }

    public String getPath() {
        return this.path;
    }

    public Point getSize() {
        return size;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
