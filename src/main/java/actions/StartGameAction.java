/*
 * Action description for starting a game, created with TYPE_START and implementing GameAction.
 * getStartActionXml returns the same fixed XML string on every call. Time left and score have
 * setters but no getters and appear only in toString.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Action to start a game
 */
public class StartGameAction extends AveActionDescription implements GameAction {

    private static final long serialVersionUID = 1L;

    private int _timeLeft;

    private int _score;

    /**
     * Class Constructor
     */
    public StartGameAction() {
        super(TYPE_START);
    }

    public String getStartActionXml() {
        return "<action targetId='self' name='start' />";
    }

    public void setScore(int score) {
        this._score = score;
    }

    public void setTimeLeft(int timeLeft) {
        this._timeLeft = timeLeft;
    }

    @Override
    public String toString() {
        return "(AveActionStartGame contentID:" + getContentID() + " timeLeft:" + _timeLeft
                + " score:" + _score + ")";
    }
}
