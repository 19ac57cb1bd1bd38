package com.ralvavan.dp.reader.model;

/**
 * One reader of a document (a PDF reader, a layout reader, ...): its id, its type and its table of
 * contents, whose root item the document services walk.
 */
public class ReaderInfo {

    private final String id;

    private final Constants.ReaderType readerType;

    private final TocContent tocContent;

    public ReaderInfo(String id, Constants.ReaderType readerType, TocContent tocContent) {
        this.id = id;
        this.readerType = readerType;
        this.tocContent = tocContent;
    }

    public String getId() {
        return id;
    }

    public Constants.ReaderType getReaderType() {
        return readerType;
    }

    public TocContent getTocContent() {
        return tocContent;
    }

    /** The root item of the table of contents. */
    public TocContent getRoot() {
        return tocContent;
    }
}
