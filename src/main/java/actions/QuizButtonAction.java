package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Action for button quiz layer
 */
public class QuizButtonAction extends AveActionDescription {

    /**
     * Fixed at construction; there is no setter.
     */
    private String _buttonQuizId;

    /**
     * Class Constructor
     *
     * @param buttonQuizId
     */
    public QuizButtonAction(String buttonQuizId) {
        // Type code of this action passed to the base class.
        super(-30);
        _buttonQuizId = buttonQuizId;
    }

    public String getButtonQuizId() {
        return _buttonQuizId;
    }

}
