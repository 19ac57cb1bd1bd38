package annotation.markup;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.concurrent.atomic.AtomicReference;

import app.graphics2.ShadeOverlay;
import app.graphics2.ShapeTool;

/**
 * Represent an markup annotation whose appearance is determined by a shape
 * ie:	Underline or strike-out
 */
public abstract class ShapeMarkupAnnotation extends MarkupAnnotation {

    /**
     * Start and end point arrays held in atomic references, unset (null) until filled.
     */
    protected AtomicReference<float[]> startPoints;
    protected AtomicReference<float[]> endPoints;

    public ShapeMarkupAnnotation(EditableAnnotation annotation, ShapeTool drawContext, ShadeOverlay style, AnnotationTypeEnum type) {
        super(annotation, drawContext, style, type);
        this.startPoints = new AtomicReference<>(null);
        this.endPoints = new AtomicReference<>(null);
    }
}
