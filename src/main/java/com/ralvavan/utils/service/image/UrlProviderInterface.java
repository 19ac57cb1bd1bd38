package com.ralvavan.utils.service.image;

import android.graphics.Point;

import com.ralvavan.utils.service.CoverParams;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;

import java.util.List;

/**
 * Builds the URL of a cover image step by step: ids, size, format, colour, then the URL.
 */
public interface UrlProviderInterface {

    UrlProviderInterface setId(String id);

    UrlProviderInterface setIds(List<String> ids);

    UrlProviderInterface setSize(Point size);

    UrlProviderInterface setColor(String color);

    UrlProviderInterface setCoverParams(CoverParams params);

    UrlProviderInterface setFormat(Kyashu.Format format);

    UrlProviderInterface setScaleType(Kyashu.ScaleType scaleType);

    UrlProviderInterface setVersion(int version);

    CoverUrl getCoverUrl();

    String getImageUrl();

    String getImageUrl(boolean useCache);

    String getCacheImageUrl();
}
