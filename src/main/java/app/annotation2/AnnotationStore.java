/*
 * Declares reading the annotations for one content id and storing a list of annotations.
 */
package app.annotation2;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

public interface AnnotationStore {

    List<IAnnotation> getAnnotations(String contentId);

    void setAnnotations(List<IAnnotation> entries);
}
