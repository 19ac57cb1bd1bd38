/*
 * An application event pairing an annotation with the kind of change made to it, both set in the
 * constructor and kept in private fields.
 */
package app.event;

import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * Event carrying a modified annotation and its modification type.
 */
public class AnnotationModifiedEvent extends AppEvent {

    private IAnnotation annotation;
    private AnnotationManager.ChangeType modificationType;

    public AnnotationModifiedEvent(IAnnotation annotation,
                                   AnnotationManager.ChangeType modificationType) {

        this.annotation = annotation;
        this.modificationType = modificationType;
    }

    @Override
    public String toString() {
        // Builds a log string from the annotation's location and the change type; a null
        // annotation, location or type throws a NullPointerException here.
        return "AnnotationModificationEvent: " + annotation.getLocation().toString() + " modification type: " + modificationType.toString();
    }
}
