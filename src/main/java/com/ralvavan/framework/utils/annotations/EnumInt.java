package com.ralvavan.framework.utils.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import enums.EnumEntry;

/**
 * Each use lists EnumEntry entries through the single entries() element, which has no default
 * and so must always be given.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumInt {
    EnumEntry[] entries();
}
