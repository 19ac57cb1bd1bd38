package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.ReaderInfo;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.sdk.DefaultDocumentService.DocumentItemImpl;
import com.ralvavan.dp.reader.sdk.DefaultDocumentService.DocumentRootImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps application model classes to SDK model classes.
 */
public class ReaderModelMapper {

	/**
	 * Map the readerInfo to a {@link DocumentRootImpl}
	 * 
	 * @param readerInfo
	 *            the reader info graph
	 * @return the {@link DocumentRootImpl} holding the converted graph
	 */
	public static DocumentRootImpl toDocumentRoot(ReaderInfo readerInfo) {
		// The root node itself is not mapped; only its children become top-level items.
		DocumentRootImpl documentRoot = new DocumentRootImpl();
		documentRoot.setId(readerInfo.getId());
		documentRoot.setItems(toDocumentItems(readerInfo.getRoot().getChildren()));
		return documentRoot;
	}

	/**
	 * Map a {@link TocContent} to a {@link DefaultDocumentService.DocumentItemImpl}
	 * 
	 * @param tocContent
	 *            the {@link TocContent}
	 * @return the {@link DefaultDocumentService.DocumentItemImpl}
	 */
	public static DocumentItemImpl toDocumentItem(TocContent tocContent) {
		DocumentItemImpl documentItem = new DocumentItemImpl();
		documentItem.setId(tocContent.getId());
		documentItem.setName(tocContent.getSummary());
		// A null file path leaves the item's file null instead of creating a File from null.
		if (tocContent.getFilePath() != null) {
			documentItem.setFile(new File(tocContent.getFilePath()));
		}
		documentItem.setLocation(LocationConverter.fromReaderLocation(tocContent.getLocation()));
		documentItem.setLocations(LocationConverter.fromReaderLocations(tocContent.getLocations()));
		documentItem.setSubtitle(tocContent.getSubtitle());
		documentItem.setTitle(tocContent.getTitle());

		// Transform child elements
		if (tocContent.getChildren() != null && !tocContent.getChildren().isEmpty()) {
			documentItem.getChildItems().addAll(toDocumentItems(tocContent.getChildren()));
		}
		return documentItem;
	}

	/**
	 * Map a list of {@link TocContent} to a list of {@link DefaultDocumentService.DocumentItemImpl}
	 * 
	 * @param tocContents
	 *            the list of {@link TocContent}
	 * @return the list of {@link DefaultDocumentService.DocumentItemImpl}
	 */
	public static List<DocumentItemImpl> toDocumentItems(List<TocContent> tocContents) {
		List<DocumentItemImpl> documentItems = new ArrayList<DocumentItemImpl>();
		for (TocContent toc : tocContents) {
			// Entries with no effective location or no title are dropped together with their whole
			// subtree.
			if (toc.getEffectiveLocation() != null && toc.getTitle() != null) {
				documentItems.add(toDocumentItem(toc));
			}
		}
		return documentItems;
	}

}
