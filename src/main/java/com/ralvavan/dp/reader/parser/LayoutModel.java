package com.ralvavan.dp.reader.parser;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

/**
 * Parser of a reflow (web reader) document. Such a document lays out its text in a web view, not in
 * pages: parsing gives the document with its text styles and no page. DocumentParserFactory hands
 * it out for AVEDocumentTypeReflow.
 */
public class LayoutModel extends AbstractDocumentParser {

    public LayoutModel(Context context, String documentPath, ParseOptions options) {
        super(context, documentPath, options);
    }

    @Override
    public int getPageCount() {
        return 0;
    }

    @Override
    public Page getCurrentPage() {
        return null;
    }

    @Override
    public int getPageIndex() {
        return -1;
    }
}
