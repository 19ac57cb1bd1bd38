/*
 * Value object for one saved search entry: equals and hashCode use all four fields, while isEqual
 * compares only the keyword.
 */
package jp.co.valvilio.magazine.model

/**
 * マイ検索の情報を保持するクラス。
 */
class MySearchInfo constructor(
    val id: Long,
    val keyword: String,
    val time: Long,
    val flag: Int
) {

    /**
     * Entries with the same keyword but a different id or time are unequal here, even though
     * isEqual would match them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MySearchInfo) return false

        if (id != other.id) return false
        if (keyword != other.keyword) return false
        if (time != other.time) return false
        if (flag != other.flag) return false

        return true
    }

    /**
     * Uses the usual 31-based hash; flag is already an Int, so it is added directly.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + keyword.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + flag
        return result
    }

    /**
     * キーワードが同じときtrueを返す。
     */
    fun isEqual(keywordHistoryData: MySearchInfo) = keyword == keywordHistoryData.keyword

    override fun toString(): String {
        return "MySearchInfo(id=$id, keyword=$keyword, time=$time, flag=$flag)"
    }
}
