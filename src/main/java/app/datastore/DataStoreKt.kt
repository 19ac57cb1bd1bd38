package app.datastore

import android.content.Context
import java.io.File

/**
 * Get the file assisted by data store
 *
 * @param fileName File name which is stored in the DataStore
 * @return File stored location under internal storage
 */
internal fun Context.dataStoreFile(fileName : String) : File {
    // The path is always filesDir/datastore/<fileName>, so a fileName containing slashes lands in
    // a subfolder beneath datastore.
    return File(applicationContext.filesDir, "${"datastore"}/$fileName")
}
