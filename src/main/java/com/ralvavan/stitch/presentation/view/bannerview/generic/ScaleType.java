package com.ralvavan.stitch.presentation.view.bannerview.generic;

/**
 * How a banner's image is scaled into its size, by the name that the image service takes
 * (Kyashu.ScaleType.parse): fit keeps the aspect ratio, fill crops to the size.
 * CoverWidgetView names it.
 */
public enum ScaleType {
    FIT("fit"),
    FILL("fill");

    private final String scaleTypeName;

    ScaleType(String scaleTypeName) {
        this.scaleTypeName = scaleTypeName;
    }

    public String getScaleTypeName() {
        return scaleTypeName;
    }
}
