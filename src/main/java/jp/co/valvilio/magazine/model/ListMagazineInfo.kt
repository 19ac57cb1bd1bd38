/*
 * Wraps a plain Issue or a RankingIssue, either of which may be null, with a flag that only
 * toString reads.
 */
package jp.co.valvilio.magazine.model

class ListMagazineInfo(
    val issue: Issue?,
    val rankingIssue: RankingIssue?,
    private val isRanking:Boolean
) {

    override fun toString(): String {
        return "ListMagazineInfo{" +
                "issue=" + issue +
                ", rankingIssue=" + rankingIssue +
                ", isRanking=" + isRanking +
                '}'
    }
}
