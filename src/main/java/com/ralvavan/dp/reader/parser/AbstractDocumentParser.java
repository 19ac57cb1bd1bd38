/*
 * A SAX base handler that opens a document through InputStreamFactory, parses it namespace-aware
 * with itself as the handler, and returns the AVEDocument built during the parse. The constructor
 * first loads every font in a "fonts" folder next to the document into a file-name-to-Typeface
 * map, which findFontFile searches when text styles are parsed. startDocument creates the
 * document, so subclass element callbacks that write into it depend on the parse having started.
 * SAX errors and thrown exceptions are logged with the best position available, and a failed parse
 * returns whatever document exists at that point, possibly null.
 */
package com.ralvavan.dp.reader.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractDocumentParser extends DefaultHandler implements ParentParser {

	public static class ParseOptions {
		public boolean skipErrors = false;
		public String fontName;
	}

	protected AVEDocument document;
	protected String documentDirectory;
	protected String fontDirectory = null;
	protected HashMap<String, Typeface> fontMap = null;
	protected Context context;

	private String documentPath;
	protected ParseOptions options;
	protected boolean reportErrors;
	/**
	 * Supplied by the SAX parser; when present, its current position is logged in preference to
	 * the one carried by the exception.
	 */
	private Locator locator;

	public AbstractDocumentParser(Context context, String documentPath, ParseOptions options) {
		this.documentPath = documentPath;
		File documentFile = new File(documentPath);
		// The font folder and the created document are both resolved against this directory.
		this.documentDirectory = documentFile.getParent();

		// Only the application context is kept, so the parser holds no reference to a
		// shorter-lived context such as an activity.
		this.context = context.getApplicationContext();
		this.options = options == null ? new ParseOptions() : options;

		loadFonts();

	}

	private void loadFonts() {

        // For a document at /books/a/doc.xml this becomes /books/a/fonts/; the trailing slash lets
        // file names be appended directly.
        fontDirectory = documentDirectory + "/fonts/";

        File fontDirectoryFile = new File(fontDirectory);

        // Without the folder, fontDirectory and fontMap both stay null, and findFontFile then
        // returns an empty string for every request.
        if (!fontDirectoryFile.exists()) {
            fontDirectory = null;
            return;
        }
        fontMap = new HashMap<String, Typeface>();

        String[] files = fontDirectoryFile.list();
        for (int i = 0; i < files.length; i++) {

            if (files[i] != null) {

                try {
                    // Each file is tried on its own; a file that fails to load is logged and
                    // skipped, and the map is keyed by the bare file name.
                    Typeface tf = Typeface.createFromFile(fontDirectory + files[i]);
                    fontMap.put(files[i], tf);

                } catch (Exception e) {

                    Log.e("AveDocumentParser", "can not load font " + fontDirectory + files[i]);
                    e.printStackTrace();
                }
            }
        }
    }

    private AVEDocument parseStream(InputStream fileStream) {

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try {
            SAXParser parser = spf.newSAXParser();
            // Passing this as the handler routes every SAX callback, including those overridden by
            // subclasses, into building this.document.
            parser.parse(fileStream, this);

        } catch (Exception e) {
            // Any failure is logged as fatal and swallowed, so callers learn of it only through a
            // null or partially built document.
            reportError(FATAL_ERROR, e);
            e.printStackTrace();
        }

        return this.document;
    }

    @SuppressLint("DefaultLocale")
    protected String findFontFile(String fontFile) {

        if (fontMap == null) {
            return "";
        }
        String fontPath = "";

        ArrayList<String> candidates = new ArrayList<String>();

        for (String fPath : fontMap.keySet()) {

            String fontFileFormatted = fPath.replace(".ttf", "").replace(".otf", "").replace("-Pro", "")
                    .replace("-pro", "").replace(".ttc", "").replace(".pfb", "").replace(".pfm", "")
                    .replace(".dfont", "").replace(".pfa", "").replace(".afm", "");

            if (fontFileFormatted.equalsIgnoreCase(fontFile)) {
                fontPath = fontDirectory + fPath;
                break;

            } else if (fontFileFormatted.toLowerCase().startsWith(fontFile.toLowerCase())
                    || fontFile.toLowerCase().startsWith(fontFileFormatted.toLowerCase())) {

                candidates.add(fPath);
            } else {
                String[] split = fontFileFormatted.split(" ");
                for (String process : split) {
                    if (fontFile.toLowerCase().contains(process.toLowerCase())) {
                        candidates.add(fPath);
                    }
                }

            }

        }

        // With one or many candidates the first one collected is used, so among several the result
        // follows HashMap iteration order.
        if (TextUtils.isEmpty(fontPath) && !candidates.isEmpty()) {
            if (candidates.size() == 1) {
                fontPath = fontDirectory + candidates.get(0);
            } else {
                fontPath = fontDirectory + candidates.get(0);
            }
        }
        return fontPath;
    }

    public abstract int getPageCount();

    public abstract Page getCurrentPage();

    public abstract int getPageIndex();

    @Override
    public void error(SAXParseException exception) throws SAXException {
        // Recoverable errors are logged only when EngineConfig.logErrors is set and are never
        // rethrown, so parsing carries on.
        if (EngineConfig.logErrors) {
            reportError(RECOVERABLE_ERROR, exception);
        }
    }

	/**
	 * These codes only select the prefix that logMessage writes.
	 */
	static final int FATAL_ERROR = 0;
	static final int RECOVERABLE_ERROR = 1;
	static final int WARNING = 2;

	/**
	 * Prefers the locator's position, then the position inside a SAXParseException, and finally
	 * the document path with -1 for both line and column.
	 */
	void reportError(int code, Exception e) {
		if (locator != null) {
			logMessage(code, e, locator.getSystemId(), locator.getLineNumber(), locator.getColumnNumber());
		} else {
			if (e instanceof SAXParseException) {
				SAXParseException se = (SAXParseException) e;
				logMessage(code, e, se.getSystemId(), se.getLineNumber(), se.getColumnNumber());
			} else
				logMessage(code, e, documentPath, -1, -1);
		}
	}

	void logMessage(int code, Exception e, String fileName, int lineNumber, int columnNumber) {
		StringBuilder sb = new StringBuilder();
		switch (code) {
		case FATAL_ERROR:
			sb.append("Fatal error");
			break;
		case RECOVERABLE_ERROR:
			sb.append("Recoverable error");
			break;
		case WARNING:
			sb.append("Warning");
			break;
		}

		sb.append(" while parsing document : ");
		sb.append(fileName);
		// The position is written only when both values are positive, so the -1 fallback logs just
		// the file name.
		if (lineNumber > 0 && columnNumber > 0) {
			sb.append(" line ");
			sb.append(lineNumber);
			sb.append(", column ");
			sb.append(columnNumber);
		}

		Log.e("AVEDocumentParser", sb.toString());
	}

    @Override
    public void warning(SAXParseException exception) throws SAXException {
        if (EngineConfig.logErrors)
            reportError(WARNING, exception);
    }

	/**
	 * The stream is closed in the finally block even after parseStream returns, and closeQuietly
	 * accepts a null stream.
	 */
	public AVEDocument parse() {

        InputStream fileStream = null;

        try {
            fileStream = InputStreamFactory.getInstance().createInputStream(documentPath);
            return parseStream(fileStream);

        } finally {
            IOUtils.closeQuietly(fileStream);
        }
    }

    /**
     * Returning null marks this parser as the top of the ParentParser chain.
     */
    @Override
    public ParentParser getParent2() {
        return null;
    }

    protected void parseTextStyle(Attributes attributes) {

        TextStyle textStyle = new TextStyle();
        textStyle.setName(attributes.getValue("name"));
        textStyle.setTextAlignment(attributes.getValue("textAlignment"));
        String fontFamily = attributes.getValue("textFont");

        // the font name stays as given; only the file lookup falls back to Arial
        textStyle.setFont(fontFamily, findFontFile(fontFamily != null ? fontFamily : "Arial"));
        // Only textStyle.setFont receives a substitute name; colour and the other attributes are
        // stored as read, including null.
        textStyle.setColor(attributes.getValue("textColor"));

        if (attributes.getValue("lineSpacing") != null) {
            textStyle.setLineSpacing(Constants.parseFloatValue(attributes.getValue("lineSpacing")));
        }

        // leading is applied after lineSpacing, so when both are present leading wins.
        if (attributes.getValue("leading") != null) {
            textStyle.setLineSpacing(Constants.parseFloatValue(attributes.getValue("leading")));
        }

        if (attributes.getValue("textSize") != null) {
            textStyle.setTextSize(Constants.parseFloatValue(attributes.getValue("textSize")));
        }

        if (attributes.getValue("kern") != null) {
            textStyle.setLetterSpacing(Constants.parseFloatValue(attributes.getValue("kern")));
        }

        // Styles are keyed by name, so a later style with the same name replaces the earlier one;
        // this needs startDocument to have created the document.
        this.document.getTextStyles().put(textStyle.getName(), textStyle);

    }

	@Override
    public void setDocumentLocator(Locator locator) {
        super.setDocumentLocator(locator);
        this.locator = locator;
    }

    public void registerElement(Anchor anchor) {
        // An anchor whose id is already present replaces the earlier anchor.
        document.getAnchors().put(anchor.getAnchorId(), anchor);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Each parse starts a fresh document rooted at the document's directory, so parsing again
        // never adds to an earlier result.
        this.document = new AVEDocument(documentDirectory);
    }

}
