/*
 * Builds, stores and looks up per-issue tables of contents that give reader locations sequential
 * page numbers and group root item titles into numbered previews by spread. fetchTocs walks issue
 * ids one at a time, requesting only those loadToc cannot find, and its callback saves each result
 * with saveToc before resuming with the remaining ids. buildToc derives a TocInfo from the open
 * document, toDb converts it for storage, and findPreviewNum reads it back. Each storage call
 * opens and closes its own TocInfoProvider.
 */
package app.reader2

import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserBar
import com.ralvavan.dp.reader.sdk.Location
import com.ralvavan.dp.reader.sdk.AnnotationSource
import com.ralvavan.dp.reader.sdk.ReaderDocumentService
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper
import jp.co.valvilio.magazine.model.TocInfo
import jp.co.valvilio.magazine.model.db.PageDb
import jp.co.valvilio.magazine.model.db.PreviewDb
import jp.co.valvilio.magazine.model.db.TocInfoDb
import jp.co.valvilio.magazine.provider.api.RaeApi
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.provider.api.getTocInfo
import jp.co.valvilio.magazine.provider.db.TocInfoProvider
import jp.co.valvilio.magazine.util.AppLogger
import kotlin.ExperimentalStdlibApi
import retrofit.RetrofitError

object TocRepository {

    @ExperimentalStdlibApi
    fun fetchTocs(issueIds: List<String>, callBack: () -> Unit) {
        AppLogger.instance.log(issueIds.toString())
        if (issueIds.isEmpty()) {
            callBack()
        } else {
            val issueId = issueIds.first()
            // Copies the list so removing the head never alters the caller's list.
            val nextIssueIds = issueIds.toMutableList()
            nextIssueIds.removeFirst()
            val tocInfo = TocRepository.loadToc(issueId)
            if (tocInfo == null) {
                RingApi.getInstance().getTocInfo(issueId, IssueFetchCallback(callBack, nextIssueIds))
            } else {
                fetchTocs(nextIssueIds, callBack)
            }
        }
    }

    @ExperimentalStdlibApi
    private class IssueFetchCallback(
        private val callBack: () -> Unit,
        private val remainingIds: List<String>
    ) : RaeApi.RequestCallback<TocInfo> {
        override fun onSucceeded(data: TocInfo) {
            TocRepository.saveToc(data)
            fetchTocs(remainingIds, callBack)
        }

        /**
         * Ends the walk without touching the remaining ids, but still notifies the caller.
         */
        override fun onFailed(e: RetrofitError) {
            AppLogger.instance.logError(e)
            callBack()
        }

        override fun onTokenRetrievalFailed(e: Exception) {
            AppLogger.instance.logError(e)
            callBack()
        }
    }

    /**
     * Numbers every page side in reading order, then attaches root item titles to the numbered
     * pages they point at.
     */
    fun buildToc(
        documentImpl: DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation,
        document: AnnotationSource.AnnotationSourceDocument,
        service: ReaderDocumentService,
        readerInfo: RalvavanViewerHelper.ReaderInfo
    ): TocInfo {
        val pageToPageNum = HashMap<String, Int>()
        val pageToPreviewNum = HashMap<String, Int>()

        var currentPageNum = 0
        var spreadCount = 0
        // Keys take the form "chapterIndex/pageIndex/side"; a count of 2 yields two sides sharing one spread number
        for (chapterIndex in 0 until documentImpl.getPageCount()) {
            val pageCount = documentImpl.getChapterPageCount(chapterIndex)
            for (pageIndex in 0 until pageCount) {
                val annotationCount = documentImpl.getAnnotationCount(chapterIndex, pageIndex)
                // Two sides take consecutive page numbers and share one spread number. When
                // the document reads right to left, the right side gets the lower number: first spread gives
                // right 1, left 2, both spread 1.
                if (annotationCount == 2) {
                    val leftKey = "$chapterIndex/$pageIndex/0"
                    val rightKey = "$chapterIndex/$pageIndex/1"

                    if (document.isRightToLeft()) {
                        currentPageNum += 1
                        pageToPageNum[rightKey] = currentPageNum
                        currentPageNum += 1
                        pageToPageNum[leftKey] = currentPageNum
                    } else {
                        currentPageNum += 1
                        pageToPageNum[leftKey] = currentPageNum
                        currentPageNum += 1
                        pageToPageNum[rightKey] = currentPageNum
                    }
                    spreadCount += 1
                    pageToPreviewNum[leftKey] = spreadCount
                    pageToPreviewNum[rightKey] = spreadCount
                } else if (annotationCount == 1) {
                    val key = "$chapterIndex/$pageIndex/0"
                    currentPageNum += 1
                    pageToPageNum[key] = currentPageNum
                    spreadCount += 1
                    pageToPreviewNum[key] = spreadCount
                }
            }
        }

        val previewInfo = mutableListOf<Pair<Int, String>>()
        val spreadSet = mutableSetOf<Int>()
        for (rootItem in service.getRootItems()) {
            val location = rootItem.getLocation()
            if (location is Location.PageLocation) {
                // Must match the key format built above; a location with no numbered page is
                // skipped.
                val key = "${location.sectionNumber}/${location.spreadNumber}/${location.pageNumber}"
                val previewNum = pageToPageNum[key]
                val spreadNum = pageToPreviewNum[key]
                if (previewNum != null && spreadNum != null) {
                    if (!spreadSet.contains(spreadNum)) {
                        previewInfo.add(Pair(previewNum, rootItem.title))
                        spreadSet.add(spreadNum)
                    } else {
                        // Merges into the most recently added preview, joining titles with ", ":
                        // root items A then B on the same spread give one preview titled "A, B" at
                        // A's page number.
                        val last = previewInfo.last()
                        previewInfo.removeAt(previewInfo.size - 1)
                        previewInfo.add(Pair(last.first, "${last.second}, ${rootItem.title}"))
                    }
                }
            }
        }

        val pages = mutableListOf<TocInfo.Page>()
        // Sorted by page number only; toMap keeps that order, so pages come out 1, 2, 3 whatever
        // the hash map's iteration order.
        for (entry in pageToPageNum.toList().sortedWith(PageNumComparator()).toMap()) {
            pages.add(TocInfo.Page(entry.value.toString(), entry.key))
        }

        val previews = mutableListOf<TocInfo.Preview>()
        // Preview numbers count from 1 in root item order, independent of page and spread numbers.
        var previewNum = 0
        for (preview in previewInfo) {
            previews.add(
                TocInfo.Preview(
                    preview.first.toString(),
                    preview.second,
                    (++previewNum).toString()
                )
            )
        }
        return TocInfo(
            issueId = readerInfo.issue.id,
            titleId = readerInfo.title.id,
            pages = pages,
            previews = previews,
        )
    }

    fun toDb(tocInfo: TocInfo): TocInfoDb {
        return TocInfoDb().apply {
            this.issueId = tocInfo.issueId
            setTitleId(tocInfo.titleId)
            // The lists of a fresh TocInfoDb are cleared and refilled; the !! requires them to be
            // non-null.
            pages!!.clear()
            for (page in tocInfo.pages) {
                pages!!.add(PageDb().apply {
                    setPageNum(page.pageNum)
                    setLocation(page.location)
                })
            }
            previews!!.clear()
            for (preview in tocInfo.previews) {
                previews!!.add(PreviewDb().apply {
                    setPageNum(preview.pageNum)
                    setTitle(preview.title)
                    setPreviewNum(preview.previewNum)
                })
            }
        }
    }

    /**
     * Returns the preview number of the first stored preview whose page number equals pageNum or
     * is one less: a preview stored at page 5 matches pageNum 5 or 6. Returns null when no table
     * is stored for the issue or nothing matches.
     */
    fun findPreviewNum(issueId: String, pageNum: Int): Int? {
        var previewNum: Int? = null
        val tocInfoProvider = TocInfoProvider()
        val tocInfo = tocInfoProvider.getTocInfo(issueId)
        tocInfoProvider.close()
        tocInfo?.let {
            for (preview in it.previews!!) {
                if (pageNum == preview.getPageNum().toInt() ||
                    pageNum == preview.getPageNum().toInt() + 1
                ) {
                    previewNum = preview.getPreviewNum().toInt()
                    break
                }
            }
        }

        return previewNum
    }

    fun loadToc(issueId: String): TocInfoDb? {
        val tocInfoProvider = TocInfoProvider()
        val tocInfo = tocInfoProvider.getTocInfo(issueId)
        tocInfoProvider.close()
        return tocInfo
    }

    fun saveToc(tocInfo: TocInfo) {
        val tocInfoProvider = TocInfoProvider()
        tocInfoProvider.saveTocInfo(toDb(tocInfo))
        tocInfoProvider.close()
    }

    private class PageNumComparator : Comparator<Pair<String, Int>> {
        /**
         * Keys never share a page number, since each side takes a fresh increment.
         */
        override fun compare(a: Pair<String, Int>, b: Pair<String, Int>): Int = compareValues(a.second, b.second)
    }
}
