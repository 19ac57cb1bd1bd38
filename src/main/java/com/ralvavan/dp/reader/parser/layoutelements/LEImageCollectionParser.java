/*
 * Builds an LESlideshowDescription from an imageCollection block, sending each image tag and its
 * contents to a child LEImageParser. Collection, kenBurns and slideshow tags fill the collection's
 * own settings, with defaults where attributes are missing. While an image is open, start, end and
 * character events go to the child parser, and when it reports finished at the image end tag its
 * description is added. At the collection end tag each image gets any Ken Burns value it lacks
 * from the collection, and its duration is capped by the slideshow image duration.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESlideshowDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEImageCollectionParser extends LayoutElementParser<LESlideshowDescription>
{

    /**
     * True from an image start tag until that image's finished end tag; shouldSkip reports this
     * value.
     */
    private boolean inImage = false;
    /**
     * Child parser for the current image, created per image and dropped once its description is
     * added.
     */
    private LEImageParser imageParser = null;

    public LEImageCollectionParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        // Text is forwarded only while an image is open, so text elsewhere reaches only the base
        // class.
        if (inImage)
            imageParser.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        // The child sees the end tag before the finished check below, so it can mark itself
        // finished on its own image tag.
        if (inImage)
            imageParser.endElement(uri, localName, qName);

        // If the child is not finished at an image end tag, this image stays open and later events
        // keep going to it.
        if (localName.contentEquals("image") && imageParser != null && imageParser.isFinished())
        {
            element.addImageDescription(imageParser.createDescription());

            imageParser = null;
            inImage = false;
        } else if (localName.contentEquals("imageCollection"))
        {
            // images without their own Ken Burns settings inherit the collection's
            for (LEImageDescription image : element.getImageDescriptions())
            {
                LEImageDescription.KenBurnsDescription kenBurnsDescription = image.getKenBurnsDescription();
                // An image without its own Ken Burns settings gets a new one here, so every image
                // leaves with one set.
                if (kenBurnsDescription == null)
                {
                    kenBurnsDescription = image.new KenBurnsDescription();
                    image.setKenBurnsDescription(kenBurnsDescription);
                }
                // Zero counts as unset, so an image value of 0 is replaced by a non-zero
                // collection value.
                if (kenBurnsDescription.getDelay() == 0 && element.getKenBurnsDelay() != 0)
                {
                    kenBurnsDescription.setDelay(element.getKenBurnsDelay());
                }

                if (kenBurnsDescription.getDuration() == 0 && element.getKenBurnsDuration() != 0)
                {
                    kenBurnsDescription.setDuration(element.getKenBurnsDuration());
                }

                // The cap comes after inheritance: image duration 0, collection duration 8 and
                // slideshow image duration 5 give 8, then 5.
                if (element.getSlideshowImageDuration() > 0 && kenBurnsDescription.getDuration() > element.getSlideshowImageDuration())
                {
                    kenBurnsDescription.setDuration(element.getSlideshowImageDuration());
                }

                // The mode is copied only when the image's mode code is 0 and the collection mode
                // is non-empty.
                if (kenBurnsDescription.getModeCode() == 0 && !TextUtils.isEmpty(element.getKenBurnsMode()))
                {
                    kenBurnsDescription.setMode(element.getKenBurnsMode());
                }

                if (kenBurnsDescription.getAmplitude() == 0 && element.getKenBurnsAmplitude() != 0)
                {
                    kenBurnsDescription.setAmplitude(element.getKenBurnsAmplitude());
                }

            }
        }
    }

    @Override
    public LESlideshowDescription createDescription()
    {
        if (element == null)
        {
            LayoutElementDescription base = new LESlideshowDescription();
            element = (LESlideshowDescription) base;
            base.setUniqueId(document.generateUniqueId());
        }

        return element;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // Inside an image every start tag, including a nested image, goes only to the child
        // parser.
        if (inImage)
            imageParser.startElement(uri, localName, qName, attributes);

        else if (localName.contentEquals("imageCollection"))
        {
            element.setFullScreen(Constants.parseBooleanValue(attributes.getValue("fullScreen")));
            element.setShowPageControl(Constants.parseBooleanValue(attributes.getValue("showPageControl")));
            element.setShowPageControlFullScreen(Constants.parseBooleanValue(attributes.getValue("showPageControlFullScreen")));
            // showCaption, canScroll and canScrollFullScreen default to true; the other flags use
            // the single-argument parser.
            element.setShowCaption(Constants.parseBooleanValue(attributes.getValue("showCaption"), true));
            element.setShowCaptionFullScreen(Constants.parseBooleanValue(attributes.getValue("showCaptionFullScreen")));
            element.setCanScroll(Constants.parseBooleanValue(attributes.getValue("canScroll"), true));
            element.setCanScrollFullScreen(Constants.parseBooleanValue(attributes.getValue("canScrollFullScreen"), true));
            element.setStartIndex(Constants.parseIntValue(attributes.getValue("startIndex"), 0));
            String bgColor = attributes.getValue("cellBackgroundColor");
            if (bgColor != null)
            {
                element.setCellBackgroundColor(Color.parseColor(Constants.normalizeColorString(bgColor)));
            } else
            {
                // Without the attribute the cell background is transparent; the same holds for
                // backgroundColor below.
                element.setCellBackgroundColor(Color.TRANSPARENT);
            }
            bgColor = attributes.getValue("backgroundColor");
            if (bgColor != null)
            {
                element.setBackgroundColor(Color.parseColor(Constants.normalizeColorString(bgColor)));
            } else
            {
                element.setBackgroundColor(Color.TRANSPARENT);
            }
            element.setHidden(Constants.parseBooleanValue(attributes.getValue("hidden")));
        } else if (localName.contentEquals("kenBurns"))
        {
            element.setKenBurnsDelay(Constants.parseFloatValue(attributes.getValue("delay")));
            element.setKenBurnsDuration(Constants.parseFloatValue(attributes.getValue("duration")));
            element.setKenBurnsMode(attributes.getValue("kenBurnsMode"));
            element.setKenBurnsAmplitude(Constants.parseFloatValue(attributes.getValue("amplitude")));
        } else if (localName.contentEquals("slideshow"))
        {
            element.setSlideshowTransitionDuration(Constants.parseFloatValue(attributes.getValue("transitionDuration")));
            element.setSlideshowImageDuration(Constants.parseFloatValue(attributes.getValue("imageDuration")));
            // The effect is set only when given, so the description's default effect is kept
            // otherwise.
            if (attributes.getValue("effect") != null)
                element.setSlideshowEffect(attributes.getValue("effect"));
            // Looping defaults to true when the loop attribute is absent.
            element.setSlideshowLoop(Constants.parseBooleanValue(attributes.getValue("loop"), true));
        }else if(localName.contentEquals("image"))
        {
            if (!inImage)
            {
                inImage = true;
                // The child gets the collection as parent and is sent the image start tag itself,
                // so it parses that tag's attributes.
                imageParser = new LEImageParser(document);
                imageParser.setParent(this);
                imageParser.startElement(uri, localName, qName, attributes);
            }
        }

    }

    @Override
    public boolean shouldSkip()
    {
        return inImage;
    }
}
