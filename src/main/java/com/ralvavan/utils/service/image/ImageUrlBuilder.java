package com.ralvavan.utils.service.image;

import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.utils.service.Kyashu;

import java.util.List;

/**
 * Builds the URL of an image on the Kyashu image service: the service's base URL with the image
 * ids and the wanted size, version, format, background colour and scale type as query parameters.
 * The parameter names are this builder's own; the service's are not known here.
 */
public class ImageUrlBuilder {

    private final String baseUrl;
    private List<String> ids;
    private Point size;
    private int version;
    private Kyashu.Format format;
    private String color;
    private Kyashu.ScaleType scaleType;

    public ImageUrlBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ImageUrlBuilder setIds(List<String> ids) {
        this.ids = ids;
        return this;
    }

    public ImageUrlBuilder setSize(Point size) {
        this.size = size;
        return this;
    }

    public ImageUrlBuilder setVersion(int version) {
        this.version = version;
        return this;
    }

    public ImageUrlBuilder setFormat(Kyashu.Format format) {
        this.format = format;
        return this;
    }

    public ImageUrlBuilder setColor(String color) {
        this.color = color;
        return this;
    }

    public ImageUrlBuilder setScaleType(Kyashu.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /**
     * @return the URL, or null without a base URL or an image id
     */
    public String build() {
        if (TextUtils.isEmpty(baseUrl) || ids == null || ids.isEmpty()) {
            return null;
        }
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.appendQueryParameter("id", TextUtils.join(",", ids));
        if (size != null) {
            builder.appendQueryParameter("w", String.valueOf(size.x));
            builder.appendQueryParameter("h", String.valueOf(size.y));
        }
        if (version != 0) {
            builder.appendQueryParameter("v", String.valueOf(version));
        }
        if (format != null && !TextUtils.isEmpty(format.toString())) {
            builder.appendQueryParameter("format", format.toString());
        }
        if (!TextUtils.isEmpty(color)) {
            builder.appendQueryParameter("color", color);
        }
        if (scaleType != null) {
            builder.appendQueryParameter("mode", scaleType.toString());
        }
        return builder.build().toString();
    }
}
