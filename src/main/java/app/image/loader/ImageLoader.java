/*
 * Queues image decode requests, runs them in the background and shows each result in a weakly held
 * ImageView, fading from the bitmap shown before to the new one. startLoading() submits requests
 * from requestIndex onward. Each DecodeTask calls its request's decoder off the main thread, and
 * on success onPostExecute advances requestIndex and swaps the drawable. Bitmaps leaving the view
 * go back to a pool shared by all loaders, which the file decoder draws on for reuse. clear()
 * cancels every request, shuts the executor down and releases the shown bitmaps, and a later
 * startLoading() creates a new executor.
 */
package app.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.pdf.PdfBitmapRenderer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ImageLoader class loads the images asynchronously from the Path property. Once loaded, the image is displayed in the ImageView referenced by imageViewRef.
 */
public class ImageLoader {
    /**
     * One thread per loader, so its file requests decode one after another in submission order.
     */
    protected ExecutorService executor;
    /**
     * Shared by every loader, and PdfPageRequest runs on it, so PDF page renders from different
     * loaders never overlap.
     */
    public static ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Counts successfully loaded images and is where the next startLoading() pass begins.
     */
    private int requestIndex;
    private WeakReference<ImageView> imageViewRef;
    private Context context;
    /**
     * Set by clear(), reset by startLoading() and checked between requests.
     */
    private boolean cancelled;
    private ArrayList<ImageLoadRequest> requests;
    /**
     * Static, so pooled bitmaps are reused across loaders, with at most 6 kept per width and
     * height.
     */
    protected static BitmapPool bitmapPool = new BitmapPool(6);

    public ImageLoader(Context context) {
        this.executor = Executors.newSingleThreadExecutor();
        this.initialize(context);
        this.requestIndex = 0;
        this.cancelled = false;
    }

    private void initialize(Context context){
        this.context = context;
        this.requests = new ArrayList<>();
    }

    public ImageLoader queuePdfPage(String documentDirectory, String pdfFilePath, int pageIndex, Point screenSize, int size) {
        // When pdfFilePath does not exist, a PdfPageRequest with a PdfBitmapRenderer is queued;
        // when it does exist, that file is decoded like any other image.
        if(!new File(pdfFilePath).exists()) {
            this.requests.add(new PdfPageRequest(documentDirectory, pdfFilePath, new PdfBitmapRenderer(), pageIndex, size, this, screenSize));
        } else {
            queueFile(pdfFilePath);
        }
        return this;
    }

    /**
     * Empty the requests and cancel them if possible
     */
    public void clear(){
        cancelled = true;
        if(requests != null && !requests.isEmpty()){
            for(ImageLoadRequest request : requests){
                request.cancel();
            }
            requests.clear();
        }
        // Requests are cancelled before the shutdown so that running decodes are told to stop.
        executor.shutdown();
        if (getImageView() != null) {
            Drawable d = getImageView().getDrawable();
            if (d != null && d instanceof CrossfadeDrawable) {
                CrossfadeDrawable cd = (CrossfadeDrawable) d;
                // Every layer goes back to the pool here, unlike onPostExecute, which keeps the
                // top layer; getImageView() needs setImageView() to have been called first.
                for (int i = 0; i < cd.getNumberOfLayers(); i++) {
                    BitmapDrawable bd = (BitmapDrawable) cd.getDrawable(i);
                    Bitmap bitmap = bd.getBitmap();
                    bitmapPool.recycle(bitmap);
                }
            }
            getImageView().setImageDrawable(null);
            imageViewRef.clear();
        }
        resetRequestIndex();
    }

    public ImageLoader startLoading(){
        this.cancelled = false;
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // The bound is read on each pass, so requests added while the loop runs are included.
        for (int i=requestIndex;i<(requests != null ? requests.size() : 0);i++) {
            if(this.isCancelled()){
                break;
            }
            ImageLoadRequest request = requests.get(i);
            try {
                if(request.getDelay() > 0){
                    Thread.sleep(request.getDelay());
                }
            } catch (InterruptedException ex) {
            }
            // Requests without a path, and PDF requests without a file path, are skipped.
            if(!this.isCancelled() && request.getPath() != null){
                if(request instanceof PdfPageRequest){
                    PdfPageRequest pdfRequest = (PdfPageRequest) request;
                    if(pdfRequest.getFilePath() == null || pdfRequest.getFilePath().isEmpty()){
                        continue;
                    }
                }
                // A task runs once: one still running is left to finish, and a finished one (a
                // failed decode, or a request before a resetRequestIndex()) gets a new task.
                if (request.decodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                    continue;
                }
                if (request.decodeTask.getStatus() == AsyncTask.Status.FINISHED) {
                    request.decodeTask = new DecodeTask(request, this);
                }
                request.execute();
            }
        }
        return this;
    }

    public static BitmapPool getBitmapPool(){
        return bitmapPool;
    }

    public ImageLoader queueFile( String requestId){
        this.requests.add(new ImageLoadRequest(requestId, new FileBitmapDecoder(), this));
        return this;
    }

    public void resetRequestIndex(){
        requestIndex = 0;
    }

    /**
     * Get the ImageView to display the image after load
     */
    public ImageView getImageView() {
        return imageViewRef.get();
    }

    public void onImageLoaded(){
        requestIndex += 1;
    }

    static class CrossfadeDrawable extends TransitionDrawable {
        public CrossfadeDrawable(Drawable... d) {
            super(d);
        }
    }

    /**
     * Decodes one request in the background; a bitmap produced after cancellation goes back to the
     * pool instead of being shown.
     */
    static class DecodeTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageLoadRequest request;
        private ImageLoader loader;

        public DecodeTask(ImageLoadRequest request, ImageLoader loader){
            this.request = request;
            this.loader = loader;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if(isCancelled()){
                return null;
            }

            Bitmap bitmap = null;
            ImageLoader.BitmapDecoder decoder = this.request.getDecoder();
            if(decoder != null && !isCancelled()){
                bitmap = decoder.decode(request);
            }

            if(isCancelled() && bitmap != null){
                ImageLoader.bitmapPool.recycle(bitmap);
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                this.loader.onImageLoaded();
                if (!this.isCancelled()) {
                    ImageView sampleView = this.loader.getImageView();
                    if (sampleView != null && !this.isCancelled()) {
                        Drawable currentDrawable = sampleView.getDrawable();

                        CrossfadeDrawable newFadeDrawable;
                        // Layers below the top one have already faded out and are recycled, and
                        // the top one becomes the starting layer of the next fade. For example,
                        // layers [A, B] become [B, new], with A back in the pool.
                        if (currentDrawable != null && currentDrawable instanceof CrossfadeDrawable){
                            CrossfadeDrawable cd = (CrossfadeDrawable) currentDrawable;
                            for (int i = 0; i < (cd.getNumberOfLayers()-1); i++) {
                                BitmapDrawable bd = (BitmapDrawable) cd.getDrawable(i);
                                Bitmap bitmap = bd.getBitmap();
                                ImageLoader.bitmapPool.recycle(bitmap);
                            }
                            Drawable lastDrawable = cd.getDrawable(cd.getNumberOfLayers()-1);
                            BitmapDrawable bd = new BitmapDrawable(sampleView.getResources(), result);
                            newFadeDrawable = new CrossfadeDrawable(lastDrawable, bd);
                        } else {
                            BitmapDrawable bd = new BitmapDrawable(sampleView.getResources(), result);
                            newFadeDrawable = new CrossfadeDrawable( bd);
                        }
                        sampleView.setImageDrawable(newFadeDrawable);
                        // The first image has one layer and appears at once, while later ones fade
                        // in over 100 ms.
                        if (newFadeDrawable.getNumberOfLayers() > 1) {
                            newFadeDrawable.startTransition(100);
                        }
                    }
                }
            }
            if(isCancelled() && result != null){
                ImageLoader.getBitmapPool().recycle(result);
            }
        }
    }

    /**
     * decode() runs on an executor thread, while cancel() comes from whichever thread calls
     * ImageLoadRequest.cancel().
     */
    public interface BitmapDecoder{
        public Bitmap decode(ImageLoadRequest request);
        public void cancel();
    }

    /**
     * Get the cancellation status
     */
    public boolean isCancelled() {
        return this.cancelled;
    }

    public ImageLoader setImageView(ImageView imageViewRef) {
        // Weak, so the loader does not keep the view alive.
        this.imageViewRef = new WeakReference(imageViewRef);
        return this;
    }
}
