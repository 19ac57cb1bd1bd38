/*
 * Gives a Context helpers that copy a bundled asset into the cache directory, look up resource ids
 * by name in its own package, and report night mode.
 */
package app.info

import android.content.Context
import android.content.res.Configuration
import app.logging.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Provides utility methods from a [Context].
 */
object ContextExtension {

    private val log = Logger(ContextExtension::class.java.simpleName)

    /**
     * A null name or a failed copy yields null; otherwise the asset overwrites any same-named
     * cache file and that file's path is returned.
     */
    fun Context.getAssetsFilePath(fileName: String?): String? {
        fileName?.let {
            val file = File(cacheDir, fileName)
            try {
                assets.open(fileName).use { input ->
                    FileOutputStream(file).use { output -> input.copyTo(output) }
                }
                return file.path
            } catch (ioE: IOException) {
                log.errorWithCause(ioE, "Failed to fetch media file from assets folder")
            }
        }
        return null
    }

    /**
     * getIdentifier returns 0 when no such drawable exists.
     */
    fun Context.getDrawableResourceId(resourceName: String): Int {
        return resources.getIdentifier(resourceName, "drawable", packageName)
    }

    fun Context.getRawResourceId(resourceName: String): Int {
        return resources.getIdentifier(resourceName, "raw", packageName)
    }

    /**
     * Only UI_MODE_NIGHT_YES gives true; undefined or any other masked value counts as not dark.
     */
    fun Context.isDarkMode() : Boolean {
        return when (resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK)) {
            Configuration.UI_MODE_NIGHT_YES -> {
                true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                false
            }
            else -> {
                false
            }
        }
    }
}
