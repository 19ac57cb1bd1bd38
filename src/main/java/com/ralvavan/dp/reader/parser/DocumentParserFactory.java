/*
 * A lazily created singleton that maps a document type to the matching parser subclass and builds
 * it with the given context, path and options. Types without a case yield null, so callers must
 * check the result.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants;

public class DocumentParserFactory {

    private static DocumentParserFactory instance;

    public static synchronized DocumentParserFactory getInstance() {
        if (instance == null) {
            instance = new DocumentParserFactory();
        }
        return instance;
    }

    /**
     * Not synchronized; the next getInstance call creates a new factory.
     */
    public static void resetInstance() {
        instance = null;
    }

    public AbstractDocumentParser createParser(Context context, Constants.AVEDocumentType mDocType, String path,
            AbstractDocumentParser.ParseOptions options) {
        AbstractDocumentParser parser = null;
        // Switching on a null type throws NullPointerException before any case is checked.
        switch (mDocType) {
        case AVEDocumentTypeMag:
            parser = new MagDocumentParser(context, path, options);
            break;
        case AVEDocumentTypePdf:
            parser = new DocumentStructureParser(context, path, options);
            break;
        case AVEDocumentTypeReflow:
            parser = new LayoutModel(context, path, options);
            break;
        default:
            break;
        }

        return parser;
    }

    private DocumentParserFactory() {

    }

}
