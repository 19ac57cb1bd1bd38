/*
 * Pairs a cached URL string with a requested URL string for one cover, with plain getters and
 * setters; the constructor stores both as given, with no checks, and either may be null.
 */
package com.ralvavan.utils.service;

public class CoverUrl {

    private String _cachedUrl;
    private String _requestedUrl;

    public CoverUrl(String cachedUrl, String requestedUrl) {
        _cachedUrl = cachedUrl;
        _requestedUrl = requestedUrl;
    }

    public String getCachedUrl() {
        return _cachedUrl;
    }

    public String getRequestedUrl() {
        return _requestedUrl;
    }

    public void setCachedUrl(String cachedUrl) {
        _cachedUrl = cachedUrl;
    }

    public void setRequestedUrl(String requestedUrl) {
        _requestedUrl = requestedUrl;
    }
}
