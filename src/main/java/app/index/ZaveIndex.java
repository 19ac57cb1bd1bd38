/*
 * Builds and queries a per-issue full-text search index held in a CentralizedIndex database, which
 * is obtained for the parent folder of the issue path. The constructor that takes a context and a
 * document resolves the issue key and the database. buildIndex then does one of two things: it
 * imports a prebuilt search database, but only when reindexing is enabled, or, for PDF and
 * magazine documents not yet flagged complete, it walks articles, layouts and pages, extracts page
 * text with the PDF library and adds rows under the issue key and an entry id. Progress goes as
 * percentages to an optional ResultSource receiver, and indexing stops early once that listener
 * reports ready. search records its query in static state that every instance shares, then hands
 * off to the database.
 */
package app.index;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.PagedLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.PdfPreviewDescription;
import app.callback.ResultSource;
import app.pdf.PdfUtils;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.TextPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZaveIndex {
    private final static Boolean debugEnabled = false;
    /**
     * reindexEnabled copies debugEnabled, so the remote import in buildIndex follows the same
     * switch as the debug logging.
     */
    private final static Boolean reindexEnabled = debugEnabled;
    private AVEDocument document;
    private CentralizedIndex indexDatabase;
    private boolean opened;
    /**
     * The folder name of the path, or the part after its only underscore: "mag_1234" gives "1234",
     * while "a_b_c" splits into three parts and stays "a_b_c".
     */
    private String issueKey;
    private String sourcePath;
    /**
     * Set only when the document reports a search database; buildIndex then never extracts text
     * itself.
     */
    private boolean isRemote;
    private ResultSource progressListener;
    /**
     * Static, so it is shared by all instances; search overwrites it with each query.
     */
    private static String searchQuery;

    public static String getSearchQuery() {
        return searchQuery;
    }

    private boolean isCancelled() {
        // True only when a listener is set and its isReady returns true; the indexers check this
        // once per article.
        return progressListener != null && progressListener.isReady();
    }

    public static void clearSearchQuery() {
        // Resets to an empty string rather than null, so getSearchQuery stays non-null after
        // clearing.
        searchQuery = "";
    }

    public static void setSearchQuery(String searchQuery) {
        ZaveIndex.searchQuery = searchQuery;
    }

    private void initDocument(Context context, AVEDocument document) {
        // The remote source is recorded first, then the database is opened at the document's base
        // path, which fills issueKey and indexDatabase.
        this.document = document;
        applyDocumentSource(document);
        String path = document.getBasePath();
        openIndex(context, path);
    }

    private void applyDocumentSource(AVEDocument document) {
        if (document.isSearchDbAvailable()) {
            this.isRemote = true;
            // Prefers the visible search database path when it exists, otherwise uses the hidden
            // one.
            this.sourcePath = document.isSearchDbPresent() ? document.getSearchDbPath() : document.getHiddenSearchDbPath();
        }
    }

    private void openIndex(Context context, String path) {
        // Marks that indexDatabase was obtained; closeIndex checks this flag.
        opened = true;
        issueKey = extractIssueId(path);
        // Rows for this issue are written and read under issueKey inside the database obtained for
        // the parent folder.
        indexDatabase = CentralizedIndex.getInstance(context, parentPath(path));
    }

    public ZaveIndex(AVEDocument document) {
        // Only stores the document, so no database is obtained: isIndexed logs an error and
        // returns false, and search returns an empty list.
        this.document = document;
    }

    public ZaveIndex(Context context, String path) {
        // Obtains the database by path with no document, which is enough for isIndexed, search and
        // markIndexed; buildIndex refuses to run.
        openIndex(context, path);
    }

    public ZaveIndex(Context context, AVEDocument document) {
        initDocument(context, document);
    }

    private String extractIssueId(String path) {
        File file = new File(path);
        String name = file.getName();
        String[] split = name.split("_");
        if (split.length == 2) {
            name = split[1];
        }

        return name;
    }

    private String parentPath(String path) {
        // The path must have a parent folder, because getParentFile returns null otherwise.
        return new File(path).getParentFile().getAbsolutePath();
    }

    public boolean canIndex() {
        Constants.AVEDocumentType docType = document.getDocumentType();
        // True for documents with a prebuilt search database, or of PDF or magazine type, the
        // cases buildIndex acts on.
        return document.isSearchDbAvailable() || 
            docType.equals(Constants.AVEDocumentType.AVEDocumentTypePdf) || 
            docType.equals(Constants.AVEDocumentType.AVEDocumentTypeMag);
    }

    public void setProgressListener(ResultSource listener) {
        this.progressListener = listener;
    }

    private void publishProgress(int percent) {
        // Sends result code 4 with the percentage in a Bundle; nothing is sent without a listener
        // or receiver.
        if (progressListener != null && progressListener.getReceiver() != null) {
            Bundle resultData = new Bundle();
            resultData.putInt("AndroidRalvavan.IndexationInProgress", percent);
            progressListener.getReceiver().send(4, resultData);
        }
    }

    public boolean isIndexed() {
        boolean indexed = false;
        if (indexDatabase != null) {
            Cursor cursor = indexDatabase.queryIndexed(issueKey);
            // Only the first row is read; the issue counts as indexed when its column at index 2
            // equals 1, and as not indexed when there is no row.
            boolean hasRow = cursor.moveToFirst();
            if (hasRow) {
                indexed = cursor.getInt(2) == 1;
            }
            cursor.close();
        } else {
            Log.e("ZaveIndex_Debug", "Do not try to open database with Zave(AveDocument) constructor");
        }
        return indexed;
    }

    public void open() {
        indexDatabase.open();
    }

    /** Releases this user's hold on the shared database (it closes when the last user releases it). */
    public void clearIndex() {
        indexDatabase.close();
    }

    public void markIndexed() {
        // Writes the completion flag only while the database is open; otherwise the call has no
        // effect.
        if (indexDatabase.isOpen()) {
            indexDatabase.setIndexComplete(issueKey, 1);
        }
    }

    /**
     * Synchronized, so searches on one instance run one at a time; the static query is set before
     * the database search runs.
     */
    public synchronized List<SearchResult> search(String query, List<SearchResult> showedResult) {
        List<SearchResult> returnResults = new ArrayList<>();
        if (indexDatabase != null) {
            indexDatabase.open();
            setSearchQuery(query);
            returnResults = indexDatabase.search(issueKey, query, showedResult, document);
        }
        return returnResults;
    }

    public void buildIndex() {
        if (document == null) {
            Log.e("ZaveIndex_Debug", "Cannot index issue with the the Zave(AveDocument) or Zave(Context, String) constructors");
            return;
        }

        // Remote documents are never text-extracted here; the import runs only when reindexEnabled
        // is true.
        if (isRemote) {
            if (reindexEnabled) indexDatabase.importIssueIndex(sourcePath, issueKey);
            return;
        }

        // An issue already flagged complete is skipped; otherwise the indexers skip entries whose
        // ids are already stored, so a cancelled run resumes where it stopped.
        if (isIndexed()) return;

        Constants.AVEDocumentType docType = document.getDocumentType();
        if (docType.equals(Constants.AVEDocumentType.AVEDocumentTypePdf)) {
            if (debugEnabled) Log.d("ZaveIndex_Debug", "Create Index for PDF");
            indexPdf();
        } else if (docType.equals(Constants.AVEDocumentType.AVEDocumentTypeMag)) {
            if (debugEnabled) Log.d("ZaveIndex_Debug", "Create Index for MAG");
            indexMag();
        }
    }

    private void indexPdf() {
        try {
            if (indexDatabase.isOpen()) {
                long start = SystemClock.currentThreadTimeMillis();
                // Ids already stored for this issue; each new id is checked against them so an
                // interrupted run adds no duplicate rows.
                List<String> ids = indexDatabase.getPagePaths(issueKey);
                int whole = document.getArticles().size();
                int part = 0;
                boolean canceled = false;

                for (Article article : document.getArticles()) {
                    part++;
                    // Reported per article before its pages, with integer division: four articles
                    // give 25, 50, 75 and 100, then 100 again at the end; with no articles the
                    // loop never divides.
                    publishProgress((part * 100) / whole);
                    if (isCancelled()) {
                        canceled = true;
                        break;
                    }

                    for (Layout layout : article.getLayouts()) {
                        for (Page page : layout.getPages()) {
                            // Only spread pages are indexed here; index counts every element
                            // description on the page, not only PDF previews, so ids and
                            // split-file picks follow the element's position.
                            if (page instanceof Spread) {
                                int index = 0;
                                for (LayoutElementDescription desc : page.getElementDescriptions()) {
                                    if (desc instanceof PdfPreviewDescription && page instanceof Spread) {
                                        int pageNumber = page.getIndex();
                                        int rotation = page.getRotation();
                                        String orientation = "B";
                                        // indexPdf runs only for PDF documents, so orientation
                                        // stays "B" in this method.
                                        if (document.getDocumentType() != Constants.AVEDocumentType.AVEDocumentTypePdf) {
                                            if (layout.getSpec().getType() == LayoutSpec.TYPE_PORTRAIT) {
                                                orientation = "V";
                                            } else if (layout.getSpec().getType() == LayoutSpec.TYPE_LANDSCAPE) {
                                                orientation = "H";
                                            }
                                        }

                                        // Entry id: page number / orientation / rotation / element index
                                        String id = pageNumber + "/" + orientation + "/" + rotation + "/" + index;
                                        // Page 3 with rotation 0 and second element gives
                                        // "3/B/0/1"; an id already in ids is not indexed again.
                                        if (!ids.contains(id)) {
                                            String pageName = SpreadHelper.getPageLabel(page, index);
                                            String pdfFilePath = document.getPathForFileSource(((PdfPreviewDescription) desc).getFileSource());
                                            int pdfFilePageNumber = ((PdfPreviewDescription) desc).getPageIndex();

                                            // A document that can't be opened skips this element.
                                            // Another exception here reaches the outer catch in
                                            // indexPdf. That ends the run before setIndexState, so
                                            // the issue stays unindexed.
                                            PDFDoc pdfDoc = PdfUtils.openDocument(pdfFilePath);
                                            if (pdfDoc == null) {
                                                // The continue skips the index++ below, so the index
                                                // is advanced here to keep later elements' ids in
                                                // step.
                                                index++;
                                                continue;
                                            }
                                            PDFPage pdfPage = PdfUtils.getPage(pdfDoc, pdfFilePageNumber, true);
                                            TextPage pdfTextPage = new TextPage(pdfPage, pdfFilePageNumber);
                                            // Reads every character of the page; empty text adds
                                            // no row, so that id is tried again on a later run.
                                            String pageText = pdfTextPage.getChars(0, pdfTextPage.getCharCount());

                                            if (!TextUtils.isEmpty(pageText)) {
                                                String pdfSplitBasePath = page.getFileName();
                                                // A file name with semicolons lists one file per
                                                // element: "a.pdf;b.pdf" with index 1 gives "b.pdf";
                                                // an index past the list keeps the whole string.
                                                if (!TextUtils.isEmpty(pdfSplitBasePath) && pdfSplitBasePath.contains(";")) {
                                                    String[] split = pdfSplitBasePath.split(";");
                                                    if (index < split.length) {
                                                        pdfSplitBasePath = split[index];
                                                    }
                                                }
                                                // The stored path is relative to the document base
                                                // path; the id is passed twice, in two argument
                                                // positions.
                                                indexDatabase.addPageWithText(issueKey, id, pdfFilePath, pdfFilePageNumber, pdfSplitBasePath.replace(document.getBasePath(), ""), pageName, id, pageText);
                                            }
                                        }
                                    }
                                    index++;
                                }
                            }
                        }
                    }
                }

                // Only a loop that ran to the end sets the complete flag; a cancelled run leaves
                // it unset, so the next buildIndex resumes.
                if (!canceled) {
                    publishProgress(100);
                    indexDatabase.setIndexComplete(issueKey, 1);
                    // currentThreadTimeMillis counts time this thread ran, not wall-clock time.
                    Log.e("Search_Debug", ">>> Time to create index PDF " + (SystemClock.currentThreadTimeMillis() - start));
                }
            }
        } catch (Exception e) {
            // Any other failure ends the run here without setting the complete flag.
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per page of every layout, then the PDF text inside that page through
     * indexPageElements, with the same cancel, progress, resume and completion rules as indexPdf.
     */
    public void indexMag() {
        try {
            if (indexDatabase.isOpen()) {
                int indexLayout = 0;
                long start = SystemClock.currentThreadTimeMillis();
                List<String> ids = indexDatabase.getPagePaths(issueKey);
                int whole = document.getArticles().size();
                int part = 0;
                boolean canceled = false;

                for (Article article : document.getArticles()) {
                    part++;
                    publishProgress((part * 100) / whole);
                    if (isCancelled()) {
                        canceled = true;
                        break;
                    }

                    for (Layout layout : article.getLayouts()) {
                        if (layout.getSpec().getType() != LayoutSpec.TYPE_PORTRAIT) {
                            layout.getSpec().getType();
                            int landscape = LayoutSpec.TYPE_LANDSCAPE;
                        }

                        // index restarts at 0 for each layout, so ids from different layouts are
                        // told apart by page number, orientation and rotation.
                        int index = 0;
                        for (Page page : layout.getPages()) {
                            String orientation = "B";
                            // Counts every page across all articles and layouts, starting at 1,
                            // and serves as the fallback label.
                            indexLayout++;
                            int pageNumber = page.getIndex();
                            int rotation = page.getRotation();
                            if (layout.getSpec().getType() == LayoutSpec.TYPE_PORTRAIT) {
                                orientation = "V";
                            } else if (layout.getSpec().getType() == LayoutSpec.TYPE_LANDSCAPE) {
                                orientation = "H";
                            }
                            String id = pageNumber + "/" + orientation + "/" + rotation + "/" + index;

                            if (!ids.contains(id)) {
                                String pageLabel = SpreadHelper.getPageLabel(page, index);
                                if (TextUtils.isEmpty(pageLabel)) {
                                    // The third page visited overall with no label of its own gets
                                    // "3".
                                    pageLabel = Integer.toString(indexLayout);
                                }
                                // The page file name must be non-null; it is stored relative to
                                // the base path.
                                indexDatabase.addPage(issueKey, id, page.getFileName().replace(document.getBasePath(), ""), pageLabel);
                                // count starts at 0 for each page, and the page id serves as both
                                // the label and the base path of nested ids.
                                indexPageElements(page, 0, id, id, ids);
                            }
                            index++;
                        }
                    }
                }

                if (!canceled) {
                    publishProgress(100);
                    indexDatabase.setIndexComplete(issueKey, 1);
                    Log.e("Search_Debug", ">>> Time to create index MAG " + (SystemClock.currentThreadTimeMillis() - start));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively adds text rows for the PDF elements of a page, and for pages inside paged layout
     * elements, under the caller's label.
     */
    public void indexPageElements(Page page, int count, String pageLabel, String pageInfoPath, List<String> ids) {
        int index = 0;
        for (LayoutElementDescription element : page.getElementDescriptions()) {
            if (element instanceof LEPDFDescription) {
                // For base "5/V/0/2" the text rows get "5/V/0/2/#0", "#1" and so on; count rises
                // only when text was added, so empty pages take no number.
                String id = pageInfoPath + "/#" + count;
                String pdfFilePath = ((LEPDFDescription) element).getFileSource().getAbsoluteFilePath();
                int pdfFilePageNumber = ((LEPDFDescription) element).getPageIndex();
                String pageText = null;
                try {
                    // A failure in opening or reading leaves pageText null, so only this element
                    // is skipped and the rest continue.
                    PDFPage pdfPage = PdfUtils.getPage(PdfUtils.openDocument(pdfFilePath), pdfFilePageNumber, true);
                    TextPage pdfTextPage = new TextPage(pdfPage, pdfFilePageNumber);
                    pageText = pdfTextPage.getChars(0, pdfTextPage.getCharCount());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (!TextUtils.isEmpty(pageText)) {
                    indexDatabase.addText(issueKey, id, pdfFilePath, pdfFilePageNumber, pageLabel, pageText);
                    count++;
                }
            } else if (element instanceof PagedLayoutDescription) {
                int subIndex = 0;
                for (Page subPage : ((PagedLayoutDescription) element).getPages()) {
                    // index rises per sub-page, not per element: a paged element with two pages
                    // under base "5/V/0/2" recurses with "5/V/0/2/#0/N/0/0" and
                    // "5/V/0/2/#1/N/1/0".
                    indexPageElements(subPage, 0, pageLabel, pageInfoPath + "/#" + index + "/N/" + subIndex + "/0", ids);
                    index++;
                    subIndex++;
                }
            }
        }
    }

    public void closeIndex() {
        // opened is set only by the constructors that take a context; otherwise an error is
        // logged.
        if (opened) {
            indexDatabase.open();
        } else {
            Log.e("ZaveIndex_Debug", "Do not try to open database with Zave(AveDocument) constructor");
        }
    }
}
