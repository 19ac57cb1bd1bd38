package com.ralvavan.dp.kioskkit.model.enums;

/**
 * What a category holds: issues, titles or sub-categories. The code is what the database stores.
 */
public enum CategoryTypeOfItems {
    ISSUE(0),
    TITLE(1),
    CATEGORY(2);

    private final int code;

    CategoryTypeOfItems(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The type stored under this code, or null for an unknown code. */
    public static CategoryTypeOfItems valueOf(int code) {
        for (CategoryTypeOfItems type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
