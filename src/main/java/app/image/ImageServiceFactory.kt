package app.image

import com.ralvavan.utils.service.image.CoverManager
import com.ralvavan.utils.service.image.ImageServiceInterface

// NOTE:
// A ImageServiceFactory can construct a CoverManager instance
class ImageServiceFactory(imageServiceUrl : String) {

	// A URL is required to create a new CoverManager
	private val serviceUrl = imageServiceUrl

	// Return a new CoverManager
	fun createImageService() : ImageServiceInterface {
		// Each call builds a separate CoverManager on the same stored URL; instances are never
		// reused or cached here.
		return CoverManager(serviceUrl)
	}
}
