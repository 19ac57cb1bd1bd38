package annotation.markup;

import android.graphics.PointF;

import app.graphics2.RenderContext;

/**
 * This interface provides control over an annotation data structure instance
 */
public interface EditableAnnotation extends AnnotationRecord{

	/**
	 * Returns the current context that hosts this object.
	 */
	public RenderContext getContext();

	/**
	 * Accessor to the underlying data structure for this annotation.
	 * @return Instance of the underlying data structure
	 */
	public EditableAnnotation unwrap();
	@Override
	public PointF[] getSelectionPoints();
	@Override
	public void setNote(String note);
	@Override
	public void setText(String text);
	@Override
	public void setTitle(String title);
}
