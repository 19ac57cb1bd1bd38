/*
 * Caches the image URLs built for each list of cover ids, keyed by the ids joined with ";" and
 * then by requested size, and hands out UrlProvider builders that reuse a cached URL or build a
 * new one with ImageUrlBuilder and store it. All providers from one manager share the two plain
 * HashMaps below. Each lookup first passes the provider's version to setVersion, so a higher
 * version empties that id's cache before the search. getCacheImageUrl tries an exact size and then
 * the nearest width and height, while getImageUrl accepts only a cached size within a tolerance
 * window.
 */
package com.ralvavan.utils.service.image;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.service.CoverParams;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.types.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CoverManager implements ImageServiceInterface {
    /**
     * Relative tolerance for findClosestImageUrlBySize: a cached width or height within about ±8%
     * is accepted, and an area within about ±4%, since the value is halved for areas.
     */
    private static final float RQ_THRESHOLD = 0.08f;

    public CoverManager(String baseUrl) {
        _baseUrl = baseUrl;
    }

    /**
     * Global id to (size to URL); a null size is a legal key because a provider without a size
     * still caches its URL.
     */
    private final Map<String, Map<Point, String>> _coverUrls = new HashMap<>();
    /**
     * Highest version seen for each global id, compared in setVersion.
     */
    private final Map<String, Integer> _versions = new HashMap<>();
    private final String _baseUrl;


    /**
     * Creates the inner map on first use; a second URL for an equal size overwrites the first.
     */
    private void cacheUrl(String globalId, Point size, String url) {
        Map<Point, String> cache = _coverUrls.get(globalId);

        if (cache == null) {
            cache = new HashMap<>();
            _coverUrls.put(globalId, cache);
        }

        cache.put(size, url);

    }

    /**
     * Returns the point's area, width or height scaled by (1 + threshold) and truncated to int;
     * for example, (200,100) as SURFACE with threshold 0.04 gives 20800, and a negative threshold
     * gives the lower bound instead.
     */
    private int computeDelta(Point point, Dimension dim, float threshold) {
        int size = Integer.MAX_VALUE;
        switch (dim) {
            case SURFACE:
                size = (int) (point.x * point.y * (1f + threshold));
                break;
            case WIDTH:
                size = (int) (point.x * (1f + threshold));
                break;
            case HEIGHT:
                size = (int) (point.y * (1f + threshold));
        }
        return size;
    }

    /**
     * Accepts cached sizes between computeDelta(-t) and computeDelta(+t) and returns the URL of
     * the smallest of them, not the nearest; for example, a wanted width of 200 with no height
     * accepts widths 184 to 216. Returns null for a null or non-positive size, or when nothing
     * fits.
     */
    private String findClosestImageUrlBySize(String globalId, Point wantedSize) {
        if (wantedSize == null) {
            return null;
        }
        int width = wantedSize.x;
        int height = wantedSize.y;
        Dimension dim;
        float rqThreshold = RQ_THRESHOLD;

        // With both sides known, areas are compared, so a cached 100×200 also matches a wanted
        // 200×100.
        if (width > 0 && height > 0) {
            dim = Dimension.SURFACE;
            rqThreshold /= 2f;
        } else if (width > 0) {
            dim = Dimension.WIDTH;
        } else if (height > 0) {
            dim = Dimension.HEIGHT;
        } else {
            return null;
        }

        int deltaMin = computeDelta(wantedSize, dim, -rqThreshold);
        int deltaMax = computeDelta(wantedSize, dim, rqThreshold);

        int bestSize = Integer.MAX_VALUE;
        String closestUrl = null;

        Map<Point, String> cache = _coverUrls.get(globalId);

        if (cache != null) {
            Set<Map.Entry<Point, String>> entrySet = cache.entrySet();

            for (Map.Entry<Point, String> entry : entrySet) {
                if (entry.getKey() == null) {
                    continue;
                }
                final int size = computeDelta(entry.getKey(), dim, 0f);
                // The strict less-than keeps the first entry met in iteration order when two sizes
                // tie.
                if (size >= deltaMin && size <= deltaMax && size < bestSize) {
                    closestUrl = entry.getValue();
                    bestSize = size;
                }
            }
        }

        return closestUrl;
    }

    /**
     * Exact match only; Point equality compares x and y, and a null size finds the entry cached
     * under a null key.
     */
    private String getCachedUrl(String globalId, Point wantedSize) {
        String cachedUrl = null;

        Map<Point, String> cache = _coverUrls.get(globalId);

        if (cache != null) {
            cachedUrl = cache.get(wantedSize);
        }

        return cachedUrl;
    }

    /**
     * Records the first version seen; a strictly higher one clears the cached URLs before being
     * stored, while an equal or lower one changes nothing.
     */
    private void setVersion(String globalId, int version) {
        try {
            Integer currentVersion = _versions.get(globalId);

            if (currentVersion == null) {
                _versions.put(globalId, version);
            } else {
                if (currentVersion < version) {
                    clearCachedUrls(globalId);
                    _versions.put(globalId, version);
                }
            }

        } catch (ClassCastException ex) {
            Log.v(CoverManager.class.getSimpleName(), "ClassCastException " + ex.getMessage());
        }
    }

    @Override
    public void removeImageUrl(Point size, String id) {
        removeImageUrl(size, Collections.singletonList(id));
    }

    @Override
    public UrlProvider getUrlProvider() {
        // Each call returns a provider with fresh settings that still reads and writes this
        // manager's caches.
        return new UrlProvider();
    }

    @Override
    public void removeImageUrl(Point size, List<String> ids) {
        String globalId = getGlobalId(ids);

        Map<Point, String> cache = _coverUrls.get(globalId);

        if (cache != null) {
            cache.remove(size);
        }
    }

    @Override
    public void removeImageUrl(String url) {
        if (url != null) {
            Set<Map.Entry<String, Map<Point, String>>>  entrySet = _coverUrls.entrySet();
            for (Map.Entry<String, Map<Point, String>> entry : entrySet) {
                Map<Point, String> values = entry.getValue();

                if (values != null) {
                    Iterator<Map.Entry<Point, String>> iter = values.entrySet().iterator();

                    while (iter.hasNext()) {
                        Map.Entry<Point, String> val = iter.next();
                        if (val.getValue().equals(url)) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException; the emptied inner maps stay in
                            // place.
                            iter.remove();
                        }
                    }
                }
            }
        }
    }


    private void clearCachedUrls(String globalId) {
        // Puts an empty map in place rather than removing the key.
        _coverUrls.put(globalId, new HashMap<Point, String>());
    }

    private String getGlobalId(List<String> ids) {
        // For example, ["a","b"] gives "a;b"; order matters, so ["b","a"] is a separate cache key.
        return TextUtils.join(";", ids);
    }

    enum Dimension {
        WIDTH, HEIGHT, SURFACE
    }

    public class UrlProvider implements UrlProviderInterface {
        private Point _size;
        private String _color;
        private Kyashu.ScaleType _scaleType;
        /**
         * JPG unless setFormat changes it; a null format leaves the format out of the built URL.
         */
        private Kyashu.Format _format = Kyashu.Format.JPG;
        private List<String> _ids;
        /**
         * Zero leaves the version out of the built URL.
         */
        private int _version;

        UrlProvider() {
        }

        @Override
        public CoverUrl getCoverUrl() {
            final String cacheImageUrl = getCacheImageUrl();
            final String imageUrl = getImageUrl();
            return new CoverUrl(cacheImageUrl, imageUrl);
        }

        @Override
        public String getCacheImageUrl() {
            String cachedUrl = null;
            String globalId = getGlobalId(_ids);
            CoverManager.this.setVersion(globalId, _version);
            cachedUrl = getCachedUrl(globalId, _size);
            if (!StringUtils.isNullOrEmpty(cachedUrl)) {
                return cachedUrl;
            }

            Map<Point, String> cache = _coverUrls.get(globalId);

            if (cache != null && _size != null) {
                Map<Point, String> urlsToWidth = new HashMap<>();
                int baseWidth = -1;
                int lowestDiffWidth = Integer.MAX_VALUE;
                int lowestDiffHeight = Integer.MAX_VALUE;

                Set<Map.Entry<Point, String>> cacheList = cache.entrySet();

                for (Map.Entry<Point, String> entry : cacheList) {
                    Point point = entry.getKey();
                    if (point == null) {
                        continue;
                    }
                    int width = point.x;
                    int differenceWidth = Math.abs(width - _size.x);
                    // Using <= lets a later entry with an equal width difference replace the
                    // earlier one; a different width resets the group of candidates.
                    if (differenceWidth <= lowestDiffWidth) {
                        lowestDiffWidth = differenceWidth;
                        cachedUrl = entry.getValue();
                        if (baseWidth != width && !urlsToWidth.isEmpty()) {
                            urlsToWidth.clear();
                        }
                        urlsToWidth.put(entry.getKey(), entry.getValue());
                        baseWidth = width;
                    }
                }
                // Height decides only when several entries share the winning width; for example, a
                // wanted 200×100 with cached 205×90 and 205×104 picks 205×104.
                if (urlsToWidth.size() > 1) {
                    for (Map.Entry<Point, String> entry : urlsToWidth.entrySet()) {
                        int differenceHeight = Math.abs(entry.getKey().y - _size.y);
                        if (differenceHeight <= lowestDiffHeight) {
                            lowestDiffHeight = differenceHeight;
                            cachedUrl = entry.getValue();
                        }
                    }
                }
            }

            return cachedUrl;

        }

        @Override
        public String getImageUrl() {
            return getImageUrl(true);
        }

        @Override
        public String getImageUrl(boolean useCache) {
            String imageUrl = null;
            String globalId = getGlobalId(_ids);
            CoverManager.this.setVersion(globalId, _version);
            if (useCache) {
                imageUrl = findClosestImageUrlBySize(globalId, _size);
            }

            if (imageUrl == null) {
                ImageUrlBuilder builder = new ImageUrlBuilder(_baseUrl).setIds(_ids);

                if (_size != null) {
                    builder.setSize(_size);
                }

                if (_version != 0) {
                    builder.setVersion(_version);
                }

                if (_format != null) {
                    builder.setFormat(_format);
                }

                if (!StringUtils.isNullOrEmpty(_color)) {
                    builder.setColor(_color);
                }

                if (null != _scaleType) {
                    builder.setScaleType(_scaleType);
                }

                imageUrl = builder.build();

                if (imageUrl != null) {
                    cacheUrl(globalId, _size, imageUrl);
                }
            }

            return imageUrl;
        }

        @Override
        public UrlProvider setColor(String color) {
            if (color != null) {
                _color = color;
            }

            return this;
        }

        @Override
        public UrlProvider setCoverParams(CoverParams params) {
            _ids = params.getCoverIdList();
            _version = params.getVersion();
            return this;
        }


        @Override
        public UrlProvider setFormat(Kyashu.Format format) {
            _format = format;
            return this;
        }

        @Override
        public UrlProvider setId(String id) {
            _ids = Collections.singletonList(id);

            return this;
        }

        @Override
        public UrlProvider setIds(List<String> ids) {
            _ids = ids;

            return this;
        }

        @Override
        public UrlProvider setScaleType(Kyashu.ScaleType scaleType) {
            _scaleType = scaleType;
            return this;
        }

        @Override
        public UrlProvider setSize(Point size) {
            _size = size;
            return this;
        }

        @Override
        public UrlProvider setVersion(int version) {
            _version = version;
            return this;
        }
    }
}
