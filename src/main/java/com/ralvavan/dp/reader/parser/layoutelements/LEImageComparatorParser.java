/*
 * Builds an LEImageComparisonDescription holding before and after image pairs. The imageComparator
 * tag sets full-screen, label and caption settings. comparatorBefore, comparatorAfter and
 * alternate tags set flags. An image tag opens a new pair that fileSource and thumbSource fill
 * unless they sit inside an alternate block, and the image end tag adds the pair to the before or
 * after list.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparisonDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEImageComparatorParser extends LayoutElementParser<LEImageComparisonDescription>
{
    /**
     * The pair being filled; non-null only between an image start tag and its end tag.
     */
    private LEImageComparisonDescription.ImagePair currentImage;

    private boolean inBeforeComparator;
    private boolean inAfterComparator;
    /**
     * While set, fileSource and thumbSource tags are ignored so alternate sources do not overwrite
     * the pair.
     */
    private boolean inAlternate;

    public LEImageComparatorParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);


        if (localName.contentEquals("imageComparator"))
        {
            // Both flags default to false when the attribute is missing.
            element.setFullScreenable(Constants.parseBooleanValue(attributes.getValue("fullScreen"), false));
            element.setCaptionShown(Constants.parseBooleanValue(attributes.getValue("showLabels"), false));
            element.setBeforeCaption(attributes.getValue("beforeText"));
            element.setAfterCaption(attributes.getValue("afterText"));
        }

        if (localName.contentEquals("comparatorBefore"))
        {
            inBeforeComparator = true;
        } else if (localName.contentEquals("alternate"))
        {
            inAlternate = true;
        } else if (localName.contentEquals("comparatorAfter"))
        {
            inAfterComparator = true;
        } else if (localName.contentEquals("image"))
        {
            currentImage = element.new ImagePair();
        } else if (!inAlternate && localName.contentEquals("fileSource"))
        {
            // A source outside an image tag has no pair to fill and is ignored.
            if (currentImage != null)
                currentImage.setImage(parseFileSource(attributes));
        } else if (!inAlternate && localName.contentEquals("thumbSource"))
        {
            if (currentImage != null)
                currentImage.setThumbnail(parseFileSource(attributes));

        }
    }

    @Override
    public LEImageComparisonDescription createDescription()
    {
        if (element == null)
        {
            LayoutElementDescription base = new LEImageComparisonDescription();
            element = (LEImageComparisonDescription) base;
            base.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        if (localName.contentEquals("comparatorBefore"))
        {
            inBeforeComparator = false;
        } else if (localName.contentEquals("comparatorAfter"))
        {
            inAfterComparator = false;
        } else if (localName.contentEquals("alternate"))
        {
            inAlternate = false;
        } else if (localName.equals("image"))
        {
            // Before is checked first, so an image in both blocks goes to the before list; an
            // image in neither is dropped.
            if (inBeforeComparator)
            {
                element.addBeforeImage(currentImage);
            } else if (inAfterComparator)
            {
                element.addAfterImage(currentImage);
            }
            currentImage = null;
        }
    }

    @Override
    public boolean shouldSkip()
    {
        return false;
    }
}
