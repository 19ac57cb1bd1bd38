package com.ralvavan.utils.zave

import com.ralvavan.io.FileExt
import sizeformat.ByteSizeFormat
import java.io.File

/**
 * A zave is a folder; it holds the mandatory info files, a parts subfolder, and the marker files
 * for downloaded and streamable state.
 */
open class ZaveFile(private val zaveFolderPath: String, private val drm : String? = null) : FileExt(zaveFolderPath) {

    companion object {
        const val DOWNLOADED_FILE_NAME = ".downloaded"
        const val ZAVE_PART_FOLDER = ".zavePart"
        /**
         * This lowercase spelling is declared here but never read in this class; only
         * ZAVE_PART_FOLDER is looked up.
         */
        const val ZAVE_PART_FOLDER_OLD = ".zavepart"
        const val STREAMABLE_FILE_NAME = ".streamable"
        val ZAVE_MANDATORY_FILES = listOf("documentInfo.proj", "documentInfo.xml", "comicInfo.proj", "comicInfo.xml")
    }

    private val zavePartsFolder : FileExt by lazy {
        FileExt( absolutePath + File.separator + ZAVE_PART_FOLDER + File.separator)
    }
    private val downloadedIndexFile : FileExt by lazy {
        FileExt( absolutePath + File.separator + DOWNLOADED_FILE_NAME )
    }

    private val streamableFile : FileExt by lazy {
        FileExt( absolutePath + File.separator + STREAMABLE_FILE_NAME )
    }

    /**
     * Read once and cached, so parts added on disk later are not picked up by this instance; null
     * when the persistor returns no list.
     */
    val listOfParts : List<ZavePart>? by lazy {
        ZavePartPersistor.getParts(absolutePath, drm)?.toList()
    }

    val numberOfParts : Int by lazy {
        listOfParts?.size ?: 0
    }

    /**
     * Entries are matched against part ids, so each downloaded part must live in the parts folder
     * under its id; null when the folder is absent.
     */
    private fun listOfDownloadedParts(): List<String>? {
        return if( zavePartsFolder.exists() ) zavePartsFolder.list()?.toList() else null
    }

    fun isAllPartsDownloaded(): Boolean {
        /**
         * Case 0: the root file does not exists so we can't check parts
         */
        if ( !exists() ){ return false}
        /**
         * Case 1 : The number of parts to download does not match number of parts downloaded
         */
        val listOfDownloadedParts = listOfDownloadedParts()
        val numberOfDownloadPart = listOfDownloadedParts?.size ?: 0
        // Zero expected parts also counts as not downloaded, so a zave with no part list can never
        // pass here and the empty-list branch below is never reached. Extra folder entries are
        // allowed; only missing ones fail.
        if ( (numberOfParts == 0) || (numberOfParts > numberOfDownloadPart) ) {

            return false
        }
        /**
         * Case 2 : The number of parts to download match the number of downloaded parts
         * but we have to check if each parts are in
         */
        return listOfParts?.run {
            /**
             * no parts, all parts downloaded by default
             */
            if ( this.isEmpty() ){
                return@run true
            }
            /**
             * Check if each part is downloaded
             */
            all { part->
                listOfDownloadedParts?.contains(part.id) ?: false
            }

        } ?: run{
            /**
             * no list of parts available, not considered downloaded
             */

            false
        }
    }

    /**
     * Return true if file is completely downloaded
     */
    fun isDownloaded() : Boolean {
        /**
         * Case 0: the root file does not exists so we can't check parts
         */
        if ( !isValid() ){ return false}
        /**
         * If a index file exists, all parts are downloaded
         */
        if ( isIndexFileExists() ){return true}

        /**
         * If is not streamble, we have to check parts to know.
         * If it's streamable it is not considered downloaded
         */
        return if ( !isStreamable() ) {
            /**
             * Not streamable, we have to check if all parts are downloaed
             */
            isAllPartsDownloaded().ifTrue {
                /**
                 * True, we have to mark the file as downloaded
                 */
                createDownloadedFile()
            }
        } else false
    }
    /**
     * Return true if the file contains at least one of the mandatory files
     */
    fun isValid(): Boolean {
        // Any one of the four files is enough; for example, only comicInfo.xml present still makes
        // the zave valid.
        return ZAVE_MANDATORY_FILES.any {
            File(absolutePath, it).exists()
        }
    }

    /**
     * Create the index file to tag the zave as downloaded
     * @return true if the file has been created false if the file aready exists
     */
    private fun createDownloadedFile(): Boolean {
        // Returns false when the marker already exists, which callers here ignore.
        return this.downloadedIndexFile.createNewFileIfNotExists()
    }

    /**
     * Return true if the index file exists
     */
    private fun isIndexFileExists(): Boolean {
        return this.downloadedIndexFile.exists()
    }

    fun getSize() : Long {
        return ByteSizeFormat.fileSize(this)
    }

    /**
     * Only the root folder's existence is checked, as the first part creates that folder.
     */
    fun isFirstPartDownloaded(): Boolean {
        return this.exists()
    }

    fun isStreamable() : Boolean {
        return this.streamableFile.exists()
    }

    fun markAsDownloaded() {
        this.downloadedIndexFile.createNewFileIfNotExists()
    }


}
