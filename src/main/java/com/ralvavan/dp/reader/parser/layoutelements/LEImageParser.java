/*
 * Turns the SAX events of one image or tile layout element into a single LEImageDescription, which
 * createDescription creates lazily and the handlers fill as tags arrive. startElement copies
 * attributes straight into the description and opens text-collecting states, characters appends
 * every text chunk to one shared buffer, and endElement copies that buffer into the caption or
 * data field whose tag just closed. Boolean flags carry context between calls: inKenBurns sends
 * frame tags to the Ken Burns description, inAudioFiles mutes its whole subtree, and inData
 * together with inCaption decide which closing tag stores text. While the inherited actionParser
 * is non-null, all three handlers stop right after the superclass call.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

/**
 * Parses ImageLE, which handles both images and tiled images
 */
public class LEImageParser extends LayoutElementParser<LEImageDescription> {

    /**
     * Receives every text chunk outside an action, not only caption text, so each text-bearing
     * start tag empties it before its content arrives and the matching end tag reads only that
     * content.
     */
    private StringBuilder textBuffer = new StringBuilder();
    /**
     * Read from showCaptionFullScreen when simpleCaption opens, true when the attribute is absent,
     * and applied when it closes; when true the caption text is also stored as the full-screen
     * caption.
     */
    private boolean captionFullScreen = false;
    /**
     * Read from showCaption when simpleCaption opens, false when the attribute is absent, and
     * passed to setShowedCaption when it closes.
     */
    private boolean showCaption = false;
    /**
     * Set by every text-bearing start tag and cleared by the matching end tag; end tags of
     * captions and data fields are acted on only while it is set.
     */
    private boolean inCaption = false;
    /**
     * While true, startElement reads only startFrame and endFrame and ignores every other tag
     * until kenBurns closes.
     */
    private boolean inKenBurns;
    /**
     * While true, every start tag inside audioFiles is ignored, including image and fileSource
     * tags.
     */
    private boolean inAudioFiles = false;
    /**
     * Set by a data tag; title, author, description and date count as text fields only while it is
     * set, whereas simpleCaption and htmlCaption do not depend on it.
     */
    private boolean inData = false;

    public LEImageParser(final AVEDocument avedocument) {
        super(avedocument);
    }

    @Override
    public boolean shouldSkip() {
        return false;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // While an action parser is active, closing tags change no state here.
        if (actionParser != null) {
            return;
        }
        // Closing kenBurns or audioFiles only clears the flag; the Ken Burns description built in
        // startElement stays on the element.
        if (localName.contentEquals("kenBurns")) {
            inKenBurns = false;
        } else if (localName.contentEquals("audioFiles")) {
            inAudioFiles = false;
        } else if (localName.equals("simpleCaption") && inCaption) {
            // The visibility flags read at the start of simpleCaption are stored together with the
            // collected text. For example, an absent showCaptionFullScreen leaves
            // captionFullScreen true, so the same text also becomes the full-screen caption.
            element.setShowedCaption(showCaption);
            element.setShowedCaptionFullScreen(captionFullScreen);
            element.setCaption(textBuffer.toString());
            if (captionFullScreen) {
                element.setFullScreenCaption(textBuffer.toString());
            }
            inCaption = false;
        } else if (localName.equals("title") && inCaption && inData) {
            // Data fields need both inData and inCaption, so a title tag outside data is never
            // stored; each field stores the buffer and ends the text state.
            element.setDataTitle(textBuffer.toString());
            inCaption = false;
        } else if (localName.equals("author") && inCaption && inData) {
            element.setDataAuthor(textBuffer.toString());
            inCaption = false;
        } else if (localName.equals("description") && inCaption && inData) {
            element.setDataDescription(textBuffer.toString());
            inCaption = false;
        } else if (localName.equals("htmlCaption") && inCaption) {
            element.setHtmlCaption(textBuffer.toString());
            inCaption = false;
        } else if (localName.equals("date") && inCaption && inData) {
            // The date text must match year/month/day separated by slashes. On ParseException the
            // stack trace is printed and no date is set, but inCaption is still cleared below.
            try {
                element.setDataDate((new SimpleDateFormat("yyyy/MM/dd")).parse(textBuffer.toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            inCaption = false;
        } else if(localName.equals("data") && inData) {
            inData = false;
        }
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (actionParser != null) {
            return;
        }
        // Inside kenBurns only the frame tags are read. Each frame comes from one of three
        // attribute sets, checked in the order x, relativeX, contentX, and a frame tag with none
        // of them sets nothing.
        if (inKenBurns) { // parse KenBurns info
            if (localName.contentEquals("startFrame")) {
                if (attributes.getValue("x") != null) {
                    RectF r = new RectF();
                    r.left = Constants.parseFloatValue(attributes.getValue("x"));
                    r.top = Constants.parseFloatValue(attributes.getValue("y"));
                    // Width and height are turned into right and bottom edges: x=10, y=20,
                    // width=100, height=50 gives the rectangle from 10,20 to 110,70.
                    r.right = Constants.parseFloatValue(attributes.getValue("width")) + r.left;
                    r.bottom = Constants.parseFloatValue(attributes.getValue("height")) + r.top;
                    element.getKenBurnsDescription().setAbsStartFrame(r);
                } else if (attributes.getValue("relativeX") != null) {
                    // relative offsets are stored negated
                    RectF r = new RectF();
                    r.left = -1 * Constants.parseFloatValue(attributes.getValue("relativeX"));
                    r.top = -1 * Constants.parseFloatValue(attributes.getValue("relativeY"));
                    // Right and bottom add the size to the negated offset: relativeX=0.1 and
                    // relativeWidth=0.5 give left -0.1 and right 0.4.
                    r.right = Constants.parseFloatValue(attributes.getValue("relativeWidth")) + r.left;
                    r.bottom = Constants.parseFloatValue(attributes.getValue("relativeHeight")) + r.top;
                    element.getKenBurnsDescription().setRelStartFrame(r);

                } else if (attributes.getValue("contentX") != null) {
                    // content offsets are stored negated
                    RectF r = new RectF();
                    r.left = -1 * Constants.parseFloatValue(attributes.getValue("contentX"));
                    r.top = -1 * Constants.parseFloatValue(attributes.getValue("contentY"));
                    r.right = Constants.parseFloatValue(attributes.getValue("contentWidth")) + r.left;
                    r.bottom = Constants.parseFloatValue(attributes.getValue("contentHeight")) + r.top;
                    // Content offsets use the same arithmetic as the relative form but are stored
                    // with setAbsStartFrame.
                    element.getKenBurnsDescription().setAbsStartFrame(r);
                }
            } else if (localName.contentEquals("endFrame")) {
                // Same three-way choice as startFrame, feeding the end-frame setters.
                if (attributes.getValue("x") != null) {
                    RectF r = new RectF();
                    r.left = Constants.parseFloatValue(attributes.getValue("x"));
                    r.top = Constants.parseFloatValue(attributes.getValue("y"));
                    r.right = Constants.parseFloatValue(attributes.getValue("width")) + r.left;
                    r.bottom = Constants.parseFloatValue(attributes.getValue("height")) + r.top;
                    element.getKenBurnsDescription().setAbsEndFrame(r);
                } else if (attributes.getValue("relativeX") != null) {
                    // relative offsets are stored negated
                    RectF r = new RectF();
                    r.left = -1 * Constants.parseFloatValue(attributes.getValue("relativeX"));
                    r.top = -1 * Constants.parseFloatValue(attributes.getValue("relativeY"));
                    r.right = Constants.parseFloatValue(attributes.getValue("relativeWidth")) + r.left;
                    r.bottom = Constants.parseFloatValue(attributes.getValue("relativeHeight")) + r.top;
                    element.getKenBurnsDescription().setRelEndFrame(r);

                } else if (attributes.getValue("contentX") != null) {
                    // content offsets are stored negated
                    RectF r = new RectF();
                    r.left = -1 * Constants.parseFloatValue(attributes.getValue("contentX"));
                    r.top = -1 * Constants.parseFloatValue(attributes.getValue("contentY"));
                    r.right = Constants.parseFloatValue(attributes.getValue("contentWidth")) + r.left;
                    r.bottom = Constants.parseFloatValue(attributes.getValue("contentHeight")) + r.top;
                    element.getKenBurnsDescription().setAbsEndFrame(r);
                }
            }
        } else if (inAudioFiles) {
            // elements inside audioFiles are ignored
        } else if (localName.contentEquals("image") || localName.contentEquals("tile")) {
            // image and tile share this attribute handling. Each optional attribute changes the
            // description only when present, so an absent one keeps whatever value the description
            // already holds.
            if (attributes.getValue("isButton") != null) {
                element.setButton(Constants.parseBooleanValue(attributes.getValue("isButton")));
            }
            if (attributes.getValue("fullScreen") != null) {
                element.setFullScreen(Constants.parseBooleanValue(attributes.getValue("fullScreen")));
            }
            if (attributes.getValue("transparentInLayout") != null) {
                element.setTransparentInLayout(Constants.parseBooleanValue(attributes.getValue("transparentInLayout")));
            }
            if (attributes.getValue("fileName") != null) {
                // The file is resolved against the document's base path; a prefix attribute
                // further down replaces it.
                element.setFile(document.getBasePath(), attributes.getValue("fileName"));
            }
            if (attributes.getValue("_displayName") != null) {
                element.setDisplayName(attributes.getValue("_displayName"));
            }
            if (attributes.getValue("galleryScale") != null) {
                element.setGalleryScale(Constants.parseIntValue(attributes.getValue("galleryScale")));
            }
            // A color that fails to parse is logged and leaves the background unset. A missing
            // color gets a default only on image tags, gray 50,50,50 at alpha 150 of 255; tile
            // tags keep their current value.
            String cellBgColor = attributes.getValue("cellBackgroundColor");
            if (cellBgColor != null) {
                try {
                    element.setCellBackgroundColor(Color.parseColor(Constants.normalizeColorString(cellBgColor)));
                } catch (Exception e) {
                    Log.e("LEImageParser", "Problem color conversion : " + cellBgColor);
                    e.printStackTrace();
                }
            } else if (localName.contentEquals("image")) {
                element.setCellBackgroundColor(Color.argb(150, 50, 50, 50));
            }
            if (attributes.getValue("panZoom") != null) {
                boolean isTiledImageResource = Constants.parseBooleanValue(attributes.getValue("panZoom"));
                element.setPanZoom(isTiledImageResource);
            }
            // The test reads the element, not the attribute, so the tile geometry is read whenever
            // pan-zoom is on, including when an earlier tag turned it on.
            if (element.isPanZoom()) {
                if (attributes.getValue("maxWidth") != null) {
                    element.setPzMaxWidth(Constants.parseIntValue(attributes.getValue("maxWidth")));
                }
                if (attributes.getValue("tileWidth") != null) {
                    element.setPzTileWidth(Constants.parseIntValue(attributes.getValue("tileWidth")));
                }
                if (attributes.getValue("imageFormat") != null) {
                    element.setPzImageFormat(attributes.getValue("imageFormat"));
                }
                if (attributes.getValue("realImageFormat") != null) {
                    element.setPzReelImageFormat(attributes.getValue("realImageFormat"));
                }
                if (attributes.getValue("realWidth") != null) {
                    element.setPzRealWidth(Constants.parseIntValue(attributes.getValue("realWidth")));
                }
                if (attributes.getValue("realHeight") != null) {
                    element.setPzRealHeight(Constants.parseIntValue(attributes.getValue("realHeight")));
                }
            }
            if (attributes.getValue("prefix") != null) {
                String ext = attributes.getValue("extension");
                // Without an extension attribute, the real image format read just above is used,
                // so the pan-zoom block has to come first. For example, prefix tiles/img with
                // extension jpg points the file at tiles/img.jpg under the base path.
                if (ext == null) {
                    ext = element.getPzReelImageFormat();
                }
                element.setTilesExtension(ext);
                element.setFile(document.getBasePath(),
                        attributes.getValue("prefix") + "." + ext);
            }
        } else if (localName.contentEquals("audioFiles")) {
            // The flag is set here but tested before this chain, so nested tags never reach the
            // branches below until audioFiles closes.
            inAudioFiles = true;
        } else if (localName.contentEquals("kenBurns")) {
            inKenBurns = true;
            // Each kenBurns tag replaces any earlier Ken Burns description with a fresh one before
            // its attributes are applied.
            element.setKenBurnsDescription(element.new KenBurnsDescription());
            element.getKenBurnsDescription().setDelay(Constants.parseFloatValue(attributes.getValue("delay")));
            element.getKenBurnsDescription().setDuration(Constants.parseFloatValue(attributes.getValue("duration")));
            // An invalid curve is only logged; the mode and amplitude are still set after it.
            try {
                element.getKenBurnsDescription().setCurve(attributes.getValue("curve"));
            } catch (IllegalArgumentException e) {
                Log.i("ImageLEParse", "KenBurns setCurve() param was : " + attributes.getValue("curve"));
                Log.w("ImageLEParse", "KenBurns setCurve() : " + e.toString());
            }
            element.getKenBurnsDescription().setMode(attributes.getValue("kenBurnsMode"));

            element.getKenBurnsDescription().setAmplitude(Constants.parseFloatValue(attributes.getValue("amplitude")));
        } else if (localName.contentEquals("fileSource") && this.isChildLevel()) {
            // Only a fileSource at child level becomes the default source, whereas thumbSource is
            // accepted at any depth.
            element.setDefaultFileSource(parseFileSource(attributes));
        } else if (localName.contentEquals("thumbSource")) {
            element.setThumbSource(parseFileSource(attributes));
        } else if (localName.contentEquals("content")) {
            String strRelWidth = attributes.getValue("relativeWidth");
            String strRelHeight = attributes.getValue("relativeHeight");
            // Right and bottom hold the raw relative sizes, not edges: relativeX=0.25 and
            // relativeWidth=0.5 give left -0.25 and right 0.5.
            float left = -1 * Constants.parseFloatValue(attributes.getValue("relativeX"));
            float top = -1 * Constants.parseFloatValue(attributes.getValue("relativeY"));
            float right = Constants.parseFloatValue(strRelWidth);
            float bottom = Constants.parseFloatValue(strRelHeight);
            if ((right <= 0) || (bottom <= 0)) { // This "if" prevents content rectangles of the size 0.
                // A zero or negative size replaces all four values, offsets included, with
                // 0,0,1,1.
                left = 0;
                top = 0;
                right = 1;
                bottom = 1;
            }
            element.setRelContentRect(new Constants.Rect(left, top, right, bottom));
        } else if (localName.contentEquals("simpleCaption")) {
            // A new caption resets its flags and the buffer, so text from earlier tags never leaks
            // into it.
            showCaption = Constants.parseBooleanValue(attributes.getValue("showCaption"), false);
            captionFullScreen = Constants.parseBooleanValue(attributes.getValue("showCaptionFullScreen"), true);
            textBuffer.setLength(0);
            inCaption = true;
        } else if(localName.contentEquals("data")) {
            // Opening data only sets the context; the field tags below clear the buffer
            // themselves.
            inData = true;
        } else if (localName.contentEquals("title") && inData) {
            // title, author, description and date inside data, and htmlCaption anywhere, each
            // start a fresh text capture that endElement stores.
            textBuffer.setLength(0);
            inCaption = true;
        } else if (localName.contentEquals("author") && inData) {
            textBuffer.setLength(0);
            inCaption = true;
        } else if (localName.contentEquals("description") && inData) {
            textBuffer.setLength(0);
            inCaption = true;
        } else if (localName.contentEquals("date") && inData) {
            textBuffer.setLength(0);
            inCaption = true;
        } else if (localName.contentEquals("htmlCaption")) {
            textBuffer.setLength(0);
            inCaption = true;
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        super.characters(ch, start, length);
        if (actionParser != null) {
            return;
        }

        // Text is appended unconditionally; captions receive clean text only because their start
        // tags reset the buffer.
        textBuffer.append(ch, start, length);
    }

    @Override
    public LEImageDescription createDescription() {
        // The first call creates the description with a unique id from the document; later calls
        // return that same instance, which the tag handlers fill.
        if (element == null) {
            element = new LEImageDescription();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

}
