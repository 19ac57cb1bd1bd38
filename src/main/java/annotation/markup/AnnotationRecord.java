package annotation.markup;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * @see com.ralvavan.dp.reader.model.annotations.IAnnotation
 * Represent an annotation to be displayed and interacted with
 */
public interface AnnotationRecord extends IAnnotation {

    /**
     * These overrides only redeclare the IAnnotation id and path accessors so implementors of this
     * interface expose them directly.
     */
    @Override
    String getId();

    @Override
    String getPath();

    @Override
    void setId(String id);

    @Override
    void setPath(String path);
}
