/*
 * Lists annotation kinds, each tied to a fixed integer code from 0 to 6, so a type can be stored
 * as a number and restored with fromInt.
 */
package com.ralvavan.dp.reader.model.annotations;

/**
 * Annotations entity enumeration
 * 
 */
public enum AnnotationTypeEnum
{
    NONE(0), HIGHLIGHT(1), UNDERLINE(2), CROSS_OUT(3), BOOKMARK(4), NOTE(5), RECT(6);

    private int value;

    private AnnotationTypeEnum(int value)
    {
        this.value = value;
    }

    /**
     * Any unmapped value gives NONE; every declared code round-trips through getValue and fromInt.
     */
    public static AnnotationTypeEnum fromInt(int value)
    {
        // Code 0 also reaches the default branch, which gives NONE, matching NONE's own code.
        switch (value)
        {
            case 6:
                return RECT;
            case 5:
                return NOTE;
            case 4:
                return BOOKMARK;
            case 3:
                return CROSS_OUT;
            case 2:
                return UNDERLINE;
            case 1:
                return HIGHLIGHT;
            default:
                return NONE;
        }
    }

    public int getValue()
    {
        return value;
    }
    
}
