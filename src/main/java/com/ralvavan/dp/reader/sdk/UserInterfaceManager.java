/*
 * Connects the reader's SDK UI service to the ReaderActivity and its glasspane overlay, the layer
 * drawn over the pages. Visibility calls read or flip the glasspane's View visibility. Navigation,
 * bookmark, feature and theme events are passed to the registered listeners in the order they were
 * added. Each theme starts from one background color, takes the vibrant color derived from that
 * background as its accent, and is then built by ThemeFactory.createTheme as a ViewThemeColorizer.
 * That colorizer walks a view tree and tints text views, buttons, progress bars and seek bars
 * using the colors held in BaseTheme's package-private fields.
 */
package com.ralvavan.dp.reader.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.engine.RectListener;
import com.ralvavan.dp.reader.model.gui.PelnoNixDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.utils.graphics.AQColorUtils;

import java.util.ArrayList;
import java.util.List;

import view.utils.ColorStateListBuilder;

/**
 * Implementation of the UI service for the reader.
 * It works with the {@link Glasspane} of the {@link ReaderActivity}.
 */
class UserInterfaceManager implements UserInterfaceService, UserInterfaceService.InsetsListener {

    /**
     * Receives each new inset rectangle from onInsetsChanged; release empties it.
     */
    final List<RectListener> rectListeners = new ArrayList<RectListener>();
    /**
     * Listeners run in the order they were added, and a listener added twice is called twice. The
     * loops walk this ArrayList directly, so a callback must not add or remove listeners while it
     * is being notified.
     */
    final List<UserInterfaceListener> stateListeners = new ArrayList<UserInterfaceListener>();
    final List<InterfaceItem> interfaceItems = new ArrayList<InterfaceItem>();

    /**
     * May still be null if the activity had no glasspane yet at construction; getGlasspane fetches
     * it again on demand.
     */
    Glasspane glasspane;
    ReaderActivity activity;

    /**
     * Filled by the first getCurrentTheme call that finds a menu bar description, then returned as
     * is.
     */
    UserInterfaceService.Theme cachedTheme = null;

    UserInterfaceManager(Context context) {
        // The context must be the ReaderActivity itself; any other Context makes this cast throw
        // ClassCastException.
        activity = (ReaderActivity) context;
        glasspane = activity.getGlasspane();
    }

    /**
     * Retries the activity lookup on every call until a glasspane is found, so callers using this
     * method get the glasspane even if construction ran too early.
     */
    private Glasspane getGlasspane() {
        if (glasspane == null) {
            glasspane = activity.getGlasspane();
        }
        return glasspane;
    }

    /**
     * Only listeners that also implement ThemeListener are called, and each one gets its own newly
     * built theme from the given reader background.
     */
    public void notifyThemeChanged(final int readerBackgroundColor) {
        for (UserInterfaceListener listener : stateListeners) {
            if (listener instanceof ThemeListener) {
                ((ThemeListener) listener).onThemeChanged(getThemeWithColors(readerBackgroundColor, AQColorUtils.getVibrantColorFromBackground(readerBackgroundColor)));
            }
        }
    }

    @Override
    public void hideFeature(final int feature) {
        // Listeners see onFeatureToggled with false for this feature.
        setFeatureEnabled(feature, false);
    }

    /** The glasspane is the overlay over the pages. */
    @Override
    public void hideOverlay() {
        hideUi();
    }

    @Override
    public void addItem(final InterfaceItem item) {
        interfaceItems.add(item);
    }

    @Override
    public void setFeatureEnabled(final int manager, final boolean visible) {
        // The toggle is only passed on to listeners; nothing here records which features are on,
        // so listeners must track that themselves.
        for (UserInterfaceListener listener : stateListeners) {
            listener.onFeatureToggled(manager, visible);
        }
    }

    /**
     * Returns null when the bar has no description or when the bar code is unknown.
     */
    @Override
    public Theme getThemeFor(final int bar) {
        // Stays null for an unknown bar code or a missing description, and then the method returns
        // null; for example, bar 3 takes the default branch.
        final Integer background;
        // 1: menu bar, 2: browse bar
        switch (bar) {
            case 1:
                final MenuBarDescription menuBarDescription = activity.getDocument().getMenuBar();
                background = menuBarDescription != null ? (Integer) menuBarDescription.getBackgroundColor() : null;
                break;
            case 2:
                // Looked up on every call from the document's current layout for this activity.
                final PelnoNixDescription pelnoNixDescription = activity.getDocument().getCurrentLayout(activity).getPelnoNix();
                background = pelnoNixDescription != null ? (Integer) pelnoNixDescription.getBackgroundColor() : null;
                break;
            default:
                background = null;
        }
        if (background == null) {
            return null;
        }
        // The accent is derived from the bar's own background, so the text and icons match that
        // bar.
        return getThemeWithColors(background, AQColorUtils.getVibrantColorFromBackground(background));
    }


    @Override
    public void release() {
        // Removing the gesture listener as well stops taps from reaching a listener set earlier
        // through setTapListener.
        stateListeners.clear();
        rectListeners.clear();
        if (activity != null) activity.setGestureListener(null);
    }

    /**
     * Notify the state listeners when an annotation event is triggered
     *
     * @param annotation the annotation concerned by the event
     * @param location   the location of the event
     */
    @Override
    public void showBookmarkAt(final AnnotationManager.Annotation2 annotation, final Location location) {
        for (UserInterfaceListener listener : stateListeners) {
            listener.onBookmarkSelected(annotation, location);
        }
    }

    public void showInterface() {
        // toggleVisibility flips the state, so it is called only when the overlay is hidden;
        // calling showInterface twice leaves it shown.
        if (isToolbarVisible()) return;
        activity.getGlasspane().toggleVisibility();
    }

    @Override
    public void onInsetsChanged(final Rect rect) {
        for (RectListener listener : rectListeners) {
            listener.onRectChanged(rect);
        }
    }

    @Override
    public void navigateTo(final Location location) {
        for (UserInterfaceListener listener : stateListeners) {
            listener.onLocationSelected(location);
        }
    }

    @Override
    public void setUiShown(boolean visible, boolean animated) {
        // Both paths act on the glasspane; only the animated path leaves the transition to it.
        if (animated) {
            getGlasspane().setVisibilityWithAnimation(visible);
        } else {
            // GONE rather than INVISIBLE, so the hidden overlay takes no layout space and
            // isToolbarVisible reports false.
            getGlasspane().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void hideUi() {
        // Works like showInterface in reverse: it toggles only while the overlay is visible, so
        // calling it again leaves the overlay hidden.
        if (!isToolbarVisible()) return;
        activity.getGlasspane().toggleVisibility();
    }

    @Override
    public Theme getCurrentTheme() {
        // A missing menu bar description falls back to the default theme.
        final MenuBarDescription menuBar = activity.getDocument().getMenuBar();
        if (cachedTheme == null) {
            // When there is no menu bar, the activity's default theme is returned but not cached,
            // so a menu bar that appears later is still used.
            if (menuBar == null) return getDefaultTheme();
            final int background = menuBar.getBackgroundColor();
            // Same derivation as getThemeFor(1): the menu bar background plus its vibrant color as
            // the accent.
            cachedTheme = getThemeWithColors(background, AQColorUtils.getVibrantColorFromBackground(background));
        }
        return cachedTheme;
    }

    public void setTapListener(final GestureListener listener) {
        // Wraps the SDK listener in a GestureDetector listener. Each single tap-up is passed on
        // and marked as handled by returning true.
        activity.setGestureListener(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onSingleTapConfirmed(e);
                return true;
            }


        });
    }

    @Override
    public boolean isToolbarVisible() {
        // Only VISIBLE counts; both INVISIBLE and GONE read as hidden, which showInterface and
        // hideUi rely on.
        return getGlasspane().getVisibility() == View.VISIBLE;
    }

    /**
     * Gets the current theme from the reader
     */
    @Override
    public Theme getDefaultTheme() {
        return activity.getInterfaceTheme();
    }

    /**
     * Creates a new theme with the specified background and accent color.
     *
     * @param background ui background color
     * @param accent     accent color
     * @return a new theme with the specified colors
     */
    @Override
    public Theme getThemeWithColors(@ColorInt final int background, @ColorInt final int accent) {
        // The result is a ViewThemeColorizer, so its applyTo can tint a view tree with these
        // colors.
        return ThemeFactory.createTheme(background, accent);
    }

    /**
     * Removes a listener that was added with {@link #addEventListener(UserInterfaceListener)}
     */
    @Override
    public void removeEventListener(final UserInterfaceListener listener) {
        // ArrayList.remove drops only the first entry equal to the listener, so a listener added
        // twice stays registered once.
        stateListeners.remove(listener);
    }

    /**
     * Adds a listener for the interface state (when the user interface is displayed or not)
     *
     * @param listener the listener to notify when the UI state changes.
     */
    @Override
    public void addEventListener(final UserInterfaceListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Applies a theme's colors to existing views by walking the tree from the given view.
     */
    static class ViewThemeColorizer extends BaseTheme {

        @Override
        public void applyTo(View v) {
            // Only leaf views are colored: a ViewGroup's own colors stay unchanged, and the call
            // recurses into each of its children.
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    applyTo(group.getChildAt(i));
                }
            } else {
                // These checks do not exclude each other. A Button is also a TextView and a
                // SeekBar is also a ProgressBar, so such views are tinted more than once, and
                // later settings replace earlier ones.
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    textView.setTextColor(getTextColor());
                    textView.setHintTextColor(getSubtitleColor());
                    textView.setHighlightColor(getAccentColor());
                    textView.setLinkTextColor(getAccentColor());
                }
                if (v instanceof Button) {
                    Button button = (Button) v;
                    // Replaces the plain text color set above with a state list: accent color when
                    // enabled, subtitle color when disabled.
                    button.setTextColor(new ColorStateListBuilder() {
                        {
                            addState(ViewThemeColorizer.this.getAccentColor(), enabledState);
                            addState(ViewThemeColorizer.this.getSubtitleColor(), disabledState);
                        }
                    }.build());
                    // The background follows the button's state: accent color at rest, text color
                    // while pressed, subtitle color when disabled.
                    ViewCompat.setBackgroundTintList(button, new ColorStateListBuilder() {
                        {
                            addState(ViewThemeColorizer.this.getAccentColor(), unpressedState, enabledState);
                            addState(ViewThemeColorizer.this.getTextColor(), pressedState);
                            addState(ViewThemeColorizer.this.getSubtitleColor(), disabledState);
                        }
                    }.build());
                }
                if (v instanceof ProgressBar) {
                    ProgressBar progressBar = (ProgressBar) v;
                    // Each drawable is checked for null because a progress bar may lack one. It is
                    // wrapped so tinting also works through DrawableCompat on older platform
                    // versions, then set back on the bar.
                    if (progressBar.getProgressDrawable() != null) {
                        Drawable d = DrawableCompat.wrap(progressBar.getProgressDrawable());
                        DrawableCompat.setTint(d, getAccentColor());
                        progressBar.setProgressDrawable(d);
                    }
                    if (progressBar.getIndeterminateDrawable() != null) {
                        Drawable d = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
                        DrawableCompat.setTint(d, getAccentColor());
                        progressBar.setIndeterminateDrawable(d);
                    }

                }
                if (v instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) v;
                    // Together with the progress tinting above, a SeekBar ends up with
                    // accent-colored progress and thumb.
                    Drawable d = DrawableCompat.wrap(seekBar.getThumb());
                    DrawableCompat.setTint(d, getAccentColor());
                    seekBar.setThumb(d);
                }
            }
        }
    }

    /**
     * Holds the theme's nine colors in package-private fields that ThemeFactory writes directly.
     * The getters return them under the Theme interface's names; for example, getSurfaceColor
     * returns _uiBackground and getBackgroundColor returns _windowBackground.
     */
    abstract static class BaseTheme implements Theme {
        @ColorInt
            /*package*/ int _windowBackground;
        @ColorInt
            /*package*/ int _uiBackground;
        @ColorInt
            /*package*/ int _darkPrimary;
        @ColorInt
            /*package*/ int _accent;
        @ColorInt
            /*package*/ int _textSecondary;
        @ColorInt
            /*package*/ int _textPrimary;
        @ColorInt
            /*package*/ int _divider;
        @ColorInt
            /*package*/ int _icon;
        @ColorInt
            /*package*/ int _navigationBar;

        @Override
        @ColorInt
        public int getBorderColor() {
            return _divider;
        }

        @Override
        @ColorInt
        public int getSubtitleColor() {
            return _textSecondary;
        }

        @Override
        @ColorInt
        public int getAccentColor() {
            return _accent;
        }

        @Override
        @ColorInt
        public int getSurfaceColor() {
            return _uiBackground;
        }

        @Override
        @ColorInt
        public int getTextColor() {
            return _textPrimary;
        }

        @Override
        @ColorInt
        public int getIconColor() {
            return _icon;
        }

        @Override
        @ColorInt
        public int getBackgroundColor() {
            return _windowBackground;
        }

        /**
         * _darkPrimary is the UI background at 0.8 luminosity when ThemeFactory derives it; if the
         * background is not opaque, its alpha is also scaled by 0.5.
         */
        @Override
        @ColorInt
        public int getPrimaryColor() {
            return _darkPrimary;
        }

    }

}
