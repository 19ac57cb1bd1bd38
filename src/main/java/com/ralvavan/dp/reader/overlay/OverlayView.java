/*
 * A full-size frame layout that builds its overlay layers from factory class names through
 * reflection and adds each factory's view as a child. Each factory is instantiated, recorded and
 * then asked for its view; if any step throws, the factory is dropped and the error is printed, so
 * the list holds only factories whose view was added. Inset changes, theme changes and release are
 * then passed to every recorded factory in list order.
 */
package com.ralvavan.dp.reader.overlay;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.glasspane.BarContainer;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class OverlayView extends FrameLayout implements BarContainer.InsetsListener, UserInterfaceService.ThemeListener {

    /**
     * The factory list a caller can pass when it wants the standard overlays; it names only the
     * action-button factory.
     */
    public static final String[] defaultFactoryClasses = {
            ActionButtonOverlayViewFactory.class.getName()
    };

    private List<OverlayViewFactory> overlayViewFactories = new ArrayList<>();

    public OverlayView(AVEReaderContext aveReaderContext, String[] factoryClasses) {
        super(aveReaderContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        for (String clazz : factoryClasses) {
            OverlayViewFactory factory = null;
            try {
                Class abc = Class.forName(clazz);
                // Each named class needs a public no-argument constructor and must implement
                // OverlayViewFactory, or the cast below fails.
                Constructor c = abc.getConstructor();
                factory = (OverlayViewFactory) c.newInstance();
                overlayViewFactories.add(factory);
                addView(factory.createView(aveReaderContext, this));
            } catch (Exception e) {
                // The factory is recorded before createView runs, so a throw from createView or
                // addView must remove it again; if Class.forName or the constructor fails, factory
                // is still null and there is nothing to remove.
                if(factory != null) {
                    overlayViewFactories.remove(factory);
                }
                e.printStackTrace();
            }
        }

    }

    /**
     * The list and the child views are kept, so calling this twice releases each factory twice.
     */
    public void releaseAll() {
        for (OverlayViewFactory factory : overlayViewFactories) {
            factory.release();
        }
    }

    @Override
    public void onInsetsChanged(Rect insets) {
        for (OverlayViewFactory factory : overlayViewFactories) {
            factory.onInsetsChanged(insets);
        }
    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme theme) {
        for (OverlayViewFactory factory : overlayViewFactories) {
            factory.onThemeChanged(theme);
        }
    }

    /**
     * A factory creates one view for the overlay and also receives inset and theme changes until
     * release.
     */
    public interface OverlayViewFactory extends BarContainer.InsetsListener, UserInterfaceService.ThemeListener {
        View createView(AVEReaderContext aveReaderContext, ViewGroup parent);

        void release();
    }

    /**
     * Shows a fixed text label, which makes it easy to see where overlays are placed.
     */
    public static class DebugOverlayViewFactory implements OverlayViewFactory {

        private View label;

        @Override
        public View createView(final AVEReaderContext aveReaderContext, ViewGroup parent) {
            label = new TextView(aveReaderContext) {{
                setText("HELLO OVERLAYED WORLD");
            }};
            return label;
        }

        @Override
        public void release() {

        }

        @Override
        public void onInsetsChanged(Rect insets) {
            // createView must already have run and the label must sit in a FrameLayout, so that
            // its layout params are FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams = (LayoutParams) label.getLayoutParams();
            // Insets become margins, keeping the label clear of the bars; for example, a top inset
            // of 80 pushes it 80 pixels down.
            layoutParams.setMargins(insets.left, insets.top, insets.right, insets.bottom);
            label.requestLayout();
        }

        @Override
        public void onThemeChanged(UserInterfaceService.Theme theme) {
            theme.applyTo(label);
        }
    }
}
