package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;

import answers.Answer;
import answers.AnswerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description of a quiz element.
 * 
 */
public class LEQuizElementDescription extends LayoutElementDescription {

    static final private long serialVersionUID = 1L;

    /**
     * The list of all layoutElement Id
     */
    private List<String> _layoutElementIds;

    private String _elementQuizId;
    private String _question;

    private String _elementType;
    private Answer _LEElementQuizDescription;

    /**
     * Text style of the question
     */
    private TextStyle _textStyle;

    /**
     * Background color
     */
    private int _backgroundColor;

    /**
     * Create a new instance of LEQuizElementDescription
     */
    public LEQuizElementDescription() {
        super();

        _layoutElementIds = new ArrayList<String>();
    }

    /**
     * Sets a property of the quiz answer and refreshes the element type.
     * @param option The property name
     * @param choice The property value
     */
    public void putQuizOption(final String option, final String choice) {
        // The answer object exists only after loadQuiz; calling this before it fails on a null
        // reference. The element type is re-read because setting a property may change what the
        // answer reports as its type id.
        _LEElementQuizDescription.setProperty(option, choice);
        _elementType = _LEElementQuizDescription.getTypeId();
    }

    /**
     * Load a new quiz answer of the given type.
     * @param id The answer type id
     */
    public void loadQuiz(final String id) {
        // Replaces any previous answer, so choices and options added before this call are
        // discarded. Call it before any other quiz method.
        _LEElementQuizDescription = AnswerFactory.getInstance().createAnswer(id);
        _LEElementQuizDescription.setTypeId(id);
        // The cached element type mirrors the answer's type id, so getElementType stays in step
        // with the loaded answer.
        _elementType = _LEElementQuizDescription.getTypeId();
    }

    @Override
    public void setBackgroundColor(final int backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    /**
     * Adds a choice to the quiz answer.
     * @param questionId
     * @param answerId
     * @param isGood whether the choice is a right one
     */
    public void setQuizEntry(final String questionId, final String answerId, final boolean isGood) {
        // Requires loadQuiz to have been called first; choices go straight into the current answer
        // object.
        _LEElementQuizDescription.addChoice(questionId, answerId, isGood);
    }

    /**
     * Add a layoutElement Id for this quiz
     * 
     * @param layoutElementId The layoutId
     */
    public void addLayoutElementId(final String layoutElementId) {
        _layoutElementIds.add(layoutElementId);
    }

    @Override
    public int getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * Get the quiz answers.
     * 
     * @return The quiz answers.
     */
    public List<String> getQuizAnswers() {
        // This and the other quiz getters delegate to the answer object and need loadQuiz to have
        // run first.
        return _LEElementQuizDescription.getLabels();
    }

    /**
     * Get the list of choices
     */
    public List<String> getQuizChoices() {
        return _LEElementQuizDescription.getSelected();
    }

    public String getQuizHint() {
        return _LEElementQuizDescription.getDefaultText();
    }

    public String getElementQuizId() {
        return _elementQuizId;
    }

    public String getElementType() {
        return _elementType;
    }

    /**
     * Get the options of the quiz
     */
    public Map<String, String> getQuizOptionLabels() {
        return _LEElementQuizDescription.getMapping();
    }

    /**
     * Get a generic answer (choice)
     */
    public Answer getQuizDescription() {
        return _LEElementQuizDescription;
    }

    /**
     * Get the layout Element ids of the LEQuizDescription
     */
    public List<String> getLayoutElementIds() {
        // Returns the live list, so callers that change it change this description.
        return _layoutElementIds;
    }

    public String getQuestion() {
        return _question;
    }

    public Map<String, Double> getQuizWeights() {
        return _LEElementQuizDescription.getScores();
    }

    public TextStyle getTextStyle() {
        return _textStyle;
    }

    /**
     * Allows to query if an option is in the question
     * @param option
     */
    public boolean hasQuizOption(final String option) {
        return _LEElementQuizDescription.matches(option);
    }

    public void setElementQuizId(final String elementQuizId) {
        _elementQuizId = elementQuizId;
    }

    public void setQuestion(final String question) {
        _question = question;
    }

    public void setTextStyle(final TextStyle textStyle) {
        _textStyle = textStyle;
    }

}
