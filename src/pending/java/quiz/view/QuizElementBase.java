package quiz.view;

import android.content.Context;

import app.quiz.QuizManager;
import app.reader.quiz.QuizLayoutElement;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ILEElementQuiz;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizElementDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared base for quiz inputs: holds the host, its text style and the read-only flag that lock()
 * sets and never clears.
 */
public abstract class QuizElementBase implements ILEElementQuiz {
    protected Context context;
    protected QuizLayoutElement host;

    protected TextStyle description;

    protected boolean readOnly;

    public QuizElementBase(Context context, QuizLayoutElement host) {
        this.context = context;
        this.host = host;

        //region Style
        description = host.getLayoutElementDescription().getTextStyle();
        //endregion

        readOnly = false;
    }

    //region Impl

    @Override
    public void onItemSelected(int position) { }

    @Override
    public void lock() {
        readOnly = true;
    }


    @Override
    public void onElementTapped() {}

    //endregion

    //region UTILS
    private Map<String, Object> buildMultiChoiceData(String quizId, List<String> answers, List<String> choices) {
        //region Tin can data
        Map<String, Object> result = new HashMap<String, Object>();
        // Insertion order is kept so the generated ids quizId-0, quizId-1, ... stay in the same
        // order as the answers.
        Map<String, String> choiceResponseList = new LinkedHashMap<String, String>();
        List<String> responseList = new ArrayList<String>();

        // addAll throws on a null list; unlike buildFillInData, this path does not check for null
        // choices.
        responseList.addAll(choices);

        int index = 0;

        for(String choice : answers){

            choiceResponseList.put(quizId + "-" + index, choice);

            index++;
        }

        result.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MULTICHOICES");
        result.put("choices", choiceResponseList);
        result.put("responsePattern", responseList);
        //endregion

        return result;
    }


    private Map<String, Object> buildFillInData(String quizId, List<String> answers, List<String> choices) {
        //region Tin can data
        Map<String, Object> result = new HashMap<String, Object>();

        List<String> responseList = new ArrayList<String>();

        if (choices != null && choices.size() > 0)
            responseList.addAll(choices);

        result.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_FILLIN");
        result.put("responsePattern", responseList);
        //endregion

        return result;
    }

    protected Map<String, Object> buildResponseData(String quizType) {
        //region Tin can data
        Map<String, Object> result = new HashMap<String, Object>();

        String elementQuizId = host.getElementQuizId();


        List<String> correctAnswers = ((LEQuizElementDescription) host.getLayoutElementDescription()).getQuizAnswers();
        List<String> elementChoices = ((LEQuizElementDescription) host.getLayoutElementDescription()).getQuizChoices();

        // Type names are compared ignoring case; any other type is reported as
        // EDUCATION_INTERACTION_OTHER with no answer data.
        if (quizType.equalsIgnoreCase("multichoice") || quizType.equalsIgnoreCase("choices") || quizType.equalsIgnoreCase("checkboxes")) {
            result = buildMultiChoiceData(elementQuizId, correctAnswers, elementChoices);
        } else if (quizType.equalsIgnoreCase("textChoice")) {
            result = buildFillInData(elementQuizId, correctAnswers, elementChoices);
        } else {
            result.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_OTHER");
        }

        return result;
        //endregion
    }


    protected String loadSavedText() {
        String text = QuizManager.getInstance(context).loadAnswer(host.getLayoutElementDescription().getId(), host.isLoadTouch());
        // The load-touch flag applies to one load only and is cleared right after being passed on.
        host.setLoadTouch(false);

        return text;
    }

    protected void saveText(final String text) {
        QuizManager.getInstance(context).saveAnswer(host.getLayoutElementDescription().getId(), text, host.isSaveTouch());
        // The save-touch flag is likewise reset after one save, so later saves are not flagged.
        host.setSaveTouch(false);
    }

    //endregion

}
