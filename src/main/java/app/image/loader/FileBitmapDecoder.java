/*
 * Decodes an image file into a bitmap in two passes, each over a freshly opened stream. The first
 * pass reads only the dimensions, and the second decodes pixels into a bitmap taken from the
 * shared pool. cancel() may run on another thread while decode() works: it sets an atomic flag
 * that decode() checks between steps, asks the running decode to stop, and closes the streams that
 * decode() keeps in fields for that purpose.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

public class FileBitmapDecoder implements ImageLoader.BitmapDecoder{
    /**
     * Atomic, so a cancel made on one thread is seen by decode() on the decoding thread.
     */
    private final AtomicBoolean cancelled;
    /**
     * Reused across calls, so decode() resets each option it relies on at the start and clears
     * inBitmap in finally.
     */
    private BitmapFactory.Options decodeOptions;
    private InputStream inputStream = null;
    private BufferedInputStream decodeStream = null;
    private BufferedInputStream boundsStream = null;

    public FileBitmapDecoder(){
        this.cancelled = new AtomicBoolean();
        decodeOptions = new BitmapFactory.Options();
    }

    @Override
    public Bitmap decode(ImageLoadRequest request){
        if (isCancelled()) {
            return null;
        }
        File f = new File(request.getPath());
        Bitmap bitmap = null;
        if (!isCancelled()) {
            try {
                inputStream = InputStreamFactory.getInstance().createInputStream(f);
                boundsStream = new BufferedInputStream(inputStream);
                decodeOptions.inJustDecodeBounds = true;
                decodeOptions.inBitmap = null;
                decodeOptions.inMutable = true;
                // With inJustDecodeBounds set, this fills outWidth and outHeight without
                // allocating pixels but consumes boundsStream, which is why the pixel pass opens a
                // second stream.
                BitmapFactory.decodeStream(boundsStream, null, decodeOptions);
                // Reset to 1 so that a scale from an earlier call never carries over when the
                // request has no size.
                decodeOptions.inSampleSize = 1;

                if(request.getSize() != null && !isCancelled()){
                    decodeOptions.inSampleSize = BitmapUtils.getScale(decodeOptions, request.getSize());
                }

                if(!isCancelled()){
                    // A pooled ARGB_8888 bitmap at the full outWidth by outHeight is offered as
                    // inBitmap so the decoder can write into existing memory; if the pool returns
                    // null, the decoder allocates.
                    decodeOptions.inBitmap = ImageLoader.getBitmapPool().obtain(decodeOptions.outWidth, decodeOptions.outHeight, Bitmap.Config.ARGB_8888);
                    decodeOptions.inJustDecodeBounds = false;

                    if(!isCancelled()){
                        decodeStream = new BufferedInputStream(InputStreamFactory.getInstance().createInputStream(f));
                        bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
                    }
                }
            } catch (final Exception e){
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "ImageLoader", "out of memory error!", error);
            } finally {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(boundsStream);
                IOUtils.closeQuietly(decodeStream);
                // Dropping inBitmap stops these shared options from holding a bitmap into the next
                // call.
                decodeOptions.inBitmap = null;
            }
        }
        // A cancel that arrives after decoding finished sends the bitmap back to the pool instead
        // of returning it.
        if(isCancelled() && bitmap != null){
            ImageLoader.getBitmapPool().recycle(bitmap);
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void cancel(){
        cancelled.set(true);
        if(decodeOptions != null){
            // This asks a decode in progress to stop, and closing the streams makes a blocked read
            // fail.
            decodeOptions.requestCancelDecode();
        }
        IOUtils.closeQuietly(inputStream);
        IOUtils.closeQuietly(boundsStream);
        IOUtils.closeQuietly(decodeStream);
    }

    public boolean isCancelled(){
        return cancelled.get();
    }
}
