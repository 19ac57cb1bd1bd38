package com.ralvavan.framework.utils.annotations;

import records.CellInfoRecord;

/**
 * Each use lists CellInfoRecord entries through the single entries() element, which has no default
 * and so must always be given.
 */
public @interface EnumInt {
    CellInfoRecord[] entries();
}
