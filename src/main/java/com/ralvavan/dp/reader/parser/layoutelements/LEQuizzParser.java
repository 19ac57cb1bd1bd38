/*
 * Reads a quiz activity: its scoring and saving attributes, the layout elements it uses, its
 * attempt boxes, and three action lists. The booleans track nesting, so an objectReference counts
 * as a layout element id only inside elementsList/element/frame, or else as an attempt box inside
 * attemptBoxesList. The successActions, badTryActions and failActions blocks are each parsed by an
 * ActionDescriptionHandler and stored under their tag name when they close.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.QuizActivityDescription;
import com.ralvavan.dp.reader.parser.ActionDescriptionHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEQuizzParser extends LayoutElementParser<QuizActivityDescription>
{
    /**
     * Name of the open action block, used as the key when its actions are stored.
     */
    protected String currentActionsTag = "";
    protected ActionDescriptionHandler<?> actionsParser = null;


    protected boolean inElementsList;
    protected boolean inElement;
    protected boolean inFrame;
    protected boolean inAttemptBoxes = false;


    public LEQuizzParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        // While an action block is open, every start tag is passed on, so quiz tags inside it are
        // not read as quiz data.
        if (actionsParser != null)
        {
            actionsParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.contentEquals("quizz"))
        {
            element.setAutoSaved(Constants.parseBooleanValue(attributes.getValue("autoSave"), false));
            element.setActivityId(attributes.getValue("activity_id"));
            element.setActivityDescription(attributes.getValue("activity_description"));
            element.setActivityName(attributes.getValue("activity_name"));
            element.setMaxAttempt(Constants.parseIntValue(attributes.getValue("maxAttempt")));
            element.setMaxScore(Constants.parseIntValue(attributes.getValue("maxScore")));
            element.setPassScore(Constants.parseIntValue(attributes.getValue("passScore")));
            element.setUseTincan(Constants.parseBooleanValue(attributes.getValue("useTincan"), false));
        }
        else if (localName.contentEquals("elementsList"))
        {
            inElementsList = true;
        }
        else if (localName.contentEquals("element") && inElementsList)
        {
            inElement = true;
        }
        else if (localName.contentEquals("frame") && inElement)
        {
            inFrame = true;
        }
        else if (localName.contentEquals("objectReference") && inFrame)
        {
            element.addLayoutElementId(attributes.getValue("id"));
        }
        else if (localName.contentEquals("attemptBoxesList"))
        {
            inAttemptBoxes = true;
        }
        else if (inAttemptBoxes && localName.contentEquals("objectReference"))
        {
            element.addAttemptBox(attributes.getValue("id"));
        }
        else if (localName.contentEquals("successActions") ||
                localName.contentEquals("badTryActions") ||
                localName.contentEquals("failActions"))
        {
            // The guard means only one action block is handled at a time; a nested block tag goes
            // to the active handler through the first branch.
            if (actionsParser == null)
            {
                currentActionsTag = localName;
                actionsParser = new ActionDescriptionHandler<QuizActivityDescription>(document, this);
                actionsParser.startElement(uri, localName, qName, attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        // The nesting flags are reset before the action branches are checked, so these end tags
        // are not passed to an active handler.
        if (localName.contentEquals("elementsList"))
        {
            inElementsList = false;
        }
        else if (localName.contentEquals("element") && inElementsList)
        {
            inElement = false;
        }
        else if (localName.contentEquals("frame") && inElement)
        {
            inFrame = false;
        }
        else if (localName.contentEquals("attemptBoxesList"))
        {
            inAttemptBoxes = false;
        }
        else if (actionsParser != null && (localName.contentEquals("successActions") ||
                localName.contentEquals("badTryActions") ||
                localName.contentEquals("failActions")))
        {
            actionsParser.endElement(uri, localName, qName);
            element.putActions(currentActionsTag, actionsParser.getActions());
            actionsParser = null;
        }
        else if (actionsParser != null)
        {
            actionsParser.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        if (actionsParser != null)
        {
            actionsParser.characters(ch, start, length);
        }
    }

    @Override
    public boolean shouldSkip()
    {
        return false;
    }

    @Override
    public QuizActivityDescription createDescription()
    {
        if (element == null)
        {
            element = new QuizActivityDescription();
            element.setUniqueId(document.generateUniqueId());
        }
        return element;
    }
}
