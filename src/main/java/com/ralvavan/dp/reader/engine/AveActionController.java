/*
 * Routes reader actions either to per-element processes or to reader-level handlers. onAction is
 * the entry point. While a navigation is pending, it queues the action under the target article
 * and page. Otherwise, a type registered in processesByType goes to dispatchAction, which runs
 * that process on the elements resolveTargets finds. Any other type goes through a switch that
 * moves the ReaderView, starts activities or notifies listeners through DispatchListenersManager.
 * When there is no ReaderView or document, several handlers hand the action to the
 * FallbackListener instead, and every dispatched action is then echoed on the bus and to
 * registered AveActionListeners.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory2;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStateStore;
import com.ralvavan.dp.reader.layoutelements.MediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureListener;
import com.ralvavan.dp.reader.layoutelements.draw.SimpleDrawActivity;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.sound.SoundLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.WebLayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutState;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;
import com.ralvavan.utils.support.IntentSupport;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringEscapeUtils;

import actions.BindToAction;
import actions.EmailAction;
import actions.ExitReaderAction;
import actions.FileAction;
import actions.FileSourceAction;
import actions.GalleryAction;
import actions.GameAction;
import actions.GenericAction;
import actions.GoToAnchorAction;
import actions.GoToArticleAction;
import actions.GoToPageAction;
import actions.HideElementAction;
import actions.LocationAction;
import actions.MapAction;
import actions.MarkerAction;
import actions.OpenLinkAction;
import actions.OrientationRatioAction;
import actions.PopupAction;
import actions.PostNotificationAction;
import actions.QuizButtonAction;
import actions.QuizCheckboxAction;
import actions.StartGameAction;
import actions.VideoPlaybackAction;
import app.reader.stats.DismissListener;
import app.reader.stats.StringRes;
import app.drawing.BrushActionDescription;
import app.deeplink2.DeepLinkHandler;
import app.deeplink2.IntentCallback;
import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;
import app.event.ActionWrapper;
import kiosk.gallery.GalleryController;
import app.map.MapLayoutElement;
import app.reader.quiz.QuizLayoutElement;
import app.reader.quiz.QuizActivityLayoutElement;
import quizview.QuizView;

/**
 * Event manager for Action invocations
 *
 */
public class AveActionController implements AveActionListener, ViewportRequestListener, ReaderCallback.ResultCallback2<Intent> {

    public final static String TAG = "AveActionController";

    /**
     * Keeps the sender view together with the action, so that a replay through onAction sees the
     * same sender the action would have had at first dispatch.
     */
    class PendingAction {
        View view;
        AveActionDescription description;

        public PendingAction(View view, AveActionDescription description) {
            this.view = view;
            this.description = description;
        }
    }

    /**
     * Used to start activities, show toasts, send broadcasts and read strings. Several handlers
     * cast it to Activity or ReaderActivity, so those paths only work when it is one.
     */
    private Context readerContext;
    /**
     * Null when the controller is built from one of the Context constructors. Most navigation
     * handlers then forward to the fallback listener or do nothing.
     */
    private ReaderView reader;

    // Fallback listener
    private FallbackListener fallbackListener;

    // Pending actions (while dealing with viewport changes)
    private AtomicBoolean navigationPending;
    /**
     * Actions deferred until a location is reached, keyed by a Point whose x is the article and y
     * is the page. queueAction fills it and flushPendingActions drains it.
     */
    private HashMap<Point, List<PendingAction>> pendingActions;
    /**
     * Scratch point that is set to the (article, page) before each lookup. Point compares by
     * coordinates, so any Point with the same x and y finds the same list.
     */
    private Point pendingLocation;
    /**
     * Destination of the navigation in progress, or -1 when there is none. While navigationPending
     * is set, onAction queues incoming actions under this article and targetPageIndex.
     */
    private int targetArticleIndex;
    private int targetPageIndex;

    // Deep link stuff
    private DeepLinkHandler deepLinkHandler;
    /**
     * openDeepLink opens a URI that deepLinkHandler accepts only when this is set. If it is null,
     * such a link is neither opened in-app nor passed to openLink.
     */
    private IntentCallback deepLinkParams;
    private AVEDocument document;
    /**
     * Anchors of the document, looked up by marker id in sublayoutProcess. This stays null when
     * the controller has no document.
     */
    private Map<String, Anchor> layoutDescriptions;

    // Elements registered in addition to those of the layout container
    private List<LayoutElement<?>> pendingElements = new ArrayList<LayoutElement<?>>();

    /**
     * Interface to manage actions that shall be sent to a parent
     */
    public interface FallbackListener {
        /**
         * Called for any action that this controller cannot handle
         *
         * @param action action
         */
        void onUnhandledAction(AveActionDescription action);

        /**
         * Called for any action without a target element in this controller
         *
         * @param action action
         */
        void onUnhandledViewAction(View view, AveActionDescription action);
    }

    /**
     * Register the listener that shall be used to send back unhandled actions
     *
     * @param fallbackListener listener
     */
    public void setFallbackListener(FallbackListener fallbackListener) {
        this.fallbackListener = fallbackListener;
    }

    // Pending action helpers
    public void queueAction(View view, int article, int page, AveActionDescription action) {
        // A negative page is clamped to 0, so a queued action always has a usable page. For
        // example, queueAction(v, 3, -1, a) stores the action under (3, 0).
        if (page < 0) {
            page = 0;
        }

        pendingLocation.set(article, page);

        PendingAction pendingAction = new PendingAction(view, action);
        // The first action for a location creates its list, and later ones are appended to it.
        // Actions for one location are therefore replayed in the order they were queued.
        final List<PendingAction> pendingActions = this.pendingActions.get(pendingLocation);
        if (pendingActions == null) {
            List<PendingAction> newActionList = new ArrayList<>();
            newActionList.add(pendingAction);
            this.pendingActions.put(pendingLocation, newActionList);
        } else {
            pendingActions.add(pendingAction);
        }
    }

    /**
     * Replays whatever was queued at the current navigation target.
     */
    private void flushPendingAtTarget() {
        flushPendingActions(targetArticleIndex, targetPageIndex);
    }
    public void flushPendingActions(int article, int page) {
        // With no reader, nothing is replayed and the queue is left as it is.
        if (reader == null) {
            return;
        }

        pendingLocation.set(article, page);
        List<PendingAction> pendingActions = this.pendingActions.get(pendingLocation);
        if (pendingActions != null) {
            // The list is copied and its map entry removed before the replay starts. If a replayed
            // action queues again at this location, it lands in a fresh list instead of the one
            // being iterated.
            List<PendingAction> cachedActions = new ArrayList<PendingAction>(pendingActions);

            this.pendingActions.remove(pendingLocation);

            if (EngineConfig.debug) {
                Log.d(TAG, "Executing " + cachedActions.size() + " pending actions for " + article + ", " + page);
            }

            // Each replay goes through onAction again. It is therefore dispatched normally if no
            // navigation is pending, or queued again at the new target if another navigation has
            // started.
            for (PendingAction pendingAction : cachedActions) {
                onAction(pendingAction.view, pendingAction.description);
            }
        }
    }

    /**
     * Forward an unhandled action to the fallback listener
     *
     * @param action Action to forward
     */
    public void forwardToFallback(AveActionDescription action) {
        // With no listener registered, the action is dropped without notice.
        if (fallbackListener != null) {
            fallbackListener.onUnhandledAction(action);
        }
    }

    /**
     * Constructor
     * <p/>
     * Creates a controller without a reader view
     *
     * @param readerContext A context to run the code on
     */
    public AveActionController(Context readerContext) {
        this.readerContext = readerContext;

        // Initial state: no navigation pending, an empty queue and no target. The process fields
        // are initialized before this body runs, so registerProcesses can store them.
        navigationPending = new AtomicBoolean(false);
        pendingActions = new HashMap<Point, List<PendingAction>>();
        pendingLocation = new Point(-1, -1);
        targetArticleIndex = -1;
        targetPageIndex = -1;

        registerProcesses();
    }

    /**
     * Constructor
     * <p/>
     * Creates a controller that can resolve elements and anchors from a document model
     *
     * @param readerContext A context to run the code on
     * @param document Document
     */
    public AveActionController(Context readerContext, AVEDocument document) {
        // The chained constructor has already built the process table. layoutDescriptions is
        // filled only for a non-null document.
        this(readerContext);
        this.document = document;
        if (document != null) {
            this.layoutDescriptions = document.getAnchors();
        }
    }

    /**
     * Constructor
     *
     * @param readerView Reader view
     */
    public AveActionController(ReaderView readerView) {
        // readerView must be non-null, since its context and document feed the chained
        // constructor. reader is assigned only after that constructor returns.
        this(readerView.getContext(), readerView.getAveDocument());
        reader = readerView;
    }

    /**
     * Perform goto page
     *
     * @param action Action
     */
    private void navigatePage(AveActionDescription action) {
        // Without a reader this does nothing.
        if (reader == null) {
            return;
        }

        // The four type codes handled here map to next page, previous page, next article and
        // previous article. Any other type is ignored.
        switch (action.getType()) {
            case -853:
                reader.goToNextPage();
                break;
            case -852:
                reader.goToPreviousPage();
                break;
            case -851:
                reader.goToNextArticle();
                break;
            case -850:
                reader.goToPreviousArticle();
                break;
            default:
                break;
        }
    }

    /**
     * Find the matching page of an article inside a different spread
     *
     * @param currentPage Page
     * @param defaultType default spec type if the page doesn't contain the expected one
     * @return Matching page or null if page cannot be found
     */
    private Page findMatchingPage(Page currentPage, int defaultType) {
        // We select the proper spec depending on the orientation
        LayoutSpec layoutSpec = currentPage.getPreviewByType(defaultType);
        // Looks up the article indexed by the current page's getBackgroundRatio() and takes its
        // layout for the chosen spec. It returns the first candidate page whose page numbers equal
        // those of currentPage. The result is null when there is no spec, no document, no
        // candidate list or no match.
        Page matchingPage = null;
        if (layoutSpec != null && document != null) {

            List<Page> candidates = document.getArticle(currentPage.getBackgroundRatio()).getLayout(layoutSpec).getPages();
            if (candidates != null) {
                for (int index = 0; index < candidates.size() && matchingPage == null; ++index) {
                    if (candidates.get(index).getPageNumbers().equals(currentPage.getPageNumbers())) {
                        matchingPage = candidates.get(index);
                    }
                }
            }
        }

        return matchingPage;
    }

    /**
     * Find layout container associated to an element
     *
     * @param element Element
     * @return Layout container or null if none available
     */
    private LayoutContainer findLayoutContainer(LayoutElement<?> element) {
        // Prefers the nearest ancestor whose class is exactly LayoutContainer. Otherwise it falls
        // back to the reader's current container. A null element always gives null.
        LayoutContainer container = null;

        if (element != null) {
            ViewParent parent = findParentOfType(element, LayoutContainer.class);
            if ((parent != null) && (parent instanceof LayoutContainer)) {
                container = (LayoutContainer) parent;
            }

            if (container == null && reader != null) {
                container = reader.getCurrentLayoutContainer();
            }
        }

        return container;
    }

    /**
     * Find a layout element by keyword
     * <p/>
     * Looks among the known elements first, then in the document
     *
     * @return Element matching the key word or null if not found
     */
    private LayoutElement<?> findLayoutElement(LayoutContainer layoutContainer, String keyword) {
        // Searches the extra registered elements and the container's elements first. Only when
        // nothing matches does it look for a description in the document.
        LayoutElement<?> returnLayoutElement = ReaderActions.findElementByKeyword(keyword,
                getAllElements(layoutContainer));

        // Check only in engine if you get a LayoutDescription
        if (returnLayoutElement == null && document != null) {
            // Check the layout element description existence in the document
            LayoutElementDescription layoutDescription = document.findElementById(keyword);
            // The element built here from the description is new. It is not added to the container
            // or to pendingElements by this method.
            if (layoutDescription != null) {
                // Create a LayoutElement from the description
                returnLayoutElement = LayoutElementFactory2.createElement(layoutDescription,
                        readerContext);
            }
        }

        return returnLayoutElement;
    }

    /**
     * Returns the width-to-height ratio, in page units, of the same element on the page of the
     * given spec type. It returns 0 when no matching page exists or when the page has no element
     * with the same id.
     */
    private float computeAspectRatio(LayoutElement<?> layoutElement, int layoutSpecType) {
        float ratio = 0;
        Page matchingPage = findMatchingPage(layoutElement.getLayoutElementDescription().getPage(),
                layoutSpecType);
        if (matchingPage != null) {
            for (LayoutElementDescription lerD : matchingPage.getElements()) {
                if (lerD.getId().equals(layoutElement.getLayoutElementDescription().getId())) {

                    // Computation of scales
                    Constants.Rect relativeFrame = lerD.getRelativeFrame();
                    Constants.Size originalPageSize = lerD.getOriginalPageSize();

                    // The relative frame is scaled by the original page size on each axis. For
                    // example, a frame of 0.5 x 0.25 on a 1000 x 800 page gives 500 / 200 = 2.5.
                    ratio = (float) (relativeFrame.size.width * originalPageSize.width
                            / (relativeFrame.size.height * originalPageSize.height));
                    break;
                }
            }

        }
        return ratio;
    }

    @Override
    public void requestPosition(PageReaderView view, int article, int page, boolean autoturn, PageReaderView.NavigationType navigationType) {
        // The viewport has reached a position, which ends the pending navigation. The flag is
        // cleared, the target is reset to -1 and this listener is removed. Actions already queued
        // stay in pendingActions until flushPendingActions is called for their location.
        navigationPending.set(false);

        targetArticleIndex = -1;
        targetPageIndex = -1;

        if (reader != null) {
            reader.removeViewportListener(this);
        }
    }

    /**
     * Dispatch an action for a given set of targetted elements
     *
     * @param element Element
     * @param action Action
     */
    public void dispatchAction(View element, AveActionDescription action) {
        // When no target is found, the fallback listener is told, but the method goes on. A
        // registered process still runs its before and after hooks with an empty element list.
        List<LayoutElement<?>> elements = resolveTargets(element, action);
        if (elements.isEmpty() && fallbackListener != null) {
            fallbackListener.onUnhandledViewAction(element, action);
        }

        // Find the proper processes for the LayoutAction
        LayoutElementAction process = processesByType.get(action.getType());

        // A type with no registered process only logs a warning. onAction calls this method only
        // after hasProcess succeeds, so this case arises for direct callers.
        if (process == null) {
            String message = "Cannot define AveActionProcess for AveAction type : " + action.getType();
            Log.w(TAG, message);
            return;
        }

        // The hooks run in a fixed order: onBeforeAction once, execute once per target, then
        // onAfterAction once. hideProcess relies on this order to read group state before the
        // elements change and to store it afterwards.
        process.onBeforeAction(readerContext, action);

        for (LayoutElement<?> targetElement : elements) {
            // A failure on one target is logged and skipped, so the remaining targets and
            // onAfterAction still run.
            try {
                process.execute(readerContext, element, targetElement, action);
            } catch (Exception e) {
                String message = "AveAction throw exception with LayoutElement with id : "
                        + targetElement.getLayoutElementDescription().getId();
                Log.w(TAG, message);

                e.printStackTrace();
            }
        }

        process.onAfterAction(readerContext, action);
    }

    @Override
    public void onAction(View view, final AveActionDescription action) {
        // A null action is neither dispatched nor queued.
        if (action == null) {
            return;
        }
        // While a navigation is pending, every action is deferred to the target location. It is
        // not dispatched, posted on the bus or echoed to listeners until it is replayed.
        if (!navigationPending.get()) {
            if (EngineConfig.debug) {
                Log.d(TAG, "Dispatching action: " + action.toString() + " from " + view);
            }

            // Types with a registered process go to the element-level dispatch. Every other type
            // goes through the switch below.
            boolean internalProcess = hasProcess(action);
            if (internalProcess) {
                dispatchAction(view, action);
            } else {
                // In an AVEReaderContext, an action sent from a LayoutElement first posts bus
                // event 1055 with the element's description and the action. This happens before
                // the switch handles the action.
                if (readerContext instanceof AVEReaderContext) {
                    if (view instanceof LayoutElement) {
                        EventBusHelper.postEvent((AVEReaderContext) readerContext, 1055, ((LayoutElement) view).getLayoutElementDescription(), action);
                    }
                }
                // Reader-level handlers are selected by type code. A code with no case only shows
                // an "Unknown action" toast.
                switch (action.getType()) {
                    case -25:
                        showSummary();
                        break;
                    case AveActionDescription.TYPE_QUIT:
                        notifyExit(action);
                        break;
                    case AveActionDescription.TYPE_TOGGLE_TOPBAR:
                        toggleTopBar();
                        break;
                    case -24:
                        goToFirstArticle();
                        break;
                    case AveActionDescription.TYPE_GO_TO_ARTICLE:
                        goToArticle(action);
                        break;
                    case AveActionDescription.TYPE_BOOKMARKS_NOTES_LISTING:
                        showBookmarkList();
                        break;
                    case 837:
                        showSearchBar();
                        break;
                    case AveActionDescription.TYPE_SHOW_GALERIE:
                        openGallery(view, action);
                        break;
                    case AveActionDescription.TYPE_SHOW_POPUP:
                        showPopupAction(view, action);
                        break;
                    case AveActionDescription.TYPE_GO_TO_SCENE:
                        doNothing(action);
                        break;
                    case 809:
                        openSimpleDraw(action);
                        break;
                    case AveActionDescription.TYPE_SHOW_OVERLAY_FULL_SCREEN:
                    case AveActionDescription.TYPE_GO_TO_REFLOW:
                        // These two types only show a toast saying they are not implemented.
                        Toast.makeText(readerContext, "Action " + action.toString() + " not implemented yet", Toast.LENGTH_LONG).show();
                        break;
                    case AveActionDescription.TYPE_READ_MODAL_AVE:
                        launchReaderFeature(action);
                        break;
                    case -853:
                    case -852:
                    case -851:
                    case -850:
                        navigatePage(action);
                        break;
                    case AveActionDescription.TYPE_GO_TO_WEB:
                        openDeepLink(view, action);
                        break;
                    case AveActionDescription.TYPE_GO_TO_ANCHOR_LINK:
                        goToElementMarker(view, action);
                        break;
                    case -22:
                    case AveActionDescription.TYPE_GO_TO_LOCATION:
                        goToLocation(action);
                        break;
                    case AveActionDescription.TYPE_MAIL:
                        shareByEmail(action);
                        break;
                    case AveActionDescription.TYPE_ANALYTICS_NOTIFICATION:
                        broadcastNotification(action);
                        break;
                    case AveActionDescription.TYPE_SCREENSHOT:
                        takeScreenshot(action);
                        break;
                    default:
                        Toast.makeText(readerContext, "Unknown action : " + action.getType(), Toast.LENGTH_LONG).show();
                        break;
                }
            }

            // EventBus
            BusProviderInterface service = ServiceLocator.getInstance().getService(BusProviderInterface.class);
            if (service != null) {
                service.post(new ActionWrapper(action));
            }

            // Registered AveActionListeners receive the same view and action that this call
            // received.
            DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<AveActionListener>(AveActionListener.class) {
                @Override
                public void dispatch(AveActionListener listener) {
                    listener.onAction(view, action);
                }
            });
        } else {
            // Navigation is pending, queue the action
            queueAction(view, targetArticleIndex, targetPageIndex, action);
        }
    }

    /**
     * Only PostNotificationAction instances are broadcast, and any other action is ignored. The
     * intent action is the package name followed by ".intent.action.notification". The extras
     * carry a fixed notification type plus the action's name and parameter.
     */
    private void broadcastNotification(AveActionDescription action) {
        if (action != null && action instanceof PostNotificationAction) {
            final PostNotificationAction notificationAction = (PostNotificationAction) action;

            final String NOTIFICATION_ACTION = readerContext.getPackageName() + ".intent.action.notification";
            Intent broadcastIntent = new Intent(NOTIFICATION_ACTION);
            broadcastIntent.putExtra("notificationType", "readerActionNotification");
            broadcastIntent.putExtra("notificationName", notificationAction.getNotificationName());
            broadcastIntent.putExtra("notificationParameter", notificationAction.getParameter());
            readerContext.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Toggle-top-bar action: dispatches reader event 20 (the side toolbar bar's id) when the document has a description
     * (its book id for the store); otherwise it notifies the dismiss listeners instead.
     */
    private void toggleTopBar() {
        if (document != null && document.getDocumentDescription() != null) {
            DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<ReaderEventCallback>(ReaderEventCallback.class) {
                @Override
                public void dispatch(ReaderEventCallback listener) {
                    listener.onEvent(20, null);
                }
            });
        } else {
            DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<DismissListener>(DismissListener.class) {
                @Override
                public void dispatch(DismissListener listener) {
                    listener.onDismiss();
                }
            });
        }
    }

    /**
     * Notify the navigation listeners, depending on the exit mode of the action
     *
     * @param action Action
     */
    private void notifyExit(AveActionDescription action) {
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<NavigationListener>(NavigationListener.class) {
            @Override
            public void dispatch(NavigationListener listener) {
                // An ExitReaderAction whose shouldExitAll flag is set calls onPageNext. Any other
                // exit request, including one that is not an ExitReaderAction, calls onPageJump.
                if (action instanceof ExitReaderAction) {
                    ExitReaderAction exitReaderAction = (ExitReaderAction) action;
                    if (exitReaderAction.isShouldExitAll()) {
                        listener.onPageNext();
                    } else {
                        listener.onPageJump();
                    }
                } else {
                    listener.onPageJump();
                }
            }
        });
    }

    /**
     * Does nothing
     *
     * @param action Action
     */
    private void doNothing(AveActionDescription action) {

    }

    /**
     * Notifies the NavigationListeners through onPageNext, the same callback that notifyExit uses
     * for an exit-all request.
     */
    private void showSummary() {
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<NavigationListener>(NavigationListener.class) {
            @Override
            public void dispatch(NavigationListener listener) {
                listener.onPageNext();
            }
        });
    }

    /**
     * Ask for the bookmark and note list (reader event 6)
     */
    private void showBookmarkList() {
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<ReaderEventCallback>(ReaderEventCallback.class) {
            @Override
            public void dispatch(ReaderEventCallback listener) {
                listener.onEventFlags(6, true, true, null);
            }
        });

    }

    /**
     * Ask for the search bar (reader event 4, the SearchBar's id)
     */
    private void showSearchBar() {
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<ReaderEventCallback>(ReaderEventCallback.class) {
            @Override
            public void dispatch(ReaderEventCallback listener) {
                listener.onEventFlags(4, true, true, null);
            }
        });

    }

    /**
     * Perform goto story
     *
     * @param view Element
     * @param action Action
     */
    private void goToElementMarker(View view, AveActionDescription action) {
        // There are three paths. With a reader, it navigates directly. Without a reader but with a
        // document, it rebuilds the request as a MarkerAction for ReaderActions. With neither, it
        // forwards the action to the fallback listener.
        if ((reader != null)) {
            AVEDocument document = reader.getAveDocument();

            // Try to get a marker
            AveActionDescription postAction = null;
            // The action must be a GoToAnchorAction for this cast to succeed. An unknown anchor
            // name leads to no navigation and no queueing.
            Anchor anchor = document.getAnchor(((GoToAnchorAction) action).getAnchorName());
            if (anchor != null) {
                int dstArticle = anchor.getArt();
                int dstPage = anchor.getPage();

                // For a sublayout marker, the reader resolves the anchor itself and no follow-up
                // action is queued.
                if (anchor.getType() == Anchor.AnchorType.SublayoutMarker) {
                    GoToAnchorAction goAction = (GoToAnchorAction) action;
                    reader.goToAnchor(goAction.getAnchorName(), true);
                } else if (anchor.getType() == Anchor.AnchorType.ImgCollectionContentIndex) {
                    postAction = new GoToPageAction();
                    postAction.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                    // This type is a little trick to find the proper element when the action dispatcher receives this action
                    postAction.setContentID(anchor.getLayoutElement());
                    ((GoToPageAction) postAction).setIndex(anchor.getOffset());
                }

                if (null != postAction) {
                    queueAction(view, dstArticle, dstPage, postAction);
                }

                // Already on the destination page: no viewport change will come, so the queued
                // action is replayed at once, from the destination's queue.
                if ((dstArticle == reader.getCurrentArticleIndex()) && (dstPage == reader.getCurrentPageIndex())) {
                    flushPendingActions(dstArticle, dstPage);
                } else {
                    // When the anchor is elsewhere, the target is recorded, navigation is marked
                    // pending and the controller listens for the viewport before moving. Actions
                    // that arrive in the meantime are queued at that target.
                    targetArticleIndex = dstArticle;
                    targetPageIndex = dstPage;

                    navigationPending.set(true);
                    reader.addViewportListener(this);
                    reader.goToArticlePage(dstArticle, dstPage, true);
                }
            }
        } else if (document != null) {
            AVEDocument document = this.document;
            // Try to get a marker
            Anchor anchor = document.getAnchor(((GoToAnchorAction) action).getAnchorName());
            // Without a reader, only sublayout-marker anchors are handled. Other anchor types and
            // unknown names do nothing.
            if (anchor != null && anchor.getType() == Anchor.AnchorType.SublayoutMarker) {
                int dstArticle = anchor.getArt();
                int dstPage = anchor.getPage();


                MarkerAction goAction = new MarkerAction();
                goAction.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                // This type is a little trick to find the proper element when the action dispatcher receives this action
                goAction.setContentID(anchor.getLayoutElement());
                goAction.setMarkerId(anchor.getAnchorId());

                // If ReaderActions reports the marker as unhandled, the fallback listener receives
                // the original anchor action, not the MarkerAction.
                boolean handledAction = ReaderActions.handleActionClick(this, view, this.document, goAction);
                if (!handledAction && fallbackListener != null) {
                    fallbackListener.onUnhandledAction(action);
                }
            }
        } else {
            if (fallbackListener != null) {
                forwardToFallback(action);
            }
        }
    }

    /**
     * The destination is resolved in a fixed order. A single-page id comes first, tried as an
     * anchor and then as a page. Next comes an article id with a page index. Last is an absolute
     * page number, which is turned into an article and a spread.
     */
    private void goToArticle(AveActionDescription action) {
        if (reader != null) {
            AVEDocument document = reader.getAveDocument();
            GoToArticleAction goToArticleAction = (GoToArticleAction) action;

            int dstArticle = -1;
            int dstPage = -1;
            int dstSpread = -1;

            String singlePage = goToArticleAction.getSinglePageId();
            if (singlePage != null) {
                Anchor anchor = document.getAnchor(singlePage);
                if (anchor != null) {
                    dstArticle = anchor.getArt();
                    dstPage = anchor.getPage();
                } else {
                    // When no anchor has that id, the article and page come from values of the
                    // Page that findPage returns. If findPage returns null, the destination stays
                    // -1.
                    Page page = document.findPage(readerContext, singlePage);
                    if (page != null) {
                        dstArticle = page.getBackgroundRatio();
                        dstPage = page.getPreviewHeight();
                    }
                }
            } else {
                String article = goToArticleAction.getArticleId();
                if (article == null) {
                    // Deal with absolute numeric position
                    final Point p = document.getPointForPage(goToArticleAction.getPageIndex());
                    dstArticle = p.x;
                    dstSpread = p.y;
                    dstPage = 0;
                } else {
                    // Deal with pure article id
                    dstArticle = document.indexOfArticle(article);
                    dstPage = goToArticleAction.getPageIndex();
                }
            }

            // An article of -1 means nothing resolved, either because no anchor or page matched or
            // because indexOfArticle found no article. In that case only a debug line is logged.
            if (dstArticle != -1) {
                // Navigation is marked pending only when the destination differs from the current
                // position. On the same page the reader is still asked to go there, but incoming
                // actions are not queued.
                if ((dstArticle != reader.getCurrentArticleIndex()) || (dstPage != reader.getCurrentPageIndex())) {
                    navigationPending.set(true);
                    targetArticleIndex = dstArticle;
                    targetPageIndex = dstPage;

                    reader.addViewportListener(this);
                }

                if (dstSpread == -1) {
                    reader.goToArticlePage(dstArticle, dstPage, true);
                } else {
                    reader.goToPageInSpreadInArticle(dstArticle, dstPage, dstSpread, null, true);
                }
            } else {
                Log.d(TAG, "performGoToArticle failed because article \"" + goToArticleAction.getArticleId() + "\" wasn't found.");
            }
        } else if (fallbackListener != null) {
            forwardToFallback(action);
        }
    }

    private void goToLocation(AveActionDescription action) {
        // Without a reader, the action goes to the fallback listener, or is dropped when none is
        // set.
        if (reader == null) {
            forwardToFallback(action);
            return;
        }
        LocationAction goToLocationAction = (LocationAction) action;
        // The location type string selects the ReaderLocation kind, the action's location is set
        // as its value, and the reader resolves it.
        ReaderLocation readerLocation = ReaderLocation.fromString(goToLocationAction.getLocationType());
        readerLocation.setLocationValue(goToLocationAction.getLocation());
        reader.resolveLocation(readerLocation);
    }

    /**
     * Perform go to first article
     */
    private void goToFirstArticle() {
        if (reader != null) {
            // NavigationListeners get onPagePrevious before the reader jumps to page 0 of the
            // first article.
            DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<NavigationListener>(NavigationListener.class) {
                @Override
                public void dispatch(NavigationListener listener) {
                    listener.onPagePrevious();
                }
            });
            AVEDocument document = reader.getAveDocument();
            reader.goToArticle(document.getFirstArticleIndex(), 0);
        } else if (fallbackListener != null) {
            // Without a reader, the request becomes a GoToArticleAction carrying the first
            // article's id and is forwarded. This path needs the document to be non-null.
            AVEDocument avDocument = this.document;
            GoToArticleAction articleAction = new GoToArticleAction();
            articleAction.setArticleId(avDocument.getArticle(avDocument.getFirstArticleIndex()).getId());
            forwardToFallback(articleAction);
        }
    }

    /**
     * Open a deep link if possible
     * Open an external link otherwise
     *
     * @param view Element
     * @param action Action
     */
    private void openDeepLink(View view, AveActionDescription action) {
        // The action must be an OpenLinkAction.
        OpenLinkAction openLinkAction = (OpenLinkAction) action;

        if (deepLinkHandler != null) {
            openLinkAction.getUrl();
            Uri uri = Uri.parse(openLinkAction.getUrl());

            // A URI that the handler accepts is opened in-app, with readerContext cast to
            // Activity, and only when deepLinkParams is set. A URI it refuses, or any URI when
            // there is no handler, falls through to openLink.
            if (deepLinkHandler.canHandle(readerContext, uri)) {

                if (deepLinkParams != null) {
                    deepLinkHandler.open((Activity) readerContext, uri, deepLinkParams, DeepLinkHandler.DeepLinkSource.deepLinkFromReader);
                }
            } else {
                openLink(view, openLinkAction);
            }
        } else {
            openLink(view, openLinkAction);
        }
    }

    /**
     * Open a link
     *
     * @param view Element
     * @param action Action
     */
    private void openLink(View view, OpenLinkAction action) {
        // With a reader, the reader handles the link for the element. Otherwise ReaderActions
        // opens it using only the context.
        if (reader != null) {
            reader.handleElementAction(view, action);
        } else {
            ReaderActions.openLink(readerContext, action);
        }
    }

    private void showPopupAction(View view, AveActionDescription action) {
        // With a reader, the reader shows the popup. Otherwise ReaderActions builds it, sized by
        // the page model of the sender's parent container. The size is null when the sender is not
        // a LayoutElement or has no parent container.
        if (reader != null) {
            reader.showElementPopup(view, (PopupAction) action);
        } else {
            Constants.Size size = null;
            if (view instanceof LayoutElement) {
                size = ((LayoutElement) view).getLayoutContainerParent() != null ? ((LayoutElement) view).getLayoutContainerParent().getPageModelSize() : null;
            }
            ReaderActions.createAndShowAction(readerContext, view, (PopupAction) action, document, this, size);
        }
    }


    /**
     * Open gallery
     *
     * @param view Element
     * @param action Action
     */
    private void openGallery(View view, AveActionDescription action) {
        Intent intent = null;
        // Nothing is started unless the gallery controller has a data source. With an action, the
        // gallery's details and bar are hidden and it is reloaded before an activity is chosen by
        // the action's mode.
        if (action != null && GalleryController.peekInstance().getDataSource() != null) {

            GalleryController.peekInstance().hideDetails();
            GalleryController.peekInstance().hideBar();
            GalleryController.peekInstance().reload();

            // Mode 1 opens the full-screen image list and mode 2 opens the detail screen. Both
            // pass the start index and data source under the Diaporama and Description extra keys.
            // Any other mode opens GalleryActivity with its own extra keys.
            if (((GalleryAction) action).getMode() == 1) {
                intent = new Intent(readerContext, LEImageListFullScreenActivity.class);
                intent.putExtra("ExtraDiaporamaIndex", ((GalleryAction) action).getImageStarter());
                intent.putExtra("ExtraGalleryDescription", GalleryController.peekInstance().getDataSource());
            } else if (((GalleryAction) action).getMode() == 2) {
                intent = new Intent(readerContext, GalleryDetailActivity.class);
                intent.putExtra("ExtraDiaporamaIndex", ((GalleryAction) action).getImageStarter());
                intent.putExtra("ExtraGalleryDescription", GalleryController.peekInstance().getDataSource());
            } else {
                intent = new Intent(readerContext, GalleryActivity.class);
                intent.putExtra("ExtraCurrentImage", ((GalleryAction) action).getImageStarter());
                intent.putExtra("ExtraGallery", GalleryController.peekInstance().getDataSource());
            }
        } else {
            if (GalleryController.peekInstance().getDataSource() != null) {
                intent = new Intent(readerContext, GalleryActivity.class);
                intent.putExtra("name", "first Image");
                intent.putExtra("mode", 0);
            }
        }

        if (intent != null) {
            readerContext.startActivity(intent);
        }
    }

    /**
     * Open the brush activity
     *
     * @param action Action
     */
    private void openSimpleDraw(AveActionDescription action) {
        // The action must be a BrushActionDescription, since it is put into the intent as the
        // element description. readerContext must be an Activity for the fade-in transition call.
        Intent intent = new Intent(readerContext, SimpleDrawActivity.class);
        intent.putExtra("leDescription", (BrushActionDescription) action);
        readerContext.startActivity(intent);
        ((Activity) readerContext).overridePendingTransition(android.R.anim.fade_in, 0);
    }


    /**
     * Screenshot action: hands the current page to the reader's clipCurrentPage
     *
     * @param action Action
     */
    private void takeScreenshot(AveActionDescription action) {
        // The action content is not used.
        if (reader != null) {
            reader.clipCurrentPage();
        }
    }

    /**
     * Share document by email
     *
     * @param action Action
     */
    private void shareByEmail(AveActionDescription action) {
        // Any action that is not an EmailAction is ignored.
        if (action != null && action instanceof EmailAction) {
            final EmailAction emailAction = (EmailAction) action;

            // HTML entities in the subject and body are decoded first. For example, "&amp;"
            // becomes "&".
            String subject = StringEscapeUtils.unescapeHtml(emailAction.getSubject());
            String body = StringEscapeUtils.unescapeHtml(emailAction.getBody());

            // The recipient lists are copied into arrays, as the standard email extras expect.
            // Each list must be non-null for toArray to run.
            String[] to = emailAction.getTo().toArray(new String[]{});
            String[] cc = emailAction.getCc().toArray(new String[]{});
            String[] bcc = emailAction.getBcc().toArray(new String[]{});

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_CC, cc);
            emailIntent.putExtra(Intent.EXTRA_BCC, bcc);
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");

            // When no activity resolves the intent, an alert dialog built from the three
            // "unavailable" strings is shown instead of the chooser.
            if (IntentSupport.isIntentAvailable(readerContext, emailIntent)) {
                readerContext.startActivity(Intent.createChooser(emailIntent, readerContext.getString(StringRes.email_chooser_title)));
            } else {
                String title = readerContext.getString(StringRes.email_unavailable_title);
                String text = readerContext.getString(StringRes.email_unavailable_message);
                String yesButtonLabel = readerContext.getString(StringRes.email_unavailable_button);
                DialogUtils.showSimpleQuestionDial(readerContext,
                        android.R.drawable.ic_dialog_alert,
                        title,
                        text,
                        yesButtonLabel,
                        null, null);
            }
        }
    }

    /**
     * Process the reader override
     */
    private void launchReaderFeature(AveActionDescription action) {
        ReaderCallback callback;
        // Runs only when a document is present. A ReaderFactory is created by reflection from the
        // context and the resolved path of the action's file source, then used as a
        // ReaderCallback. Any failure, including a cast or a null reader, is printed and the
        // launch is abandoned.
        if (document != null) {
            try {
                FileSource file = ((FileAction) action).getFileSource();
                callback = (ReaderCallback) ReaderFactory.class.getConstructor(Context.class, String.class)
                        .newInstance(readerContext, document.getPathForFileSource(file));

                // Process state that shall be piped on to reopened reader
                ReaderSessionState originatingState = new ReaderSessionState();
                originatingState.setDocPath(document.getBasePath());
                // Saves the state of each element in the current container that has one, keyed by
                // element id, so the reopened reader can restore it. This line needs a non-null
                // reader.
                for (LayoutElement<?> le : reader.getCurrentLayoutContainer().getLayoutElements()) {
                    LayoutState state = le.getLayoutState();
                    if (state != null) {
                        originatingState.putLayoutElementState(le.getLayoutElementDescription().getId(), state);
                    }
                }

                // Additional private pipe for Glasspane
                ReaderActivity readerActivity = (ReaderActivity) readerContext;
                String[] nativeBars = readerActivity.getGlasspaneBars();
                long readerStartTimestamp = readerActivity.getSessionStartTimestamp();
                originatingState.setGlasspaneBars(nativeBars);
                originatingState.setSessionStartTimestamp(readerStartTimestamp);

                // Hand-shake for different APIs
                FileAction fileAction = (FileAction) action;
                // The location is passed on only when both its type and its value are non-empty.
                if (!TextUtils.isEmpty(fileAction.getLocationType()) && !TextUtils.isEmpty(fileAction.getLocation())) {
                    ReaderLocation location = ReaderLocation.fromString(fileAction.getLocationType());
                    location.setLocationValue(fileAction.getLocation());

                    callback.onLocation(location);
                }

                callback.onSerializableData("ExtraGlasspaneBars", nativeBars);
                callback.onTimestamp("ExtraOptionSessionStartTimestamp", readerStartTimestamp);

                callback.onSessionState(originatingState);
                // Registers this controller to receive the result. onResult and onError below are
                // the receiving side.
                callback.onIntentResult(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResult(final Intent intent) {
        // The intent must carry a component. A reader intent is redirected to
        // ReaderPrivateActivity in readerContext's package, and the current ReaderActivity is
        // finished before the new one starts.
        final boolean isReader = intent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity");

        if (isReader) {
            intent.setClassName(readerContext, "com.ralvavan.dp.reader.ReaderPrivateActivity");
        }

        // Deal with the UI operation
        ((Activity) readerContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isReader) {
                    ((ReaderActivity) readerContext).finishWithoutRetry();
                }
                readerContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onError(final Exception exception) {
        // Deal with the UI operation
        ((Activity) readerContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    exception.printStackTrace();
                }

                // The dialog shows the exception's message, or the default error string when the
                // exception or its message is null or empty. Either way the text is placed into
                // the error format string.
                String exceptionMessage = "";
                if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
                    exceptionMessage = exception.getMessage();
                } else {
                    exceptionMessage = readerContext.getString(StringRes.reader_open_error_default);
                }
                String message = String.format(readerContext.getString(StringRes.reader_open_error_format), exceptionMessage);
                DialogUtils.showSimpleDialog(readerContext, android.R.drawable.ic_dialog_alert,
                                             "", message, null);
            }
        });
    }

    // Action processes
    private SparseArray<LayoutElementAction> processesByType;
    /**
     * With direction NONE, the action's index is applied directly. PREVIOUS and NEXT step the
     * element one item and record the old index minus or plus one. For example, current index 3
     * with NEXT calls showNextContent and stores 4 as the group's change_content_index.
     */
    private LayoutElementAction contentIndexProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            GoToPageAction goToPageAction = (GoToPageAction) action;
            int contentIndex = goToPageAction.getIndex();
            if (goToPageAction.getDirection() == GoToPageAction.PageDirection.NONE) {
                element.setContentIndex(contentIndex);
            } else if (goToPageAction.getDirection() == GoToPageAction.PageDirection.PREVIOUS) {
                contentIndex = element.getContentIndex() - 1;
                element.showPreviousContent();
            } else if (goToPageAction.getDirection() == GoToPageAction.PageDirection.NEXT) {
                contentIndex = element.getContentIndex() + 1;
                element.showNextContent();
            }

            if (action.getGroupID() != null) {
                LayoutElementStateStore.getInstance().setGroupValue(action.getGroupID(), "change_content_index", contentIndex);
            }
        }
    };

    private LayoutElementAction hideProcess = new LayoutElementAction() {

        // Shared group state on this single process instance. onBeforeAction sets it,
        // performAction reads it for persistent grouped actions, and onAfterAction writes its
        // negation back to the store.
        boolean revealed = true;

        @Override
        public void onBeforeAction(Context context, AveActionDescription action) {
            if (action.getGroupID() != null) {
                HideElementAction thisAction = (HideElementAction) action;
                int mask = thisAction.getHidden();
                revealed = true;
                // Mask 1 hides and mask 0 reveals. Any other value toggles by reading the stored
                // group "hidden" flag, default true, into revealed. Since onAfterAction stores
                // !revealed, persistent toggles alternate: the first reveals and stores false, the
                // next hides and stores true.
                switch (mask) {
                    case 1:
                        revealed = false;
                        break;
                    case 0:
                        revealed = true;
                        break;
                    default:
                        revealed = LayoutElementStateStore.getInstance().getGroupBoolean(Arrays.asList(action.getGroupID()), "hidden", true);
                }
            }
        }

        @Override
        public void onAfterAction(Context context, AveActionDescription action) {
            super.onAfterAction(context, action);
            if (action.getGroupID() != null) {
                HideElementAction thisAction = (HideElementAction) action;
                // Only persistent actions write the group state back. Non-persistent group toggles
                // leave the stored flag unchanged.
                if (thisAction.isPersistent()) {
                    LayoutElementStateStore.getInstance().setGroupValue(action.getGroupID(), "hidden", !revealed);
                }
            }
        }

        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {

            HideElementAction thisAction = (HideElementAction) action;
            int mask = thisAction.getHidden();

            // Deal with the default behavior
            boolean reveal;
            // Per element, mask 1 hides, 0 reveals and any other value toggles against
            // element.isShown(). A persistent grouped toggle uses the shared revealed value
            // instead, so every element of the group ends in the same state.
            switch (mask) {
                case 1:
                    reveal = false;
                    break;
                case 0:
                    reveal = true;
                    break;
                default:
                    reveal = !element.isShown();
                    if (action.getGroupID() != null) {
                        if (thisAction.isPersistent()) {
                            reveal = revealed;
                        }
                    }
                    break;
            }
            if (EngineConfig.debug) {
                Log.d(TAG, "processActionHideElement " + (reveal ? "reveal" : "hide") + " " + element);
            }

            if (EngineConfig.debug) {
                Log.d(TAG, "processActionHideElement " + (!reveal ? "hide" : "reveal") + " " + element);
            }

            if (context instanceof AVEReaderContext) {
                // The XOR is true only when the current visibility differs from the target. For
                // example, VISIBLE with reveal false gives true, so event 1054 is posted only on a
                // real change.
                if ((element.getVisibility() == View.VISIBLE) ^ reveal) { // this means the state changes
                    EventBusHelper.postEvent((AVEReaderContext) context, 1054, element.getLayoutElementDescription(), reveal);
                }
            }

            // A positive fade duration animates over that many units. Otherwise the element's own
            // animated setter is used. Hiding uses INVISIBLE, so the element keeps its place in
            // the layout.
            if (thisAction.getFadeDuration() > 0) {
                element.animateVisibility(!reveal ? View.INVISIBLE : View.VISIBLE, (long) thisAction.getFadeDuration());
            } else {
                element.setVisibilityWithAnimation(!reveal ? View.INVISIBLE : View.VISIBLE);
            }
        }

    };

    private LayoutElementAction refreshProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Registered for TYPE_PLAY_ANIMATION and calls the element's refresh.
            element.refresh();
        }
    };

    private LayoutElementAction boundsProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // The action must be a MapAction and the element a MapLayoutElement. The camera moves
            // to the action's latitude, longitude, zoom and map type.
            MapAction cast = (MapAction) action;
            ((MapLayoutElement) element).moveCamera(cast.getLatitude(), cast.getLongitude(),
                    cast.getZoom(), cast.getMapType());
        }
    };

    private LayoutElementAction resetProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Registered for TYPE_STOP_ANIMATION and calls the element's reset.
            element.reset();
        }
    };

    private LayoutElementAction animationProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Applies the playback state only to media elements; other targets are ignored.
            if (element instanceof MediaLayoutElement) {
                ((MediaLayoutElement) element).applyPlaybackState((VideoPlaybackAction) action);
            }
        }
    };

    private LayoutElementAction toggleProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Registered for TYPE_TOGGLE and calls onReady on media elements only.
            if (element instanceof MediaLayoutElement) {
                ((MediaLayoutElement) element).onReady();
            }
        }
    };
    private LayoutElementAction stopProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Registered for TYPE_RESET and calls onDetach on media elements only.
            if (element instanceof MediaLayoutElement) {
                ((MediaLayoutElement) element).onDetach();
            }
        }
    };
    private LayoutElementAction startProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Media elements resume. A game action aimed at a web element instead passes in its
            // start XML, which requires the action to also be a StartGameAction.
            if (element instanceof MediaLayoutElement) {
                ((MediaLayoutElement) element).onResume2();
            } else if (action instanceof GameAction && element instanceof WebLayoutElement) {
                ((WebLayoutElement) element).callInAction(((StartGameAction) action).getStartActionXml());
            }
        }
    };
    private LayoutElementAction pauseProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Registered for TYPE_PAUSE and calls onPause2 on media elements only.
            if (element instanceof MediaLayoutElement) {
                ((MediaLayoutElement) element).onPause2();
            }
        }
    };

    private LayoutElementAction restoreProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Registered for TYPE_COLLECTION_SHOW_FULL_SCREEN and calls the element's restore.
            element.restore();
        }
    };

    private LayoutElementAction recordAudioProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, final LayoutElement<?> element, AveActionDescription action) {
            if (element instanceof SoundLayoutElement) {
                // Recording starts only after Dexter reports the RECORD_AUDIO permission as
                // granted, which can happen after this method has returned. A denial shows a
                // toast. readerContext must be an Activity.
                Activity act = (Activity) AveActionController.this.readerContext;

                Dexter.withActivity(act).withPermission("android.permission.RECORD_AUDIO")
                        .withListener(new BasePermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                ((SoundLayoutElement) element).startRecording();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(readerContext, StringRes.record_audio_permission_denied, Toast.LENGTH_LONG).show();
                            }
                        }).check();
            }
        }
    };

    private LayoutElementAction soundStopProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Stops recording on sound elements; other targets are ignored.
            if (element instanceof SoundLayoutElement) {
                ((SoundLayoutElement) element).stopRecording();
            }
        }
    };

    private LayoutElementAction removeRecordProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Discards the recording of sound elements; other targets are ignored.
            if (element instanceof SoundLayoutElement) {
                ((SoundLayoutElement) element).discardRecording();
            }
        }
    };

    private LayoutElementAction transitionProcess = new LayoutElementAction() {

        // Overrides execute so that the sender view reaches onItemClick2. It acts only on
        // load-listener elements receiving a GenericAction.
        @Override
        public void execute(Context context, View sender, LayoutElement<?> element, AveActionDescription action) {
            if (element instanceof LayoutElementLoadListener) {
                if (action instanceof GenericAction) {
                    ((LayoutElementLoadListener) element).onItemClick2(sender, (GenericAction) action);
                }
            }
        }

        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Without a sender, the call is routed through execute with a null view.
            execute(context, null, element, action);
        }
    };

    private LayoutElementAction tapActionProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Installs the action itself as the element's tap action.
            element.setTapActions(action);
        }
    };
    private LayoutElementAction bitmapProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // Only an LEImage receiving a FileSourceAction has its bitmap replaced from the
            // action's file source.
            if (element instanceof LEImage && action instanceof FileSourceAction) {
                FileSourceAction targetAction = (FileSourceAction) action;
                ((LEImage) element).setBitmapFromFileSource(targetAction.getFileSource());
            }
        }
    };
    private LayoutElementAction cameraProcess = new LayoutElementAction() {
        @Override
        public void execute(Context context, View sender, LayoutElement<?> element, AveActionDescription action) {
            // The ratios come from the element's frame on the portrait and landscape pages. A zero
            // on one side is replaced by the other: for example, portrait 0 and landscape 1.5 give
            // 1.5 for both. If both are zero, both stay 0.
            boolean rightType = element instanceof CameraCaptureListener && action instanceof OrientationRatioAction;
            if (rightType) {
                float portraitRatio = computeAspectRatio(element, LayoutSpec.TYPE_PORTRAIT);
                float landscapeRatio = computeAspectRatio(element, LayoutSpec.TYPE_LANDSCAPE);

                // Deal with invalid values
                if (portraitRatio == 0) {
                    portraitRatio = landscapeRatio;
                }

                if (landscapeRatio == 0) {
                    landscapeRatio = portraitRatio;
                }

                final OrientationRatioAction cast = (OrientationRatioAction) action;

                // Key 1 holds the portrait ratio and key 2 the landscape ratio. Both are filled in
                // before the element receives the capture result.
                cast.setOrientationRatio(1, portraitRatio);
                cast.setOrientationRatio(2, landscapeRatio);

                ((CameraCaptureListener) element).onCaptureResult(cast);
            } else {
                // An element that cannot capture, or an action without orientation ratios, only
                // shows a toast.
                Toast.makeText(readerContext, StringRes.camera_capture_unavailable, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            execute(context, null, element, action);
        }
    };

    private LayoutElementAction sublayoutProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            if (element instanceof SubLayoutElement) {
                MarkerAction target = (MarkerAction) action;
                // The marker id is looked up among the document's anchors. This relies on
                // layoutDescriptions, which is set only when a document was supplied.
                Anchor destinationAnchor = layoutDescriptions.get(target.getMarkerId());
                ((SubLayoutElement) element).restoreLocation(destinationAnchor);
            }
        }
    };

    private LayoutElementAction sublayoutLinkProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            // The partner is found by its keyword in the same container. The partner is then bound
            // to this element, which means it must itself be a SubLayoutElement.
            boolean validAction = element instanceof SubLayoutElement && action instanceof BindToAction;
            if (validAction) {
                SubLayoutElement subLayoutElement = (SubLayoutElement) element;
                LayoutContainer container = findLayoutContainer(element);
                BindToAction bindAction = (BindToAction) action;

                LayoutElement<?> bindElement = findLayoutElement(container, bindAction.getToBindTo());
                SubLayoutElement targetElement = (SubLayoutElement) bindElement;

                // Establish the bond
                targetElement.bindSubLayout(subLayoutElement);
            }
        }
    };

    private LayoutElementAction quizProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {

            // Only a checkbox image aimed at a quiz is handled, and a stop-edition action does
            // nothing. For example, an unchecked box with no flags set shows the check image,
            // marks checked, records the answer in the quiz and is added once to the element's
            // actions.
            boolean validAction = action instanceof QuizCheckboxAction && element instanceof LEImage;
            if (validAction) {

                QuizCheckboxAction checkboxAction = (QuizCheckboxAction) action;
                if (checkboxAction.isStopEdition()) {
                    return;
                }

                LEImage checkbox = (LEImage) element;
                LayoutContainer container = findLayoutContainer(element);
                LayoutElement<?> bindElement = findLayoutElement(container, checkboxAction.getQuizId());

                if (bindElement instanceof QuizLayoutElement) {
                    QuizView quizView = (QuizView) ((QuizLayoutElement) bindElement).getLEElementQuiz();

                    // A checked box that is not forced is cleared only when the quiz already holds
                    // an answer for its content id, or when this is a reset. Otherwise, including
                    // the forced case, the box becomes checked.
                    if (!checkboxAction.isHasToBeChecked() && checkboxAction.isCheck()) {
                        boolean hasAnswer = quizView.hasAnswer(checkboxAction.getContentID());
                        if (hasAnswer || action.isResetAction()) {
                            checkbox.setImageBitmap(checkboxAction.getUncheckImage());
                            checkboxAction.setCheck(false);
                        }
                    } else {
                        checkbox.setImageBitmap(checkboxAction.getCheckImage());
                        checkboxAction.setCheck(true);
                    }

                    // The quiz answer is written only for a user-driven change. An updated or
                    // forced change clears both flags without touching the quiz.
                    if (!checkboxAction.isUpdated() && !checkboxAction.isHasToBeChecked()) {
                        quizView.setAnswer(checkboxAction.getContentID(), checkboxAction.isCheck());
                    } else {
                        checkboxAction.setUpdated(false);
                        checkboxAction.setHasToBeChecked(false);
                    }

                    // On first use, the action is added to the element's description. This lets
                    // resetButtonProcess find it later through getAveActions.
                    if (!checkboxAction.isInitialized()) {
                        element.getLayoutElementDescription().addAveAction(checkboxAction);
                        checkboxAction.setInitialized(true);
                    }
                }
            }
        }
    };

    private LayoutElementAction resetButtonProcess = new LayoutElementAction() {
        @Override
        public void performAction(Context context, LayoutElement<?> element, AveActionDescription action) {
            boolean validAction = action instanceof QuizButtonAction && element instanceof QuizActivityLayoutElement;
            if (validAction) {
                final QuizButtonAction buttonAction = (QuizButtonAction) action;
                final QuizActivityLayoutElement resetButton = (QuizActivityLayoutElement) element;

                LayoutContainer container = findLayoutContainer(element);
                LayoutElement<?> bindElement = findLayoutElement(container, buttonAction.getButtonQuizId());
                // Stores the quiz element together with its description's actions, for use by the
                // reset button. The quiz id must resolve, or the getter call on null throws.
                resetButton.setResetButtonID(new Pair<>(bindElement, bindElement.getLayoutElementDescription().getAveActions()));
            }
        }
    };

    // Utilities to find layout elements by tweaking the document if necessary
    public List<LayoutElement<?>> getAllElements(LayoutContainer container) {
        // Builds a new list on each call, with the extra registered elements placed before the
        // container's own elements.
        List<LayoutElement<?>> elements = new ArrayList<LayoutElement<?>>();
        elements.addAll(pendingElements);

        if (container != null) {
            elements.addAll(container.getLayoutElements());
        }

        return elements;
    }

    /**
     * Get the elements matching a channel
     */
    public List<LayoutElement<?>> findElementsByType(LayoutContainer container, int channel) {
        // Element lookup by channel over the same combined list.
        List<LayoutElement<?>> targetElements = new ArrayList<LayoutElement<?>>();
        targetElements.addAll(ReaderActions.findElementsByType(channel, getAllElements(container)));
        return targetElements;
    }

    public List<LayoutElement<?>> findElementsById(LayoutContainer container, String elementId) {
        List<LayoutElement<?>> targetElements = new ArrayList<LayoutElement<?>>();
        // Keyword lookup over the combined list. resolveTargets also uses it to find the members
        // of a group.
        targetElements.addAll(ReaderActions.findElementsByKeyword(elementId,
                getAllElements(container)));
        return targetElements;
    }

    public List<LayoutElement<?>> resolveTargets(View elementView, AveActionDescription action) {
        // Targets are chosen in a fixed order of priority. A content id comes first, where "self"
        // from a LayoutElement means the sender, and otherwise one keyword match. Then comes a
        // group id, meaning every keyword match. Then a channel other than -1. With none of these,
        // the list is empty.
        List<LayoutElement<?>> targets;
        LayoutContainer container = null;

        // Determine the parent container
        if ((elementView != null) && (elementView instanceof LayoutElement)) {
            // The container is that of the sender when it is a layout element, otherwise the
            // reader's current one. It may stay null, which leaves only the extra registered
            // elements to search.
            container = findLayoutContainer((LayoutElement<?>) elementView);
        } else if (reader != null) {
            container = reader.getCurrentLayoutContainer();
        }

        if (!TextUtils.isEmpty(action.getContentID())) {
            targets = new ArrayList<LayoutElement<?>>();
            if (action.getContentID().equals("self") && (elementView != null) && (elementView instanceof LayoutElement)) {
                targets.add((LayoutElement<?>) elementView);
            } else {
                LayoutElement<?> target = findLayoutElement(container, action.getContentID());
                if (target != null) {
                    targets.add(target);
                }
            }
        } else if (!TextUtils.isEmpty(action.getGroupID())) {
            targets = findElementsById(container, action.getGroupID());
        } else if (action.getChannel() != -1) {
            targets = findElementsByType(container, action.getChannel());
        } else {
            targets = new ArrayList<LayoutElement<?>>();
        }

        return targets;
    }

    private void registerProcesses() {
        // Maps type codes to element processes. Every type put here bypasses the reader-level
        // switch in onAction. A second put with the same type would replace the first.
        processesByType = new SparseArray<LayoutElementAction>();
        processesByType.put(AveActionDescription.TYPE_CHANGE_CONTENT_INDEX, contentIndexProcess);
        processesByType.put(-21, sublayoutProcess);
        processesByType.put(AveActionDescription.TYPE_HIDE_ELEMENT, hideProcess);
        processesByType.put(AveActionDescription.TYPE_COLLECTION_SHOW_FULL_SCREEN, restoreProcess);
        processesByType.put(AveActionDescription.TYPE_START, startProcess);
        processesByType.put(AveActionDescription.TYPE_RESET, stopProcess);
        processesByType.put(AveActionDescription.TYPE_PAUSE, pauseProcess);
        processesByType.put(AveActionDescription.TYPE_TOGGLE, toggleProcess);
        processesByType.put(AveActionDescription.TYPE_PLAY_ANIMATION, refreshProcess);
        processesByType.put(AveActionDescription.TYPE_STOP_ANIMATION, resetProcess);
        processesByType.put(-20, animationProcess);
        processesByType.put(AveActionDescription.TYPE_START_RECORD, recordAudioProcess);
        processesByType.put(AveActionDescription.TYPE_STOP_RECORD, soundStopProcess);
        processesByType.put(AveActionDescription.TYPE_REMOVE_RECORD, removeRecordProcess);
        processesByType.put(AveActionDescription.TYPE_CAMERACAPTURE, cameraProcess);
        processesByType.put(-22, boundsProcess);
        processesByType.put(AveActionDescription.TYPE_SET_IMAGE_FILE_SOURCE, bitmapProcess);
        processesByType.put(AveActionDescription.TYPE_SET_TAP_ACTION, tapActionProcess);
        processesByType.put(-28, sublayoutLinkProcess);
        processesByType.put(-29, quizProcess);
        processesByType.put(-30, resetButtonProcess);
        processesByType.put(-1, transitionProcess);
    }

    public void setDeepLinkHandler(DeepLinkHandler deepLinkHandler) {
        this.deepLinkHandler = deepLinkHandler;
    }

    public void setDeepLinkParams(IntentCallback deepLinkParams) {
        this.deepLinkParams = deepLinkParams;
    }

    /**
     * Test the existence of a process for the action type passed
     *
     * @param action Action specification
     * @return true if a handler is found, false otherwise
     */
    private boolean hasProcess(AveActionDescription action) {
        // True only when a process is registered for the exact type code.
        return processesByType.get(action.getType()) != null;
    }

    /**
     * Find the parent component of a given type
     *
     * @param view The view
     * @param clazz the parent view type
     * @return the parent with the correct Type
     */
    public ViewParent findParentOfType(View view, Class<?> clazz) {
        // Matches by exact class equality, so subclasses do not match. The view itself can be the
        // result. The search climbs the parents recursively while they are Views and returns null
        // at the top.
        if (view.getClass().equals(clazz)) {
            return (ViewParent) view;
        } else {
            ViewParent parent = view.getParent();
            if ((parent != null) && (parent instanceof View)) {
                return findParentOfType((View) parent, clazz);
            } else {
                return null;
            }
        }
    }

    @Override
    public void onActions(View view, List<AveActionDescription> list) {
        // Each action is handled in list order through onAction, so a pending navigation queues
        // them in that order. A null list is ignored.
        if (list != null) {
            for (AveActionDescription action : list) {
                onAction(view, action);
            }
        }
    }

    public void removeElements(List<LayoutElement<?>> elements) {
        // Removes every occurrence of the given elements from the extra lookup list.
        pendingElements.removeAll(elements);
    }

    public void addElements(List<LayoutElement<?>> elt) {
        // Adds elements to the extra lookup list without checking for duplicates. They are
        // searched before container elements on every target lookup.
        pendingElements.addAll(elt);
    }

    public AVEDocument getDocument() {
        return document;
    }

    /** The layout container the reader shows now; null before a reader is set. */
    public LayoutContainer getLayoutContainer() {
        return reader != null ? reader.getCurrentLayoutContainer() : null;
    }
}
