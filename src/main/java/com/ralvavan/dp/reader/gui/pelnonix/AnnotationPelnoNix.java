/*
 * Annotation panel styled for use inside a PelnoNix browse bar. It builds an annotation bar
 * implementation whose location jumps go to the PelnoNixListener as non-TOC selections, binds that
 * implementation to this panel, and applies a translucent black background with white and
 * holo-blue colors. Touches that reach the panel are also passed to registered touch listeners
 * before normal interception.
 */
package com.ralvavan.dp.reader.gui.pelnonix;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.glasspane.AnnotationPanel;
import com.ralvavan.dp.reader.glasspane.OldAnnotationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import view.utils.ViewUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An implementation of {@link AnnotationPanel} that is suitable to be used as a
 * {@link PelnoNix} panel
 */
public class AnnotationPelnoNix extends AnnotationPanel {

    /** List of the touch listeners */
    protected CopyOnWriteArrayList<View.OnTouchListener> touchListeners = new CopyOnWriteArrayList<View.OnTouchListener>();

    /**
     * Constructor
     * 
     * @param context - the context
     */
    public AnnotationPelnoNix(Context context, final AVEDocument document, final PelnoNix.PelnoNixListener pelnoNixListener) {
        super(context);
        // goToLocation is overridden so that selecting an annotation reports the location to
        // pelnoNixListener with fromTOC set to false.
        OldAnnotationBar.AnnotationBarImpl impl = new OldAnnotationBar.AnnotationBarImpl(context, document, -1, ViewUtils.getColor(context, android.R.color.holo_blue_light)) {
            @Override
            public void goToLocation(ReaderLocation location) {
                pelnoNixListener.onLocationSelected(location, false);
            }
        };
        setAnnotationImpl(impl);
        impl.setupPanel(this);

        // 0xCC000000 is black with alpha 0xCC, which is 204 of 255, or about 80% opaque.
        this.contentView.setBackgroundColor(0xCC000000);
        applyColors(Color.WHITE, android.R.color.holo_blue_light);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every listener sees each intercepted event, but their return values are ignored, so they
        // observe touches without consuming them, and the superclass still decides interception.
        // CopyOnWriteArrayList lets listeners be added during this loop without a
        // ConcurrentModificationException.
        for (final View.OnTouchListener l : touchListeners) {
            l.onTouch(this, event);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Null listeners are skipped. The same listener added twice receives each event twice.
     */
    public void addTouchListener(OnTouchListener listener) {
        if (listener != null) {
            touchListeners.add(listener);
        }
    }
}
