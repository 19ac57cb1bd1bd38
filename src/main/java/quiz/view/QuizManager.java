package quiz.view;

import android.content.Context;

import app.reader.quiz.QuizLayoutElement;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ILEElementQuiz;

/**
 * Creates the input of a quiz question from its type as the quiz parser reads it.
 */
public class QuizManager {
    private static final QuizManager instance = new QuizManager();

    public static QuizManager getInstance() {
        return instance;
    }

    /** Returns null for any other type. */
    public ILEElementQuiz createQuiz(String type, Context context, QuizLayoutElement host) {
        if ("freeText".equalsIgnoreCase(type)) {
            return new FreeTextQuiz(context, host);
        } else if ("multichoice".equalsIgnoreCase(type)) {
            return new DropdownQuiz(context, host);
        } else if ("textChoice".equalsIgnoreCase(type)) {
            return new TextInputQuiz(context, host);
        } else if ("checkboxes".equalsIgnoreCase(type)) {
            return new CheckboxesQuiz(context, host);
        }
        return null;
    }
}
