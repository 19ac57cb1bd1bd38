/*
 * Contract for an image service: load an image from a URL and expose its ImageCache.
 */
package com.ralvavan.stitch.domain.service.image

interface ImageServiceInterface {
    fun loadUrl(url: String)
    fun getImageCache(): ImageCache
}
