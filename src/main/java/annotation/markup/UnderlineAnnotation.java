/*
 * Shape markup annotation fixed to the UNDERLINE type. It passes its wrapped annotation, draw
 * context and style straight to its parent.
 */
package annotation.markup;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import app.graphics2.ShadeOverlay;
import app.graphics2.ShapeTool;

public class UnderlineAnnotation extends ShapeMarkupAnnotation {

	public UnderlineAnnotation(EditableAnnotation annotation, ShapeTool drawContext, ShadeOverlay style) {
		super(annotation, drawContext, style, AnnotationTypeEnum.UNDERLINE);
	}

}
