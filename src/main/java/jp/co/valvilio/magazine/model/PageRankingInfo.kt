/*
 * Builds ranking rows by joining stored PageRankingItem records with their Issue objects. toList
 * maps the issues by id, then keeps the items in their given order. It drops any item whose issue
 * is missing or has no preview ids, and copies each remaining item field by field through the
 * secondary constructor, turning previewNum into a string. The setters are private, and rank has
 * no getter, so only toString reads it.
 */
package jp.co.valvilio.magazine.model

import jp.co.valvilio.magazine.model.db.PageRankingItem

class PageRankingInfo {

    var issue: Issue? = null
        private set

    private var rank: Int? = null

    var issueId: String? = null
        private set

    var location: String? = null
        private set

    var previewNum: String? = null
        private set

    var title: String? = null
        private set

    constructor()

    constructor(pageRankingItem: PageRankingItem, issue: Issue) {
        this.issue = issue
        this.rank = pageRankingItem.rank
        this.issueId = pageRankingItem.issueId
        this.location = pageRankingItem.location
        this.previewNum = pageRankingItem.previewNum.toString()
        this.title = pageRankingItem.title
    }

    companion object {
        fun toList(items: List<PageRankingItem>, issues: List<Issue>?): List<PageRankingInfo> {
            val issueMap = HashMap<String, Issue>()
            // A later issue with a repeated id overwrites the earlier one; a null list leaves the
            // map empty, so the result is empty.
            issues.orEmpty().forEach { issue -> issueMap[issue.id] = issue }

            val pageRankingInfoList = mutableListOf<PageRankingInfo>()
            items.forEach { pageRanking ->
                val issue = issueMap[pageRanking.issueId]
                issue?.let {
                    // Skip issues without preview ids
                    if (!it.isEmptyPreviewIds()) {
                        pageRankingInfoList.add(PageRankingInfo(pageRanking, it))
                    }
                }
            }
            return pageRankingInfoList
        }
    }

    override fun toString(): String {
        return "PageRankingInfo{" +
                "issue=" + issue +
                ", rank=" + rank +
                ", issueId='" + issueId + '\'' +
                ", location='" + location + '\'' +
                ", previewNum='" + previewNum + '\'' +
                ", title='" + title + '\'' +
                '}'
    }
}
