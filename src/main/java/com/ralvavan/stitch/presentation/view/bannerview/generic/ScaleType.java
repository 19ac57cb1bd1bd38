package com.ralvavan.stitch.presentation.view.bannerview.generic;

/**
 * How a banner's image is scaled into its size, by the name that the image service takes
 * (Kyashu.ScaleType.parse): fit keeps the aspect ratio, fill crops to the size.
 * Written for part 4: CoverWidgetView names it, no file of the first commit declares it.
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
