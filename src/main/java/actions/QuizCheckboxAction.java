/*
 * Holds the state of one quiz checkbox inside an action description built with the fixed type code
 * -29. It pairs two bitmaps, for the checked and unchecked look, with an answer, a quiz id and a
 * score. It also keeps several flags: checked (starting true), has to be checked, initialized,
 * updated and stopped for editing. The accessors read and write plain fields and enforce no rule
 * between the flags, so any consistency among them is up to the callers.
 */
package actions;

import android.graphics.Bitmap;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class QuizCheckboxAction extends AveActionDescription {

    private Bitmap _checkImage;

    private Bitmap _uncheckImage;

    private String _leCheckbox;

    private String _answer;

    private boolean _hasBeenInitialized = false;

    private boolean _hasToBeChecked = false;

    private boolean _isUpdated = false;

    /**
     * Starts true, so a new instance reports isCheck() as true until setCheck(false) is called.
     */
    private boolean _isCheck = true;

    /**
     * isInitialized and setInitialized use this field, not _hasBeenInitialized declared above.
     */
    private boolean _isInitialized = false;

    /**
     * Defaults to 0 and is stored as a double with no range check.
     */
    private double _score = 0;

    private boolean _stopEdition = false;

    private String _quizId;

    public QuizCheckboxAction() {
        super(-29);
    }

    /**
     * Getter for the answer
     */
    public String getAnswer() {
        return _answer;
    }

    public Bitmap getCheckImage() {
        return _checkImage;
    }

    public String getLeCheckbox() {
        return _leCheckbox;
    }

    public double getScore() {
        return _score;
    }

    public String getQuizId() {
        return _quizId;
    }

    public Bitmap getUncheckImage() {
        return _uncheckImage;
    }

    public boolean isHasToBeChecked() {
        return _hasToBeChecked;
    }

    // IS methods
    public boolean isCheck() {
        return _isCheck;
    }

    public boolean isInitialized() {
        return _isInitialized;
    }

    public boolean isUpdated() {
        return _isUpdated;
    }

    /**
     * Setter for the answer
     * 
     * @param answer
     */
    public void setAnswer(String answer) {
        _answer = answer;
    }

    public void setCheckImage(Bitmap checkImage) {
        _checkImage = checkImage;
    }

    public void setLeCheckbox(String leCheckbox) {
        this._leCheckbox = leCheckbox;
    }

    public void setHasToBeChecked(boolean hasToBeChecked) {
        this._hasToBeChecked = hasToBeChecked;
    }

    public void setCheck(boolean check) {
        _isCheck = check;
    }

    public void setInitialized(boolean initialized) {
        _isInitialized = initialized;
    }

    public void setUpdated(boolean updated) {
        _isUpdated = updated;
    }

    public void setScore(double score) {
        _score = score;
    }

    public void setQuizId(String quizId) {
        _quizId = quizId;
    }

    public void setStopEdition(boolean stopEdition) {
        this._stopEdition = stopEdition;
    }

    public void setUncheckImage(Bitmap uncheckImage) {
        _uncheckImage = uncheckImage;
    }

    public boolean isStopEdition() {
        return _stopEdition;
    }
}
