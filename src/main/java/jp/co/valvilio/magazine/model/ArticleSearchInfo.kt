/*
 * Builds search-result rows by pairing each page summary from a keyword search with the Issue it
 * belongs to. toList indexes the issues by id, then walks the summaries in their given order. It
 * keeps only summaries whose issue is found and has preview ids, passing each through the
 * secondary constructor, which copies the page fields and the keyword and stores previewNum as
 * text.
 */
package jp.co.valvilio.magazine.model

import app.api.response.PageSummary

class ArticleSearchInfo {

    var title: String? = null
        private set

    var location: String? = null
        private set

    var previewNum: String? = null
        private set

    var issue: Issue? = null
        private set

    var searchKeyword: String? = null
        private set

    private var issueId: String? = null

    constructor()

    constructor(pageResponse: PageSummary, issue: Issue, searchKeyword: String) {
        this.issue = issue
        this.issueId = pageResponse.issueId
        this.location = pageResponse.location
        this.title = pageResponse.pageTitle
        this.previewNum = pageResponse.previewNum.toString()
        this.searchKeyword = searchKeyword
    }

    companion object {
        fun toList(pageResponseList: List<PageSummary>, issues: List<Issue>?, searchKeyword: String): List<ArticleSearchInfo> {
            val issueMap = HashMap<String, Issue>()
            // If two issues share an id, the later one wins; a null issues list leaves the map
            // empty, so every summary is skipped.
            issues.orEmpty().forEach { issue -> issueMap[issue.id] = issue }
            val savedInfoList = mutableListOf<ArticleSearchInfo>()
            pageResponseList.forEach { pageResponse ->
                val issue = issueMap[pageResponse.issueId]
                issue?.let {
                    // Skip issues without preview ids
                    if (!it.isEmptyPreviewIds()) {
                        savedInfoList.add(ArticleSearchInfo(pageResponse, it, searchKeyword))
                    }
                }
            }
            return savedInfoList
        }
    }
}
