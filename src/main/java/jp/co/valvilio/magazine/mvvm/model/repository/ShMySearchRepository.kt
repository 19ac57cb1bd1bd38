package jp.co.valvilio.magazine.mvvm.model.repository

import app.search3.SearchHistoryListener
import app.search3.SearchHistoryRepository
import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.provider.SearchKeywordType

class ShMySearchRepository {
    companion object {
        @Volatile
        private var instance: ShMySearchRepository? = null

        /**
         * Returns the singleton instance of ShMySearchRepository.
         * @return The singleton instance of ShMySearchRepository.
         */
        fun getInstance(): ShMySearchRepository {
            // Double-checked locking: the @Volatile read avoids locking once set, and the second
            // check inside synchronized stops two threads creating separate instances.
            return instance ?: synchronized(this) {
                instance ?: ShMySearchRepository().also { instance = it }
            }
        }
    }

    /**
     * Removes the listeners of the MySearchDb instance and closes it.
     */
    fun close() {
        // Listeners are removed before close so none is left attached to the closed database.
        SearchHistoryRepository.apply {
            removeListeners()
            close()
        }
    }

    /**
     * Adds a change listener to the MySearchDb instance.
     * @param realmChangeListener The change listener to add.
     */
    fun getDynamicData(realmChangeListener: SearchHistoryListener) {
        // Registers the listener for updates rather than returning data; pair with close to detach
        // it.
        SearchHistoryRepository.addChangeListener(realmChangeListener)
    }

    /**
     * Removes a keyword from the MySearchDb instance.
     * @param keyword The keyword to remove.
     * @param type The type of keyword.
     * @return The list of MySearchInfo objects returned by the database.
     */
    fun removeKeyword(keyword: String, type: SearchKeywordType): List<MySearchInfo> {
        return SearchHistoryRepository.removeKeyword(keyword, type)
    }

    /**
     * Saves or updates a keyword in the MySearchDb instance.
     * @param keyword The keyword to save or update.
     * @param type The type of keyword.
     */
    fun saveOrUpdateKeyword(
        keyword: String,
        type: SearchKeywordType
    ) {
        SearchHistoryRepository.saveKeyword(keyword, type)
    }
}
