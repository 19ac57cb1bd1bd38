/*
 * Wraps an editable annotation together with a draw context and style. It forwards selection
 * points to the wrapped annotation and unwraps through to the innermost record.
 */
package annotation.markup;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import app.graphics2.RenderContext;
import app.graphics2.ShadeOverlay;
import app.graphics2.ShapeTool;

public class MarkupAnnotation extends AnnotationWrapper<EditableAnnotation> implements EditableAnnotation {

    protected ShapeTool drawContext;

    public MarkupAnnotation(EditableAnnotation annotation, ShapeTool drawContext, ShadeOverlay style, AnnotationTypeEnum type) {
        super(annotation, style, type);
        this.drawContext = drawContext;
        this.style = style;
    }

    @Override
    public PointF[] getSelectionPoints() {
        if(this.annotation != null) {
            return this.annotation.getSelectionPoints();
        }
        return null;
    }

    /**
     * Delegates to the wrapped annotation's unwrap, so a chain of wrappers resolves to the record
     * at its core, such as a LocalAnnotation returning itself.
     */
    @Override
    public EditableAnnotation unwrap() {
        return this.annotation.unwrap();
    }

    @Override
    public RenderContext getContext() {
        annotation.getContext();
        return null;
    }

}
