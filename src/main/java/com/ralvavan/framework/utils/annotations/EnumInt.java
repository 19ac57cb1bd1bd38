package com.ralvavan.framework.utils.annotations;

import enums.EnumEntry;

/**
 * Each use lists EnumEntry entries through the single entries() element, which has no default
 * and so must always be given.
 */
public @interface EnumInt {
    EnumEntry[] entries();
}
