/*
 * Shape markup annotation fixed to the CROSS_OUT type. It passes its wrapped annotation, draw
 * context and style straight to its parent.
 */
package annotation.markup;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import app.graphics2.ShadeOverlay;
import app.graphics2.ShapeTool;

public class StrikeOutAnnotation extends ShapeMarkupAnnotation {

    public StrikeOutAnnotation(EditableAnnotation annotation, ShapeTool drawContext, ShadeOverlay style) {
        super(annotation, drawContext, style, AnnotationTypeEnum.CROSS_OUT);
    }

}
