package com.ralvavan.utils.service.image;

import android.graphics.Point;

import java.util.List;

/**
 * The cover image service, registered in the ServiceLocator: URLs of covers and their cache.
 */
public interface ImageServiceInterface {

    UrlProviderInterface getUrlProvider();

    void removeImageUrl(String url);

    void removeImageUrl(Point size, String id);

    void removeImageUrl(Point size, List<String> ids);
}
