/*
 * Builds the one overlay view laid over the reader page, choosing between two layouts by whether
 * the open document has a zone holder. With a zone holder it wraps a bookmark toggle button in a
 * full-screen layout driven by a BookmarkController; otherwise it inflates a quick-action view
 * driven by a QuickActionController registered on the event bus when one is available. createView
 * keeps the chosen view and its controller in fields. release tears down whichever controller is
 * set and clears all three fields, and onThemeChanged themes only the quick-action view.
 */
package com.ralvavan.dp.reader.overlay;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionController;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import app.bookmark.BookmarkButtonFactory;
import app.bookmark.BookmarkController;
import app.bookmark.BookmarkToggleButton;
import app.reader.stats.LayoutIds;

public class ActionButtonOverlayViewFactory implements OverlayView.OverlayViewFactory {

    /**
     * The view last returned by createView; it is null before the first call and after release.
     */
    View rootView;
    BookmarkController actionOverlay;
    QuickActionController quickActionPresenter;

    @Override
    public View createView(final AVEReaderContext aveReaderContext, ViewGroup parent) {
        // The context must be a ReaderActivity, or this cast throws ClassCastException.
        final ReaderView readerView = ((ReaderActivity) aveReaderContext).getReaderView();
        final AVEDocument aveDocument = readerView.getAveDocument();

        // If there is a configuration for the bookmark button, we add it to the view.
        if (aveDocument.getZoneHolder() != null) {
            // This local shadows the field until it is copied into it at the end of the branch.
            RelativeLayout rootView = new RelativeLayout(aveReaderContext);
            final BookmarkToggleButton toggleButton =
                    BookmarkButtonFactory.createButton(aveReaderContext, aveDocument.getZoneHolder().getZone());
            rootView.addView(toggleButton);
            actionOverlay = new BookmarkController(aveReaderContext, aveDocument.getAnnotationManager(), readerView, toggleButton);
            rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Any touch on the full-screen layout flashes the button; returning false leaves the
            // event unconsumed, so it still reaches the views underneath.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    toggleButton.flash();
                    return false;
                }
            });
            this.rootView = rootView;
        } else {
            // attachToRoot is false because the caller adds the returned view itself, and the cast
            // below requires the layout's root to be a QuickActionView.
            this.rootView = LayoutInflater.from(aveReaderContext).inflate(LayoutIds.QUICK_ACTION, parent, false);

            quickActionPresenter = new QuickActionController(aveReaderContext, aveDocument.getAnnotationManager(), readerView, (QuickActionView) rootView);
            // With no bus service the presenter is never registered, and release skips
            // unregistering it in the same way.
            BusProviderInterface mBus = ServiceLocator.getInstance().getService(BusProviderInterface.class);
            if (mBus != null) {
                mBus.register(quickActionPresenter);

            }
        }

        return rootView;
    }

    @Override
    public void release() {
        // The quick-action branch holds bus and presenter resources; the bookmark branch holds the
        // controller's reload listener.
        if (actionOverlay != null) {
            actionOverlay.release();
        }
        if(quickActionPresenter != null) {

            BusProviderInterface mBus = ServiceLocator.getInstance().getService(BusProviderInterface.class);
            if (mBus != null) {
                mBus.unregister(quickActionPresenter);
            }

            quickActionPresenter.release();
        }
        // Clearing the fields makes a second release do nothing and makes onThemeChanged skip the
        // released view.
        actionOverlay = null;
        quickActionPresenter = null;
        rootView = null;
    }

    @Override
    public void onInsetsChanged(Rect insets) {
    }

    /**
     * Themes only the quick-action view; the bookmark layout and a released factory are
     * left untouched.
     */
    @Override
    public void onThemeChanged(UserInterfaceService.Theme theme) {
        if (rootView instanceof QuickActionView) {
            ((QuickActionView) rootView).applyTheme(theme);
        }
    }
}
