/*
 * Turns reader engine events into calls on a StatsController: page changes, guided reading,
 * sublayouts, full-screen images and slideshows, actions, links and media playback. A single
 * instance is kept. Its constructor registers the document's stats and subscribes the tracker to
 * the engine's global listener and to four listener types on DispatchListenersManager, and
 * release() undoes the latter. For media, a playback start records the element's position in
 * mediaPositions, and a pause or completion reports the time played since then, through the two
 * visitor objects.
 */
package app.reader.stats;

import android.annotation.SuppressLint;
import android.view.View;

import actions.OpenLinkAction;
import app.events.DispatchListenersManager;
import app.stats.StatsController;
import app.visitors.EventWellVisitor;
import app.visitors.ReelVideoVisitor;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener.ContainerSizeListener;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener.ElementListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.MediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.MediaLayoutElement.MediaEventListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.LEImageListener;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionElement;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionFullScreenListener;
import com.ralvavan.dp.reader.layoutelements.sound.SoundLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement.SublayoutListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.MediaDescription;
import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.utils.media.MediaControllerView;

import java.util.HashMap;
import java.util.List;

import reel.video.ReelVideoView;

public class ReaderStatsTracker implements
        ContainerSizeListener,
        ElementListener,
        MediaEventListener,
        SublayoutListener,
        LEImageListener,
        ImagesCollectionFullScreenListener,
        ItemSelectionListener,
        AveActionListener {
    /**
     * Once set, getInstance() returns this whatever its arguments until release() clears it.
     */
    private static ReaderStatsTracker instance;
    private StatsController statsManager;
    private ReaderView readerEngine;
    private AVEDocument document;
    /**
     * The document's folder name, under which logStat() also registers stats.
     */
    private String documentId = null;
    private ReaderGlobalListener globalListener = null;

    /**
     * Maps an element id to its media position at the last playback start; written by
     * positionSaver and read by positionReporter.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> mediaPositions = new HashMap<>();

    /**
     * Records where a reel video or sound was when playback started, keyed by element id, so a
     * later pause or completion can report only the time played since that start.
     */
    private MediaPositionListener positionSaver = new MediaPositionListener() {
        @Override
        public void visitReelVideo(ReelVideoView element) {
            savePosition(element);
        }

        @Override
        public void visitSound(SoundLayoutElement element) {
            savePosition(element);
        }

        protected <T extends MediaLayoutElement<?> & MediaControllerView.MediaPlayerViewListener> void savePosition(T element) {
            // Overwrites any earlier position for the same id, so only the latest start counts as
            // the baseline.
            mediaPositions.put(element.getId(), element.getMediaCurrentPosition());
        }
    };

    /**
     * Reports played time since the last saved start. An element that was never started has no
     * baseline and reports nothing.
     */
    private MediaPositionListener positionReporter = new MediaPositionListener() {
        @Override
        public void visitReelVideo(ReelVideoView element) {
            int delta = currentDelta(element);
            // A zero or negative delta, such as after seeking backwards or with no saved start, is
            // not tracked.
            if (delta > 0) {
                // Stays 0 when the height is 0, so there is no division by zero; a 1920 by 1080
                // video gives about 1.78.
                double ratio = 0;
                if (element.getReelVideoHeight() > 0) {
                    ratio = (double)element.getReelVideoWidth() / element.getReelVideoHeight();
                }

                statsManager.trackVideo(String.valueOf(element.getId()),
                        delta,
                        ratio,
                        element.getLayoutElementDescription().getStatTag());
            }
        }

        @Override
        public void visitSound(SoundLayoutElement element) {
            int delta = currentDelta(element);
            if (delta > 0) {
                // The ratio here is that of the element's own width and height.
                statsManager.trackPodcast(String.valueOf(element.getId()),
                        delta,
                        (double)element.getWidth()/ element.getHeight(),
                        element.getLayoutElementDescription().getStatTag());
            }
        }

        protected <T extends MediaLayoutElement<?> & MediaControllerView.MediaPlayerViewListener> int currentDelta(T element) {
            int id = element.getId();
            // The baseline is not removed after reporting, so a pause followed by a completion
            // without a new start measures both deltas from the same start. For example, a start
            // at 10000 and a completion at 25000 report 15000.
            return mediaPositions.containsKey(id) ? element.getMediaCurrentPosition() - mediaPositions.get(id) : 0;
        }
    };

    /**
     * Each non-null stat of the document is registered under folderName before any listener is
     * added.
     */
    private ReaderStatsTracker(ReaderView engine, AVEDocument document, String folderName) {
        readerEngine = engine;
        this.document = document;
        documentId = folderName;

        statsManager = StatsController.getInstance(engine.getContext().getApplicationContext());
        for (BaseStats stat : document.getStats()) {
            if (stat != null) {
                statsManager.registerFactory(folderName, stat);
            }
        }

        // Global engine listeners are added only when the engine has a global listener, while the
        // four dispatch registrations happen regardless.
        if (statsManager != null) {
            globalListener = readerEngine.getGlobalListener();
            if (globalListener != null) {
                globalListener.addContainerSizeListener(this);
                globalListener.addSublayoutItem(this);
                globalListener.addElementListener(this);
                globalListener.addLayoutElementItem(this);
            }

            DispatchListenersManager.getInstance().register(LEImageListener.class, this);
            DispatchListenersManager.getInstance().register(ImagesCollectionFullScreenListener.class, this);
            DispatchListenersManager.getInstance().register(ItemSelectionListener.class, this);
            DispatchListenersManager.getInstance().register(AveActionListener.class, this);
        }
    }

    /**
     * Not synchronized; the first call's engine, document and folder name are kept, and later
     * arguments are ignored.
     */
    public static ReaderStatsTracker getInstance(ReaderView engine, AVEDocument document, String folderName) {
        if (instance == null) {
            instance = new ReaderStatsTracker(engine, document, folderName);
        }
        return instance;
    }

    /**
     * Unregisters the instance from the dispatch manager, drops it and clears its engine and
     * document references, then releases the StatsController. The global listeners registered in
     * the constructor stay with the engine, which is built for this one document.
     */
    public static void release() {
        if (instance != null) {
            DispatchListenersManager.getInstance().unregister(LEImageListener.class, instance);
            DispatchListenersManager.getInstance().unregister(ImagesCollectionFullScreenListener.class, instance);
            DispatchListenersManager.getInstance().unregister(ItemSelectionListener.class, instance);
            DispatchListenersManager.getInstance().unregister(AveActionListener.class, instance);
            instance.document = null;
            instance.readerEngine = null;
            instance = null;
        }
        // Runs even when no instance exists.
        StatsController.release();
    }

    @Override
    public void onGuidedReading(ReadingMotion readingMotion) {
        // Nothing is tracked without a motion style, because the style's id is the tracked value.
        if (readingMotion == null || readingMotion.getStyle() == null) {
            return;
        }

        statsManager.trackEvent(StatsEventType.GUIDEDREADING, readingMotion.getStyle().getId());
    }

    @Override
    public void onContainerSizeChanged(LayoutContainer layoutContainer, int previousPage, int currentPage) {
        if (layoutContainer == null || document == null) {
            return;
        }

        layoutContainer.getPageModel();
        String pageLabel = "";

        // For a PDF, the label is the page number SpreadHelper gives for the page and its index in
        // the spread, plus one, for example "5" for 4. Otherwise it is the previous and current
        // page, each plus one, then h for a landscape layout or v, for example "3-4-h" for pages 2
        // and 3.
        if (document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            int pageNumber = SpreadHelper.getPageNumberAt(layoutContainer.getPage(), layoutContainer.getCurrentPageIndexInSpread());
            pageLabel += (pageNumber + 1);
        } else {
            pageLabel = (previousPage + 1) + "-" + (currentPage + 1) + "-" + (document.getLayout(readerEngine.getContext()).getType() == LayoutSpec.TYPE_LANDSCAPE ? "h" : "v");
        }
        // The article title is taken at previousPage, so previousPage must be a valid article
        // index.
        statsManager.readPage(pageLabel, layoutContainer.getPageModel().getStatId(), document.getArticles().get(previousPage).getTitle());
    }

    @Override
    public void onPlaybackCompleted(MediaLayoutElement<?> mediaLayoutElement, MediaDescription mediaDescription) {
        // Both completion and pause report elapsed time. Only a start stores a new baseline.
        mediaLayoutElement.accept(positionReporter);
    }

    @Override
    public void onPlaybackPaused(MediaLayoutElement<?> mediaLayoutElement, MediaDescription mediaDescription) {
        // A pause reports the time played since the last start, as completion does.
        mediaLayoutElement.accept(positionReporter);
    }

    @Override
    public void onSublayoutEntered(SubLayoutElement subLayoutElement, int item) {
        // Uses the stat id of the page shown in the sublayout's current container; the item index
        // is not used.
        statsManager.enterSublayout(subLayoutElement.getCurrentLayoutContainer().getPageModel().getStatId());
    }

    @Override
    public void onFullScreenRequested(ImagesCollectionElement imagesCollectionElement) {
        statsManager.trackEvent(StatsEventType.SLIDESHOWFULLSCREEN, imagesCollectionElement.getLayoutElementDescription().getStatTag());
    }

    @Override
    public void onAveAction(View view, AveActionDescription aveActionDescription) {
        statsManager.trackEvent(StatsEventType.ACTION, aveActionDescription.getStatInfo());
    }

    /**
     * A changed action list is not tracked.
     */
    @Override
    public void onAveActionListChanged(View view, List<AveActionDescription> list) {

    }

    @Override
    public void onImageChanged(LEImage leImage) {
        statsManager.trackEvent(StatsEventType.IMAGEFULLSCREEN, leImage.getLayoutElementDescription().getStatTag());
    }

    @Override
    public void onPlaybackStarted(MediaLayoutElement<?> mediaLayoutElement, MediaDescription mediaDescription) {
        // Stores the current position as the baseline that a later pause or completion is measured
        // from.
        mediaLayoutElement.accept(positionSaver);
    }

    /**
     * Not tracked here; elapsed time is reported by onPlaybackCompleted and onPlaybackPaused.
     */
    @Override
    public void onMediaFinished(MediaLayoutElement<?> mediaLayoutElement, MediaDescription mediaDescription) {

    }

    @Override
    public void onOpenLink(LayoutElement<?> layoutElement, OpenLinkAction openLinkAction) {
        // Tracks the link URL together with the action's cancel label.
        statsManager.trackLink(openLinkAction.getUrl(), openLinkAction.getCancelLabel());
    }

    /**
     * Registers an extra stat under the document id given at construction.
     */
    public void logStat(BaseStats stat) {
        statsManager.registerFactory(documentId, stat);
    }

    /**
     * Joins the two visitor interfaces so that one object can be passed to accept() for either a
     * reel video or a sound.
     */
    public interface MediaPositionListener extends ReelVideoVisitor, EventWellVisitor { }
}
