/*
 * Plain holder for a book's descriptive metadata: text fields filled through setters, language and
 * keyword lists that start empty rather than null, and two page counters, all rendered together by
 * toString.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

public class DocumentDescription {

	private String title;
	private String author;
	private String bookID;
	private String publisher;
	private String creator;
	private String freeText;
	private List<String> languages = new ArrayList<String>();
	private List<String> keyWords = new ArrayList<String>();
	private String coverPath;
	private int sumPage;
	private int pageCount;

	public void setAuthor(String pAuthor) {
		this.author = pAuthor;
	}

	public void setBookID(String pBookID) {
		this.bookID = pBookID;
	}

	public void setCoverPath(String pCoverPath) {
		this.coverPath = pCoverPath;
	}

	public void setCreator(String pCreator) {
		this.creator = pCreator;
	}

	public void setFreeText(String pFreeText) {
		this.freeText = pFreeText;
	}

	public void setPublisher(String pPublisher) {
		this.publisher = pPublisher;
	}

	public void setTitle(String pTitle) {
		this.title = pTitle;
	}

	@Override
	public String toString() {
		// Prints every field, including the lists and counters, on one line; the label inside the
		// text reads AVEDocumentDescription rather than the class name, so searches in output must
		// use that label.
		return "AVEDocumentDescription [title=" + title + ", author=" + author
				+ ", bookID=" + bookID + ", publisher=" + publisher
				+ ", creator=" + creator + ", freeText=" + freeText
				+ ", languages=" + languages + ", keyWords=" + keyWords
				+ ", coverPath=" + coverPath + ", sumPage=" + sumPage
				+ ", pageCount=" + pageCount + "]";
	}
}
