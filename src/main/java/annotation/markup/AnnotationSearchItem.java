/*
 * Holds one annotation search result: the snippet text, a label, the location, the snippet
 * segments and the source annotation. Its equality and hash are tied to that annotation.
 */
package annotation.markup;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.List;

/**
 * AnnotationSearchItem
 * Item representing an annotation search result
 */
public class AnnotationSearchItem {

    private String text;
    private String label;
    private List<String> segments;
    private IAnnotation annotation;
    private ReaderLocation location;

    public AnnotationSearchItem(String text, String label, ReaderLocation location, List<String> segments,
                                IAnnotation annotation) {
        this.text = text;
        this.segments = segments;
        this.annotation = annotation;
        this.location = location;
        this.label = label;
    }

    /**
     * Equal when it is the same object. Otherwise, when this item has an annotation, it is equal
     * to another item with an equal annotation, or to an IAnnotation equal to its own. An item
     * therefore compares equal to the annotation it was built from.
     */
    @Override
    public boolean equals(Object o) {

        boolean result = super.equals(o);
        if(!result && this.annotation != null){
            if(o instanceof AnnotationSearchItem){
                result = this.annotation.equals(((AnnotationSearchItem) o).annotation);
            }else if(o instanceof IAnnotation){
                result = this.annotation.equals(o);
            }
        }

        return result;
    }

    /**
     * Return the annotation of the item
     */
    public IAnnotation getAnnotation(){
        return this.annotation;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Search result string
     */
    public String getText() {
        return this.text;
    }

    @Override
    public int hashCode() {
        // Based on the annotation only, matching equals.
        return this.annotation != null ? this.annotation.hashCode() : super.hashCode();
    }
}
