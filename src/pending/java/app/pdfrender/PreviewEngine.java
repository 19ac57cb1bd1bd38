/*
 * Renders missing PDF page previews into a hidden folder under the document root, one request
 * after another. start records the context and the folder, then queues each page of every
 * article's current layout; a page whose resources are not ready is queued later by a one-shot
 * listener. A preview whose JPEG already exists is marked loaded at once, and the rest become
 * requests in a sorted queue. scheduleNext starts a RenderTask for the first request, and each
 * task's callbacks start the next one, preferring the pending subset chosen by prepareLookup.
 */
package app.pdfrender;

import android.content.Context;
import android.graphics.Point;
import android.os.RemoteException;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.PreviewLayoutElement;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.PdfPreviewDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles PDF previews rendering.
 */
public class PreviewEngine {
    private Context context;
    private PreviewRequest lookup;
    /**
     * Requests waiting to render, sorted by PreviewRequest.compareTo. A request equal by that
     * order to one already present is not added.
     */
    private TreeSet<PreviewRequest> queue;
    /**
     * A view of queue from prepareLookup's page onward, so taking a request from here also removes
     * it from queue.
     */
    private TreeSet<PreviewRequest> pending;
    private SingleThreadExecutor executor = new SingleThreadExecutor();
    /**
     * True while no render chain is active. scheduleNext clears it when it starts a chain, the
     * chain sets it again once queue is empty, and halt clears it so the resources listener no
     * longer starts a chain.
     */
    private boolean running = true;
    /**
     * Atomic because destroy sets it while tasks and posted runnables read it; once it is set,
     * late callbacks do nothing.
     */
    private AtomicBoolean terminated = new AtomicBoolean(false);
    private RenderTask renderTask;
    private String previewDir;

    private int previewSize;

    private static PreviewEngine sInstance;

    /**
     * Returns the singleton instance to the preview engine.
     * In order to start rendering pdf previews, you will need to
     * call start() method, passing the source AVEDocument.
     */
    public static PreviewEngine getInstance() {
        if (sInstance == null)
            sInstance = new PreviewEngine();
        return sInstance;
    }

    /**
     * Destroys this singleton instance and stops any current processing.
     */
    public static void destroy() {
        // After this runs, callbacks from tasks already sent check terminated or sInstance and
        // return without touching the elements.
        if (sInstance !=null) {
            PdfRendererConnection.releaseAll();
            sInstance.executor.clear();
            sInstance.executor.terminate();
            sInstance.executor.interrupt();
            sInstance.terminated.set(true);
            sInstance.reset();
            sInstance.context = null;
            sInstance = null;
        }
    }

    public PreviewEngine() {
        queue = new TreeSet<PreviewRequest>();
    }

    private void scheduleNext() {
        // Example: three queued requests make running false, so the first request is removed and
        // rendered; an empty queue only marks the engine idle.
        if (queue.size()>0)
            running = false;
        else
            running = true;


        if (!running) {
            if (renderTask!=null)
                renderTask.cancelAll();
            PreviewRequest next = queue.first();
            queue.remove(next);
            startRender(next);
        }
    }

    /**
     * Creates the render task of request, keeps it as the current one and runs it.
     */
    private void startRender(PreviewRequest request) {
        // Becomes the current task, which reset and scheduleNext cancel.
        renderTask = new RenderTask(request);
        renderTask.executeOnExecutor(executor);
    }


    /**
     * Queues request to render the previews of a particular page.
     * If the page resources are not available yet, the request is
     * queued once they become available.
     * @param page Page to render
     */
    public void queuePagePreviews(final Page page) {
        // context and previewDir must already be set by start, because the preview size and the
        // output path depend on them.
        if (page.getPageStatus().isResourcesAvailable()) {
            if (page instanceof Spread) {
                Spread pageSpread = (Spread) page;
                List<LayoutElementDescription> elementDescriptions = page.getElementDescriptions();

                // Counts every element description, PDF or not, and is used as the page index
                // within the spread.
                int pageIndex = 0;
                for (LayoutElementDescription ed : elementDescriptions) {
                    if (ed instanceof PdfPreviewDescription) {
                        PagePreviewSize size = new PagePreviewSize(context, pageSpread, pageIndex);
                        Point s = size.getSize();
                        // The file name comes from the cache key, so a preview with the same size,
                        // ratio, height and index is reused across runs.
                        String outPath = previewDir + File.separator + size.getCacheKey() + ".jpg";
                        boolean available = new File(outPath).exists();

                        PdfPreviewDescription d = (PdfPreviewDescription)ed;
                        // The preview size is set on the element whether or not a render is
                        // needed.
                        d.setPreviewWidth(s.x);
                        d.setPreviewHeight(s.y);
                        if (!available) {
                            PreviewRequest request = new PreviewRequest(outPath, page, d, pageIndex, s.x, s.y);
                            queue.add(request);
                        } else {
                            d.setPdfPreviewPath(outPath);
                            PreviewLayoutElement ple =  (PreviewLayoutElement)d.getStatus();
                            ple.setPreviewState(Status.LoadState.Loaded);
                        }
                    }
                    pageIndex++;
                }
            }
        } else {
            page.getPageStatus().addPropertyChangeListener(PageStatus.Event.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    // One-shot: the listener removes itself before queuing, so the page is queued
                    // once per registration.
                    page.getPageStatus().removePropertyChangeListener(PageStatus.Event.RESOURCESAVAILABLE.toString(), this);
                    queuePagePreviews(page);
                    // Starts a chain only when none is active, and not after stop.
                    if (running)
                        scheduleNext();
                }
            });
        }
    }


    /**
     * Renders one request through the rendering connection. Its callbacks pick and start the
     * request that follows, so the tasks form a chain.
     */
    class RenderTask extends Task<PreviewRequest, Object> {

        public RenderTask(PreviewRequest request) {
            super(request);
        }

        /**
         * Takes the next request from pending while it has any, otherwise from queue, and then
         * drops pending. With both empty, the engine goes idle. A cancelled task schedules
         * nothing.
         */
        private void scheduleNextRender() {
            if (!isCancelled()) {
                RenderTask renderTask = null;
                if (pending!=null && pending.size()!=0) {
                    PreviewRequest next = pending.first();
                    pending.remove(next);
                    renderTask = new RenderTask(next);

                } else {
                    if (queue.size()>0) {
                        PreviewRequest next = queue.first();
                        queue.remove(next);
                        renderTask = new RenderTask(next);
                        pending = null;
                    }
                    else {
                        running = true;
                    }
                }
                if (renderTask != null) {
                    PreviewEngine.this.renderTask = renderTask;
                    renderTask.executeOnExecutor(executor);
                }
            }
        }

        /**
         * Posts the scheduling through SafeHandler and skips it once the engine is terminated.
         */
        private void postNextRender() {
            SafeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (!terminated.get())
                        scheduleNextRender();
                }
            });
        }

        @Override
        public Object doInBackground() {
            try {
                if (terminated.get())
                    return null;

                PdfRendererConnection rc = PdfRendererConnection.getDefault(context);
                if (rc != null) {
                    // The source PDF may not be downloaded yet; in that case the request is
                    // retried below instead of sent.
                    File f = new File(_data.element.getFileSource().getPath());
                    if (f.exists()) {
                        rc.renderPage(
                                _data.element.getFileSource().getPath(),
                                _data.outputPath, _data.element.getPageIndex(),
                                _data.width, _data.height, new RenderCallback() {
                                    @Override
                                    public void onError(Exception e) {
                                        // A RemoteException restarts the same request, while any
                                        // other error moves on to the next one.
                                        if (e instanceof RemoteException) {
                                            // retry the same request
                                            startRender(_data);
                                        } else {
                                            postNextRender();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(final String outputPath) {
                                        // A null path means the service disconnected before
                                        // rendering, so the request is skipped.
                                        if (outputPath != null) {
                                            File out = new File(outputPath);
                                            boolean ok = out.exists();
                                            if (EngineConfig.DEBUG)
                                                Log.e("RenderPreviews", ">>> Rendered " + _data.element.getFileSource().getPath());
                                            SafeHandler.getInstance().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The element is updated only while the engine still
                                                    // exists; then the next request is scheduled.
                                                    if (sInstance != null && !sInstance.terminated.get()) {
                                                        try {
                                                            _data.element.setPdfPreviewPath(outputPath);
                                                            PreviewLayoutElement p = (PreviewLayoutElement) _data.element.getStatus();
                                                            p.setPreviewState(Status.LoadState.Loaded);
                                                            scheduleNextRender();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            Log.d("RenderPreviewsEngine", "Aborting preview rendering, as output path was null for " + _data.element.getFileSource().getPath() + ", with page id " + _data.element.getPageIndex());
                                            postNextRender();
                                        }
                                    }
                                });
                    } else {
                        // document has not been downloaded yet: queue the request again
                        Thread.sleep(1000);
                        // After the one-second wait on the task's thread, the request goes back
                        // into queue and the request ordered right after it starts, so one missing
                        // file does not stall the others. If there is no such request, or this
                        // task was cancelled, normal scheduling resumes.
                        SafeHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (EngineConfig.DEBUG)
                                    Log.d("RenderPreviews", ">>> Not Downloaded: " + _data.element.getFileSource().getPath());
                                // Example: with A and C queued and this request B between them,
                                // higher(B) is C, so C starts next and B waits in queue.
                                PreviewRequest next = queue.higher(_data);
                                queue.add(_data);
                                if (next != null && !isCancelled()) {
                                    queue.remove(next);
                                    startRender(next);
                                } else {
                                    scheduleNextRender();
                                }
                            }
                        });
                    }
                } else {
                    postNextRender();
                }
            } catch (Exception e) {
                e.printStackTrace();
                postNextRender();
            }
            return null;
        }

        @Override
        public void postExecute(Object result) {

        }
    }

    /**
     * One preview to render: the element to update, its page index within the spread, the output
     * file and the pixel size.
     */
    class PreviewRequest implements Comparable<PreviewRequest> {
        Page page;
        int index;
        String outputPath;
        PdfPreviewDescription element;
        boolean done = false;
        int width;
        int height;

        public PreviewRequest(String outputPath, Page page, PdfPreviewDescription element, int index, int width, int height) {
            this.outputPath = outputPath;
            this.page = page;
            this.index = index;
            this.element = element;
            this.width = width;
            this.height = height;
        }

        @Override
        public int compareTo(PreviewRequest another) {
            int compare = Integer.valueOf(page.getBackgroundRatio()).compareTo(another.page.getBackgroundRatio());
            if (compare == 0)
                compare = Integer.valueOf(page.getPreviewHeight()).compareTo(another.page.getPreviewHeight());
            if (compare == 0)
                compare = Integer.valueOf(index).compareTo(another.index);

            return compare;
        }
    }

    private void halt() {
        this.running = false;
    }

    public void start(Context context, final AVEDocument document) {
        File docDir = new File(document.getRootPath());
        this.context = context;
        // Previews go into a .previews folder under the document root, which is created when
        // missing.
        previewDir = document.getRootPath() + File.separator + ".previews";
        File dir = new File(previewDir);
        if (!dir.exists())
            dir.mkdirs();

        Point size = DeviceUtils.getDisplaySize(context);
        previewSize = Math.min(size.x, size.y);

        for (Article a: document.getArticles()) {
            // Only the pages of each article's current layout are queued.
            for (Page p : a.getLayout(a.getCurrentLayout(context)).getPages()) {
                queuePagePreviews(p);
            }
        }
        scheduleNext();
    }


    public void stop() {
        // halt only stops the resources listener from starting a chain; a chain that is already
        // running continues.
        this.halt();
    }


    public void reset() {
        // Cancels the current task and empties queue; pending, as a view of queue, empties as
        // well.
        if (this.renderTask!=null)
            this.renderTask.cancelAll();
        if (queue !=null)
            queue.clear();
    }

    public void prepareLookup(Page page) {
        // A page without descriptions, or whose first description is not a PDF preview, leaves
        // pending unchanged.
        if (page.getElementDescriptions().size()>0) {
            LayoutElementDescription firstElement = page.getElementDescriptions().get(0);
            if (firstElement instanceof PdfPreviewDescription) {
                // A probe with index 0 and no output path, used only for ordering, so tailSet
                // covers this page's requests and all those sorted after them.
                lookup = new PreviewRequest(null, page, (PdfPreviewDescription) firstElement, 0, 0, 0);
                pending = (TreeSet<PreviewRequest>)queue.tailSet(lookup);
                // An empty view becomes null, so scheduleNextRender falls back to queue.
                if (pending.size() == 0) {
                    pending = null;
                }
            }
        }
    }
}
