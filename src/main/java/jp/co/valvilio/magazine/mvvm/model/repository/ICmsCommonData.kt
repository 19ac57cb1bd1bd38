/*
 * Declares suspend functions that each return a Flow of lists, one of favorite titles and one of
 * reading history.
 */
package jp.co.valvilio.magazine.mvvm.model.repository

import jp.co.valvilio.magazine.model.FavoriteTitle
import jp.co.valvilio.magazine.model.ReadingHistory
import kotlinx.coroutines.flow.Flow

interface ICmsCommonData {
    suspend fun getFavoriteIssues(): Flow<List<FavoriteTitle>>
    suspend fun getReadingHistoryIssues(): Flow<List<ReadingHistory>>
}
