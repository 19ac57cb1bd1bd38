package com.ralvavan.dp.reader.sdk;

import android.graphics.RectF;

/**
 * Reader component that keeps selection listeners. A selection shape exposes its area as a RectF.
 */
public interface SelectionProvider extends ReaderComponent {

    interface SelectionListener {
    }

    interface SelectionShape {
        public RectF getShape();
    }

    public void addListener(SelectionListener listener);
    public void removeListener(SelectionListener listener);
}
