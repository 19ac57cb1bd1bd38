/*
 * Markup annotation of type HIGHLIGHT that wraps an editable annotation. It adds two
 * rectangle-array slots, one for lines and one for highlight areas, both empty at first.
 */
package annotation.markup;

import android.graphics.RectF;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.concurrent.atomic.AtomicReference;

import app.graphics2.ShadeOverlay;
import app.graphics2.ShapeTool;

public class HighlightAnnotation extends MarkupAnnotation {

    /**
     * Both references start out holding null. AtomicReference lets each array be replaced as a
     * whole.
     */
    private AtomicReference<RectF[]> lineRects;
    private AtomicReference<RectF[]> highlightRects;

    public HighlightAnnotation(EditableAnnotation annotation, ShapeTool drawContext, ShadeOverlay style) {
        super(annotation, drawContext, style, AnnotationTypeEnum.HIGHLIGHT);

        this.lineRects = new AtomicReference<RectF[]>(null);
        this.highlightRects = new AtomicReference<RectF[]>(null);
    }

}
