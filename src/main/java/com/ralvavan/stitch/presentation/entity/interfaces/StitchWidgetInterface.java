package com.ralvavan.stitch.presentation.entity.interfaces;

import com.ralvavan.stitch.presentation.entity.Stitch;

import java.util.List;

import app.content.ItemType;
import app.content.LayoutType;

/**
 * What the stitch screens, loaders and handlers read from a widget, whether it is a stored
 * widget of a stitch or an item standing in a widget's place.
 */
public interface StitchWidgetInterface {
    String getId();

    ItemType getType();

    /** The layout the widget is rendered with. */
    LayoutType getBadge();

    /** True for a sticky widget, shown as a header over the widgets after it. */
    boolean isEnabled();

    /** True for a hidden widget, taken out of the stitch's list before it is shown. */
    boolean isClickable();

    /** True when the widget has its own background colour, given by {@link #getTitle()}. */
    boolean isCached();

    String getTitle();

    int getHeight();

    /** The id the widget points at (stitch key, issue, title or category id). */
    String getLabel();

    List<String> getImages();

    /** The stitch the widget belongs to. */
    Stitch getDescriptor();
}
