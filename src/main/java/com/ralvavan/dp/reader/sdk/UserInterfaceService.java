package com.ralvavan.dp.reader.sdk;

import android.graphics.Rect;
import android.view.View;

import java.io.Serializable;

import androidx.annotation.ColorInt;

/**
 * User interface service. AVEReaderContext creates it for code 9.
 */
public interface UserInterfaceService extends ReaderComponent {
    interface UserInterfaceListener {
        /**
         * Called when this user interface service requests a specific location
         * based on some action on the interface
         *
         * @param location where requested
         */
        void onLocationSelected(Location location);

        /**
         * Called when this user interface service requests a specific feature based on
         * the selection of some action on the interface
         *
         * @param feature to show
         */
        void onFeatureSelected(int feature);

        /**
         * Called when this user interface service requests toggling a feature on or off based on
         * user interaction
         *
         * @param feature to toggle
         * @param enabled state of feature to be set
         */
        void onFeatureToggled(int feature, boolean enabled);

        /**
         * Called when this user interface service requests a specific bookmark to be shown
         * based on some action on the interface.
         *
         * @param bookmark to show
         */
        void onBookmarkSelected(AnnotationManager.Annotation2 bookmark, Location fromLocation);
    }

    interface ThemeListener {
        /**
         * Called when this user interface service requests a view controller to apply the current theme
         */
        void onThemeChanged(Theme theme);
    }

    /** A view that restyles itself with a theme. */
    interface Themeable {
        void applyTheme(Theme theme);
    }

    /**
     * The overlay controller applies these insets as margins of its overlay view.
     */
    interface InsetsListener {
        /**
         * Called when the user interface's insets change.
         * @param insets to apply.
         */
        void onInsetsChanged(Rect insets);
    }

    /**
     * Colors are packed ARGB ints. Being Serializable, a theme can be stored in a Bundle.
     */
    interface Theme extends Serializable {
        @ColorInt
        int getPrimaryColor();

        @ColorInt
        int getSurfaceColor();

        @ColorInt
        int getAccentColor();

        @ColorInt
        int getTextColor();

        @ColorInt
        int getSubtitleColor();

        @ColorInt
        int getIconColor();

        @ColorInt
        int getBackgroundColor();

        @ColorInt
        int getBorderColor();

        /**
         * Used by the reflow overlay controller to restyle its view when the theme changes.
         */
        void applyTo(View view);
    }

    /**
     * Get the current theme.
     *
     * @return the current theme
     */
    Theme getCurrentTheme();

    Theme getThemeWithColors(@ColorInt int primaryColor, @ColorInt int primaryDarkColor);

    /**
     * Add a listener for all ui request events.
     *
     * @param listener to notify
     */
    void addEventListener(UserInterfaceListener listener);

    void removeEventListener(UserInterfaceListener listener);

    void setFeatureEnabled(int feature, boolean enabled);

    void hideFeature(int feature);

    Theme getThemeFor(int themeObjectPrimary);

    boolean isToolbarVisible();

    void setUiShown(boolean toolbarVisible, boolean overlayActive);

    void hideUi();

    void showInterface();

    void setTapListener(GestureListener listener);

    void showBookmarkAt(AnnotationManager.Annotation2 annotation2, Location location);

    void hideOverlay();

    Theme getDefaultTheme();

    void addItem(InterfaceItem item);

    void navigateTo(Location location);
}
