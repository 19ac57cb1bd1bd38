/*
 * Builds per-chapter progress items from the document's page groups, reports download progress to
 * AnnotationSourceListeners, and offers a document facade for file lookup. The constructor turns
 * each page group into a ChapterProgress and indexes it by group name and by every page location.
 * It then hooks part-download progress, which updates the matching chapter, and whole-stream
 * progress, which is throttled and reported with a null item. getDocumentSource lazily wraps the
 * current reader view's document and rebuilds the wrapper when that view changes. release drops
 * the wrapper and the part-download listener.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.PageReaderView;
import com.ralvavan.dp.reader.engine.PartDownloadManager;
import com.ralvavan.dp.reader.engine.PartDownloadManager.PartProgressListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AnnotationSourceImpl implements AnnotationSource {

    protected ReaderActivity readerActivity;
    protected Collection<Object> objects = new ArrayList<>();

    protected Collection<AnnotationSourceListener> listeners = new ArrayList<>();

    /**
     * Chapters are stored in the iteration order of the map returned by getPageGroups.
     */
    protected List<AnnotationSourceItem> chapters = new ArrayList<>();

    protected HashMap<Location.PageLocation, AnnotationSourceItem> chapterByLocation = new HashMap<>();
    /**
     * The key is the page-group name, which the part-download listener also receives as partId.
     */
    protected HashMap<String, ChapterProgress> chapterByName = new HashMap<>();

    protected PartProgressListener progressListener;
    protected ReaderView readerView;
    protected DocumentSource documentSource;
    /**
     * Time of the last stream progress report, used to throttle reports. It starts at construction
     * time.
     */
    protected long startTime;

    /*package*/ AnnotationSourceImpl(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;

        this.startTime = System.currentTimeMillis();

        ReaderView readerView = readerActivity.getReaderView();
        AVEDocument document;
        if (readerView != null) {
            document = readerView.getAveDocument();
        } else {
            document = readerActivity.getDocument();
        }

        Map<String, List<Page>> pagesByChapter = document.getPageGroups();
        // Chapters are built only when page groups exist and a reader view supplies the reader id.
        // Otherwise every chapter collection stays empty.
        if (pagesByChapter != null && readerView != null) {
            for (Map.Entry<String, List<Page>> e : pagesByChapter.entrySet()) {
                ChapterProgress chapter = new ChapterProgress();
                chapter.name = e.getKey();
                // Each page group must be non-empty, since get(0) throws on an empty list. Start
                // is the first page and end is the last page.
                chapter.start = LocationConverter.createLocation(readerView.getReaderId(), e.getValue().get(0));
                chapter.end = LocationConverter.createLocation(readerView.getReaderId(), e.getValue().get(e.getValue().size() - 1));

                chapters.add(chapter);
                chapterByName.put(e.getKey(), chapter);
                int size = e.getValue().size();
                for (int i = 0; i < size; i++) {
                    Page page = e.getValue().get(i);
                    Location.PageLocation readerLocation = LocationConverter.createLocation(readerView.getReaderId(), page);
                    // A page that appears in several groups ends up mapped to the group processed
                    // last.
                    chapterByLocation.put(readerLocation, chapter);
                }
            }
        }

        PartDownloadManager pageEventHelper = readerActivity.getPageEventHelper();
        if (pageEventHelper != null) {
            progressListener = new PartProgressListener() {
                @Override
                public void onPartProgress(String partId, double progress, int globalProgressPercent) {
                    // Part ids with no chapter of the same name are ignored.
                    ChapterProgress chapterProgress = chapterByName.get(partId);
                    if (chapterProgress != null) {
                        // Progress arrives in percent: 45.0 becomes 0.45 and a global 80 becomes
                        // 0.8. Listeners are notified only when the chapter's fraction changes, so
                        // repeated equal values are dropped.
                        if (chapterProgress.getProgress() != ((float) progress) / 100) {
                            chapterProgress.progress = ((float) progress) / 100;
                            notifyProgress(((float) globalProgressPercent) / 100, chapterProgress);
                        }
                    }
                }
            };
            pageEventHelper.addProgressListener(progressListener);
        }

        try {
            ZaveStreamManager zaveStreamManager = ZaveStreamManager.getInstance();
            if (zaveStreamManager.isStreamable()) {
                zaveStreamManager.setGlobalProgressListener(new ZaveStreamManager.StreamGlobalProgressListener() {
                    @Override
                    public void onFileDownload(long downloadedTotalSize, long totalTotalSize) {
                        long currentTime = System.currentTimeMillis();
                        // Reports at most once per second, except that a completed download
                        // (downloaded at least total) is always reported.
                        if (currentTime - startTime > 1000 || downloadedTotalSize >= totalTotalSize) {
                            startTime = System.currentTimeMillis();
                            // Integer division truncates to a whole percent before scaling, so 1
                            // of 3 bytes gives 100/3 = 33, then 0.33. A total of 0 is divided as
                            // 1, so 0 of 0 gives 0.0.
                            final float value = (((float) (downloadedTotalSize * 100 / (totalTotalSize == 0 ? 1 : totalTotalSize))) / 100);
                            SafeHandler.getInstance().createHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null item marks overall stream progress rather than a
                                    // single chapter.
                                    notifyProgress(value, null);
                                }
                            });
                        }
                    }
                });
            }
        } catch (NotInitializedException e) {
            // Without an initialized stream manager no stream progress is reported, but
            // construction still completes.
            e.printStackTrace();
        }

    }

    @Override
    public void removeProgressListener(AnnotationSourceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addProgressListener(AnnotationSourceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void release() {
        clearDocument();
        PartDownloadManager pageEventHelper = readerActivity.getPageEventHelper();
        if (pageEventHelper != null) {
            pageEventHelper.removeProgressListener(progressListener);
        }
    }

    private void clearDocument() {
        readerView = null;
        documentSource = null;
    }

    public void notifyProgress(float progress, AnnotationSourceItem item) {
        for (AnnotationSourceListener l : listeners) {
            l.onProgress(progress, item);
        }
    }

    @Override
    public Collection<AnnotationSourceItem> getChapters() {
        // No chapters when the document is not navigable
        boolean hidden;
        PageReaderView readerView = readerActivity.getReaderView();
        if (readerView != null) {
            hidden = !readerView.getAveDocument().isNavigable();
        } else {
            hidden = !readerActivity.getDocument().isNavigable();
        }

        if (hidden) {
            return null;
        } else {
            return chapters;
        }
    }

    @Override
    public AnnotationSourceDocument getDocumentSource() {
        if (ReaderTypeUtils.isReflowNextgen(readerActivity)) {
            // Nothing for this reader.
            return null;
        }
        ReaderView readerView = readerActivity.getReaderView();
        if (readerView == null) {
            return null;
        }
        if (readerView != this.readerView) {
            clearDocument();
            this.readerView = readerView;
            documentSource = new DocumentSource(readerView.getAveDocument());
        }

        return documentSource;
    }

    /**
     * progress is a fraction from 0 to 1 set by part-download events, and it starts at 0.
     */
    class ChapterProgress implements AnnotationSourceItem {
        String name;
        Location.PageLocation start;
        Location.PageLocation end;
        float progress;

        public float getProgress() {
            return progress;
        }
    }

    /**
     * Wraps a single AVEDocument. isLoaded and isRightToLeft read that document directly.
     */
    class DocumentSource implements AnnotationSourceDocument {


        protected AVEDocument document;

        protected Location.PageLocation startLocation = null;
        protected Location.PageLocation endLocation = null;
        protected Location.PageLocation currentLocation = null;

        DocumentSource(AVEDocument document) {
            this.document = document;
        }

        @Override
        public boolean isLoaded() {
            return document.isReady();
        }

        @Override
        public boolean isRightToLeft() {
            return document.isRightToLeft();
        }


        @Override
        public File getFile(Location location) {
            // Turns the SDK location back into a reader location, so an unsupported kind throws a
            // RuntimeException from toReaderLocation.
            ReaderLocation readerLocation = LocationConverter.toReaderLocation(location);
            return document.getFileForLocation(readerActivity, readerLocation);
        }
    }
}
