package com.ralvavan.dp.reader.engine.search;

import com.ralvavan.dp.reader.model.locations.PositionLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * One matching page. The fields are package-private and filled directly by SearchDatabase.
 */
public class SearchResult implements Comparable<SearchResult> {

	/**
	 * The search query that produced this result.
	 */
	String articleId;

	String pageLabel;

	int indexInPdf;

	/**
	 * The article (section) index of the result.
	 */
	int articleIndex;

	/**
	 * The layout code of the page with result.
	 */
	String layoutCode;

	/**
	 * The page number of the result.
	 */
	int pageNumber;

	/**
	 * The full text snippet containing the search result.
	 */
	String snippet;


	/**
	 * The preview path to the page's preview file.
	 */
	String previewPath;

	/**
	 * The path to the page's PDF file.
	 */
	String pdfPath;

	/**
	 * The page label shown for the result.
	 */
	String displayPage;

	private PositionLocation location;

	int spreadIndex;

	List<Object> extras = new ArrayList<>();

	public SearchResult() {

	}

	/**
	 * One location object is reused; later calls rewrite its value from the current fields in the
	 * form "section/spread/page".
	 */
	public PositionLocation getLocation() {
		if (location == null) {
			location = new PositionLocation(null, articleIndex, spreadIndex, pageNumber);
		} else {
			location.setLocationValue(String.format("%d/%d/%d", articleIndex, spreadIndex, pageNumber));
		}

		return location;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof SearchResult))
			return false;

		// Throws NullPointerException when articleId or pageLabel is null; SearchDatabase never
		// sets pageLabel.
		return (articleId.equals(((SearchResult)o).getArticleId()) && articleIndex == ((SearchResult)o).getArticleIndex()
				&& pageLabel.equals(((SearchResult)o).getPageLabel()));
	}

	@Override
	public int compareTo(SearchResult another) {
		// Returns only 0 or 1, so this gives an equality test and not a sort order.
		if (getArticleIndex() == another.getArticleIndex() && getDisplayPage().equals(another.getDisplayPage())) {
			return 0;
		}
		return 1;
	}

	public int getArticleIndex() {
		return articleIndex;
	}

	public String getPageLabel() {
		return pageLabel;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public String getDisplayPage() {
		return displayPage;
	}

	public String getArticleId() {
		return articleId;
	}

	public int getSpreadIndex() {
		return spreadIndex;
	}

	public void setArticleIndex(int articleIndex) {
		this.articleIndex = articleIndex;
	}

	public void setPageLabel(String pageLabel) {
		this.pageLabel = pageLabel;
	}

	public void setLayoutCode(String layoutCode) {
		this.layoutCode = layoutCode;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setDisplayPage(String displayPage) {
		this.displayPage = displayPage;
	}

	public void setIndexInPdf(int indexInPdf) {
		this.indexInPdf = indexInPdf;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setSpreadIndex(int spreadIndex) {
		this.spreadIndex = spreadIndex;
	}
}
