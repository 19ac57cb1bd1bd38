/*
 * Supplies an empty overlay frame to the reader and turns pages when the reader is tapped in set
 * zones of the screen. createView fetches the navigator and UI services and installs two
 * single-tap listeners. The UI listener toggles the toolbar, and the navigator listener turns the
 * page when tap paging is on and the tap falls in a navigation zone. Zones are fractions of the
 * root view: left below 30% of width, right above 70%, top below 45% of height, bottom above 55%.
 * createView must run first, because it sets the navigator and rootView that the tap handlers,
 * onInsetsChanged and release use.
 */
package jp.co.valvilio.magazine.ralvavan;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationSource;
import com.ralvavan.dp.reader.sdk.GestureListener;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.LocationNavigator;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.List;

import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.SettingManager;

public class TapToChangePageController implements OverlayView.OverlayViewFactory,
        LocationNavigator.LocationListener2 {
    private LocationNavigator readerController;
    View rootView;

    /**
     * Used for BOTTOM_TOP mode: a tap in the top zone goes back a page, and any other navigating
     * tap goes forward.
     */
    final void navigateVertical(boolean goPrevious) {
        if (goPrevious) {
            readerController.goToPreviousPage();
        } else {
            readerController.goToNextPage();
        }
    }

    /**
     * Left and right swap meaning for right-to-left documents: a left tap goes to the next page
     * there, and to the previous page in a left-to-right document.
     */
    final void navigateHorizontal(boolean left, boolean rightToLeft) {
        if (left) {
            if (rightToLeft) {
                readerController.goToNextPage();
            } else {
                readerController.goToPreviousPage();
            }
        } else {
            if (rightToLeft) {
                readerController.goToPreviousPage();
            } else {
                readerController.goToNextPage();
            }
        }
    }

    /**
     * Used for TOP_BOTTOM mode: a top-zone tap goes forward, and any other navigating tap goes
     * back.
     */
    final void navigateTopBottom(boolean tappedTop) {
        if (tappedTop) {
            readerController.goToNextPage();
        } else {
            readerController.goToPreviousPage();
        }
    }

    /**
     * LEFT_RIGHT needs only a side zone, but both vertical modes also need a top or bottom zone,
     * so only corners navigate. On a 1000x2000 root, (100, 500) has x < 300 and y < 900 and
     * counts, while (500, 500) falls in no side zone and does not. An unknown setting logs a
     * warning and returns false.
     */
    final boolean isTapInNavArea(final MotionEvent e, final ViewGroup root) {
        switch (SettingManager.getTapArea()) {
            case LEFT_RIGHT:
                return isInSideZone(e, root);
            case BOTTOM_TOP:
            case TOP_BOTTOM:
                return isInSideZone(e, root) && isInVerticalZone(e, root);
            default:
                AppLogger.instance.warn("unknown tap area");
        }
        return false;
    }

    @Override
    public View createView(final AVEReaderContext readerContext, final ViewGroup root) {
        final UserInterfaceService service = (UserInterfaceService) readerContext.getService(9);
        AnnotationSource source = (AnnotationSource) readerContext.getService(8);
        readerController = (LocationNavigator) readerContext.getService(0);
        // When the toolbar is showing, a tap only hides it. Otherwise the UI is shown only for
        // taps that the navigator listener will not treat as a page turn, so one tap never both
        // turns the page and opens the UI.
        service.setTapListener(new GestureListenerAdapter() {
            @Override
            public void onSingleTapConfirmed(final MotionEvent e) {
                if (service.isToolbarVisible()) {
                    service.hideUi();
                } else {
                    //タップ領域のときはUIを表示させない
                    if (!SettingManager.isChangePageByTap()
                            || !isTapInNavArea(e, root)) {
                        service.showInterface();
                    }
                }
            }
        });
        readerController.setGestureListener(new GestureListenerAdapter() {
            @Override
            public void onSingleTapConfirmed(final MotionEvent e) {
                // This is the same test as in the UI listener, so exactly one of the two listeners
                // acts on a hidden-toolbar tap.
                if (SettingManager.isChangePageByTap() && isTapInNavArea(e, root)) {
                    // UIを非表示にしてから、タップのページ送りを処理する。
                    service.hideUi();
                    switch (SettingManager.getTapArea()) {
                        case LEFT_RIGHT:
                            // 左右
                            boolean boo = source.getDocumentSource()
                                    .isRightToLeft();
                            navigateHorizontal(isInLeftZone(e, root), boo);
                            break;
                        case TOP_BOTTOM:
                            // 上下
                            navigateTopBottom(isInTopZone(e, root));
                            break;
                        case BOTTOM_TOP:
                            // 上下反転
                            navigateVertical(isInTopZone(e, root));
                            break;
                        default:
                            AppLogger.instance.warn("unknown tap area");
                    }
                    // This relies on rootView already being assigned, which holds once createView
                    // has returned, before any tap can arrive.
                    EventWellLayout wellLayout = EventWellLayout.getInstance(rootView.getContext());
                    wellLayout.enableEvents();
                }
            }
        });

        // The overlay itself is an empty frame; onInsetsChanged later moves it with margins.
        rootView = new FrameLayout(readerContext);
        return rootView;
    }

    /**
     * The band between 45% and 55% of the height is neither top nor bottom, so in the vertical
     * modes taps there never navigate.
     */
    private boolean isInBottomZone(final MotionEvent e, final ViewGroup root) {
        return e.getY() > root.getHeight() * 0.55f;
    }

    final boolean isInLeftZone(final MotionEvent e, final ViewGroup root) {
        return e.getX() < root.getWidth() * 0.3f;
    }

    private boolean isInRightZone(final MotionEvent e, final ViewGroup root) {
        return e.getX() > root.getWidth() * 0.7f;
    }

    private boolean isInSideZone(final MotionEvent e, final ViewGroup root) {
        return isInLeftZone(e, root) || isInRightZone(e, root);
    }

    private boolean isInVerticalZone(final MotionEvent e, final ViewGroup root) {
        return isInTopZone(e, root) || isInBottomZone(e, root);
    }

    /**
     * The vertical modes pass only this test to their navigate methods, so a navigating tap
     * outside the top zone is treated as a bottom tap.
     */
    final boolean isInTopZone(final MotionEvent e, final ViewGroup root) {
        return e.getY() < root.getHeight() * 0.45f;
    }
    /**
     * The cast requires rootView to be laid out inside a FrameLayout parent, and this must not run
     * before createView has set rootView.
     */
    @Override
    public void onInsetsChanged(final Rect rect) {
        ((FrameLayout.LayoutParams) rootView.getLayoutParams())
                .setMargins(rect.left, rect.top, rect.right, rect.bottom);
        rootView.requestLayout();
    }

    /**
     * The null check covers release being called before createView has fetched the navigator.
     */
    @Override
    public void release() {
        if (readerController != null) {
            readerController.removeLocationListener(this);
        }
    }

    /**
     * Location and theme updates are not used by this controller.
     */
    @Override
    public void onLocationsChanged(final List<Location> locations) {
    }

    @Override
    public void onThemeChanged(final UserInterfaceService.Theme theme) {
    }

    /**
     * Gives empty long-press and tap-up handlers, so each listener above supplies only its
     * onSingleTapConfirmed logic.
     */
    abstract class GestureListenerAdapter implements GestureListener {
        @Override
        public void onLongPress(final MotionEvent e) {
        }

        @Override
        public void onSingleTapUp(final MotionEvent e) {
        }
    }
}
