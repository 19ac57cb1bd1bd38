package com.ralvavan.dp.reader.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations of the reader model's fields and getters.
 */
public final class ModelAnnotations {

    private ModelAnnotations() {
    }

    /**
     * The value is a packed ARGB colour int, not a resource id.
     */
    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    public @interface ColorValue {
    }
}
