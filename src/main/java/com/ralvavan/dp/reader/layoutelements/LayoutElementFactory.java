package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

/**
 * Creates a {@link LayoutElement}.
 */
public interface LayoutElementFactory {

    /**
     * Returns a LayoutElement.
     * 
     * @param application A {@link Context}
     * @return A {@link LayoutElement}
     */
    public LayoutElement<?> createLayoutElement(Context application);
}
