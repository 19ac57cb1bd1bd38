/*
 * Parses the gallery file with a namespace-aware SAX parser, and this class is its own handler.
 * While an image tag is open, every start, text and end event goes to an LEImageParser, which
 * builds the image's description. That parser is dropped once it reports it is finished, so tags
 * inside an image are never read as gallery, group or sort tags. Gallery, group and sort tags are
 * read whole from their start tag's attributes.
 */
package gallery;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.parser.ParentParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEImageParser;
import com.ralvavan.utils.crypto.InputStreamFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import app.gallery.GalleryDescription;
import app.gallery.GalleryGroup;
import app.gallery.GallerySort;
import app.gallery.ImageGallery;

/**
 * Reads a document's gallery file (gallery.xml, or the file its reader names) into an ImageGallery:
 * the gallery tag gives its description (colours, button images, folder), group tags its groups,
 * sort tags the sorts, and each image tag an image, read by the same parser as a page's image
 * element. Attributes carry the names of the model's properties.
 */
public class GalleryParser extends DefaultHandler implements ParentParser {

    private final AVEDocument document;
    private final String galleryFilePath;
    private final ImageGallery gallery;
    private LEImageParser imageParser;

    public GalleryParser(AVEDocument document, String path, String galleryFilePath) {
        this.document = document;
        this.galleryFilePath = galleryFilePath;
        // The gallery is built from path, while galleryFilePath is the file actually read.
        this.gallery = new ImageGallery(path);
    }

    /** A file that can't be read or parsed gives the gallery read up to that point. */
    public ImageGallery parse() {
        // Declared outside the try so the finally can close it. It stays null when opening fails,
        // and IOUtils.closeQuietly accepts null.
        InputStream stream = null;
        try {
            stream = InputStreamFactory.getInstance().createInputStream(galleryFilePath);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness fills localName, which startElement matches on. Without it
            // localName may be empty, and no tag would match.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(stream, this);
        } catch (Exception e) {
            Log.e("GalleryParser", "Can't read gallery " + galleryFilePath, e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
        return gallery;
    }

    @Override
    public ParentParser getParent2() {
        // Null marks this parser as the top of the chain; each image parser gets this one through
        // setParent.
        return null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // An open image takes every start tag, whatever its name, until its parser finishes.
        if (imageParser != null) {
            imageParser.startElement(uri, localName, qName, attributes);
        } else if (localName.equals("gallery")) {
            gallery.setGalleryDescription(readDescription(attributes));
        } else if (localName.equals("group") && gallery.getGalleryDescription() != null) {
            GalleryGroup group = new GalleryGroup();
            // A missing fill colour gives -1 and a missing text colour gives 0.
            group.setColor(color(attributes, "color", -1));
            group.setTextColor(color(attributes, "textColor", 0));
            group.setImage(attributes.getValue("image"));
            group.setSeparator(attributes.getValue("separator"));
            gallery.getGalleryDescription().addGroup(group);
        } else if (localName.equals("sort")) {
            GallerySort sort = new GallerySort();
            sort.setName(attributes.getValue("name"));
            sort.setGroup(attributes.getValue("group"));
            sort.setSort(attributes.getValue("sort"));
            gallery.addSort(sort);
        } else if (localName.equals("image")) {
            // Each image tag gets a new parser, which is also given the opening tag so that it
            // reads that tag's own attributes.
            imageParser = new LEImageParser(document);
            imageParser.setParent(this);
            imageParser.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text outside an image is ignored.
        if (imageParser != null) {
            imageParser.characters(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Other end tags need nothing, since their tags were handled in full at the start.
        if (imageParser != null) {
            imageParser.endElement(uri, localName, qName);
            // Checked after every end tag because an image may hold nested tags. Only the end that
            // finishes the image adds its description and hands the events back to this parser.
            if (imageParser.isFinished()) {
                gallery.addImage(imageParser.createDescription());
                imageParser = null;
            }
        }
    }

    /**
     * Colours and both sizes default to 0. Image names, the folder and the CSS are left null when
     * their attribute is absent.
     */
    private GalleryDescription readDescription(Attributes attributes) {
        GalleryDescription description = new GalleryDescription();
        description.setBackgroundColor(color(attributes, "backgroundColor", 0));
        description.setFullScreenBackgroundColor(color(attributes, "fullScreenBackgroundColor", 0));
        description.setFullScreenCaptionColor(color(attributes, "fullScreenCaptionColor", 0));
        description.setTextColorSortButton(color(attributes, "textColorSortButton", 0));
        description.setGroupsHeight(Constants.parseIntValue(attributes.getValue("groupsHeight"), 0));
        description.setSliderWidth(Constants.parseIntValue(attributes.getValue("sliderWidth"), 0));
        description.setBackgroundImage(attributes.getValue("backgroundImage"));
        description.setFolder(attributes.getValue("folder"));
        description.setFullScreenButtonImage(attributes.getValue("fullScreenButtonImage"));
        description.setFullscreenCaptionCSS(attributes.getValue("fullscreenCaptionCSS"));
        description.setImageDetailButton(attributes.getValue("imageDetailButton"));
        description.setImageGalleryButton(attributes.getValue("imageGalleryButton"));
        description.setImageQuitButton(attributes.getValue("imageQuitButton"));
        description.setImageSortButton(attributes.getValue("imageSortButton"));
        description.setSliderImageCursor(attributes.getValue("sliderImageCursor"));
        description.setSliderImageLeft(attributes.getValue("sliderImageLeft"));
        description.setSliderImageRight(attributes.getValue("sliderImageRight"));
        return description;
    }

    /**
     * A missing attribute gives def without parsing. A present one goes to Constants.parseColor
     * with the same default.
     */
    private static int color(Attributes attributes, String name, int def) {
        String value = attributes.getValue(name);
        return value == null ? def : Constants.parseColor(value, def);
    }
}
