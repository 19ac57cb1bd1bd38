/*
 * Static helpers that wrap a model annotation as an SDK annotation item and turn integer
 * annotation type codes into display names.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.io.File;

public class AnnotationHelper {

    /**
     * Finds the file through the context service fetched with id 8 and cast to AnnotationSource.
     * The file stays null when that service or its document source is absent. Location conversion
     * throws for unsupported location types.
     */
    public static AnnotationManager.Annotation2 create(AVEReaderContext aveReaderContext, IAnnotation annotation) {
        Location location = LocationConverter.fromReaderLocation(annotation.getLocation());
        AnnotationSource annotationSource = (AnnotationSource) aveReaderContext.getService(8);
        File file = null;
        if (annotationSource != null && annotationSource.getDocumentSource() != null) {
            file = annotationSource.getDocumentSource().getFile(location);
        }
        return new AnnotationManagerImpl.AnnotationItem(annotation, location, file);
    }

    /**
     * Codes follow AnnotationManagerImpl.AnnotationItem.getType, so 4 gives "Bookmark". Code 0
     * (NONE) and any other value give "Unknown".
     */
    public static String getTypeName(int type) {
        switch (type) {
            case 1:
                return "Highlights";
            case 6:
                return "Rect";
            case 4:
                return "Bookmark";
            case 5:
                return "Note";
            case 3:
                return "Cross";
            case 2:
                return "Underline";
            default:
                return "Unknown";
        }
    }
}
