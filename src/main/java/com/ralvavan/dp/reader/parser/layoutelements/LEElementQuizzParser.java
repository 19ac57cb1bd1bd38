/*
 * Turns the SAX events of an elementQuizz block into one LEQuizElementDescription, which
 * createDescription builds once and every handler writes into. Start tags set the quiz id, colour,
 * quiz type, type-specific options, answer entries and text style. Question text is gathered from
 * character callbacks while a question element is open and is stored when it closes. A checkbox's
 * value, score and answer flag are held in fields until an objectReference inside it turns them
 * into an entry, and are cleared when the checkbox closes.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizElementDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.layout3.LayoutElementParser;

public class LEElementQuizzParser extends LayoutElementParser<LEQuizElementDescription>
{

    /**
     * Set by a multichoice tag or any tag whose name contains "choices", so choice tags elsewhere
     * are ignored.
     */
    protected boolean inChoices;
    protected boolean inQuestion = false;
    protected boolean isScored = false;
    protected String textValue = "";
    /**
     * Collects the question text, which may arrive over several characters calls, and is replaced
     * by a fresh builder after each question ends.
     */
    protected StringBuilder questionText = new StringBuilder();
    /**
     * The three checkbox fields carry attributes from a checkbox start tag to the objectReference
     * tags nested in it.
     */
    private String checkboxValue;
    private String checkboxScore;
    private boolean checkboxIsAnswer;

    public LEElementQuizzParser(AVEDocument doc)
    {
        super(doc);
    }

    @Override
    public LEQuizElementDescription createDescription()
    {
        // Creates the description on first call only, so later calls return the same object with
        // the same unique id.
        if(element == null)
        {
            LayoutElementDescription base = new LEQuizElementDescription();
            element = (LEQuizElementDescription) base;
            base.setUniqueId(document.generateUniqueId());
        }
        return element;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        // Text outside a question element reaches only the base class.
        if (inQuestion)
            questionText.append(ch, start, length);
    }

    private void applyTypeDefaults(String type, Attributes attributes)
    {
        // Type names are matched ignoring case; any other type adds no options here.
        if (type.equalsIgnoreCase("multichoice"))
        {
            element.putQuizOption("defaultText", attributes.getValue("defaultText"));
        } else if (type.equalsIgnoreCase("checkboxes"))
        {
            element.putQuizOption("oneAnswerOnly", attributes.getValue("oneAnswerOnly"));
        } else if (type.equalsIgnoreCase("freeText"))
        {
            element.putQuizOption("defaultText", attributes.getValue("defaultText"));
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        if (localName.contentEquals("elementQuizz"))
        {
            // The background colour string is normalized before Color.parseColor, which throws
            // IllegalArgumentException on a format it cannot read.
            element.setElementQuizId(attributes.getValue("id"));
            element.setBackgroundColor(Color.parseColor(Constants.normalizeColorString(attributes.getValue("backgroundColor"))));
        } else if (localName.contentEquals("elementType"))
        {
            element.loadQuiz(attributes.getValue("typeId"));
            // Defaults are chosen from the element's type as it stands after loadQuiz, so that
            // call must come first.
            applyTypeDefaults(element.getElementType(), attributes);
        } else if (localName.contentEquals("question"))
        {
            inQuestion = true;
        } else if (localName.contentEquals("multichoice") || localName.contains("choices"))
        {
            inChoices = true;
        } else if (localName.contentEquals("choice") && inChoices)
        {
            String choiceId = attributes.getValue("value");
            String choiceContent = attributes.getValue("value");
            element.setQuizEntry(choiceId, choiceContent, Constants.parseBooleanValue(attributes.getValue("isAnswer")));
            // Each choice overwrites the same "score" option key, so only the last choice's score
            // remains there; the answer also keeps each as its choice's own score.
            element.putQuizOption("score", attributes.getValue("score"));
        } else if (localName.contentEquals("checkbox"))
        {
            checkboxValue = attributes.getValue("value");
            checkboxScore = attributes.getValue("score");
            checkboxIsAnswer = Constants.parseBooleanValue(attributes.getValue("isAnswer"));
        } else if (localName.contentEquals("textChoice"))
        {
            // A text answer is stored as both the entry id and its content and is always marked
            // correct.
            String textChoiceValue = attributes.getValue("answer");
            element.setQuizEntry(textChoiceValue, textChoiceValue, true);
            element.putQuizOption("defaultText", attributes.getValue("defaultText"));
            element.putQuizOption("score", attributes.getValue("score"));
            element.putQuizOption("caseSensitive", attributes.getValue("caseSensitive"));
            element.putQuizOption("checkAccents", attributes.getValue("checkAccents"));
        } else if (localName.contentEquals("checkImage"))
        {
            // checkImage stores the option "1" and uncheckImage stores "0"; neither reads any
            // attribute.
            element.putQuizOption("checkImage", Integer.toString(1));
        } else if (localName.contentEquals("uncheckImage"))
        {
            element.putQuizOption("uncheckImage", Integer.toString(0));
        } else if (localName.contentEquals("fileSource"))
        {
            // Paths are made absolute against the document base path, e.g. base "/data/book" and
            // path "img/a.png" give "/data/book/img/a.png".
            element.putQuizOption("path", document.getBasePath() + "/" + attributes.getValue("path"));
        } else if (localName.contentEquals("objectReference"))
        {
            // The entry is keyed by the referenced id and takes its value and answer flag from the
            // enclosing checkbox; outside a checkbox these are null and false.
            element.setQuizEntry(attributes.getValue("id"), checkboxValue, checkboxIsAnswer);
            element.putQuizOption("score", checkboxScore);
            element.addLayoutElementId(attributes.getValue("id"));
        } else if(localName.contentEquals("textStyle"))
        {
            String id = attributes.getValue("id");
            TextStyle ts = document.getTextStyles().get(id);
            // An id with no matching text style leaves the element's current style unchanged.
            if (ts != null)
            {
                element.setTextStyle(ts);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        if (localName.contentEquals("checkbox"))
        {
            // Clearing here keeps a later objectReference from reusing this checkbox's value,
            // score or answer flag.
            checkboxValue = null;
            checkboxIsAnswer = false;
            checkboxScore = null;
        } else if (localName.contentEquals("multichoice") || localName.contains("choices"))
        {
            inChoices = false;
        } else if (localName.contentEquals("question"))
        {
            // The whole collected text is stored at once, then the builder is replaced so the next
            // question starts empty.
            element.setQuestion(questionText.toString());
            questionText = new StringBuilder();
            inQuestion = false;
        }
    }

    @Override
    public boolean shouldSkip()
    {
        return false;
    }

}
