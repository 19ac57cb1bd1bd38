package quiz.view;

import android.content.Context;
import android.text.TextUtils;

import app.quiz.QuizManager;
import app.quiz.QuizResult;
import app.reader.quiz.QuizLayoutElement;
import app.reader.quiz.QuizActivityLayoutElement;
import app.util.text.TextUtils2;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ILEElementQuiz;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizElementDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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

    /** The result of the last check; null before it, or when the input has no right answer. */
    private Boolean checkedCorrect;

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

    @Override
    public void show() {
        // The first right answer goes through the answer store into the input, as a load does.
        List<String> rightAnswers = host.getLayoutElementDescription().getQuizChoices();
        if (answerText() != null && !rightAnswers.isEmpty()) {
            saveText(rightAnswers.get(0));
            restoreText();
        }
    }

    @Override
    public void check() {
        String text = answerText();
        checkedCorrect = text == null || host.getLayoutElementDescription().getQuizChoices().isEmpty()
                ? null : isRightAnswer(text);
    }

    @Override
    public void displayCheckResult(QuizActivityLayoutElement container) {
        if (checkedCorrect != null) {
            container.addSelection(checkedCorrect ? 1 : 0, 1);
        }
    }

    @Override
    public void launch() {
        // Nothing more to start: the input is built by buildViews and filled by restoreText.
    }

    //endregion

    //region UTILS
    private Map<String, Object> buildMultiChoiceData(String quizId, List<String> answers, List<String> choices) {
        //region Tin can data
        Map<String, Object> result = new HashMap<String, Object>();
        // Insertion order is kept so the generated ids quizId-0, quizId-1, ... stay in the same
        // order as the answers.
        Map<String, String> choiceResponseMap = new LinkedHashMap<String, String>();
        List<String> responseList = new ArrayList<String>();

        // addAll throws on a null list; unlike buildFillInData, this path does not check for null
        // choices.
        responseList.addAll(choices);

        int index = 0;

        for(String choice : answers){

            choiceResponseMap.put(quizId + "-" + index, choice);

            index++;
        }

        result.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MULTICHOICES");
        result.put("choices", choiceResponseMap);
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


        List<String> correctAnswers = host.getLayoutElementDescription().getQuizAnswers();
        List<String> elementChoices = host.getLayoutElementDescription().getQuizChoices();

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


    /** The answer as typed or picked, or null for an input that is not checked against answers. */
    protected String answerText() {
        return null;
    }

    /** Whether the text is one of the right answers, minding the caseSensitive and checkAccents options. */
    protected boolean isRightAnswer(String text) {
        return rightAnswer(text) != null;
    }

    /** The right answer that the text is, minding the caseSensitive and checkAccents options; null when it is none. */
    private String rightAnswer(String text) {
        Map<String, String> options = host.getLayoutElementDescription().getQuizOptionLabels();
        boolean caseSensitive = Boolean.parseBoolean(options.get("caseSensitive"));
        boolean checkAccents = Boolean.parseBoolean(options.get("checkAccents"));
        for (String answer : host.getLayoutElementDescription().getQuizChoices()) {
            if (normalize(answer, caseSensitive, checkAccents).equals(normalize(text, caseSensitive, checkAccents))) {
                return answer;
            }
        }
        return null;
    }

    private static String normalize(String text, boolean caseSensitive, boolean checkAccents) {
        String result = text == null ? "" : text.trim();
        if (!checkAccents) {
            result = TextUtils2.removeAccents(result);
        }
        return caseSensitive ? result : result.toLowerCase(Locale.ROOT);
    }

    // The lifecycle steps that an input with nothing to set up, keep or release leaves as they are.

    @Override
    public void createAdapter() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveState(QuizActivityLayoutElement container) {
    }

    /** The result of a checked input: its answer as answerText gives it, scored by isRightAnswer. */
    @Override
    public void populateState(QuizActivityLayoutElement container) {
        LEQuizElementDescription quiz = host.getLayoutElementDescription();
        String text = answerText();
        boolean correct = isRightAnswer(text);
        double maxScore = maxScore();

        QuizResult result = new QuizResult();
        result.setCorrect(correct);
        result.setAttempted(true);
        result.setMaxScore(maxScore);
        result.setResult(correct ? scoreOf(text) : 0);
        result.setQuestion(quiz.getQuestion());
        result.setDisplayName(quiz.getDisplayName());
        result.setUserResult(text);
        result.setCompleted(!TextUtils.isEmpty(text));
        result.setId(host.getQuizNumberText());
        result.setTincanData(buildResponseData(quiz.getElementType()));
        container.addScore(result);
    }

    /** The best score of a right answer: the highest of the right answers' own scores (a wrong choice weighs 0). */
    protected double maxScore() {
        double score = 0;
        for (double weight : host.getLayoutElementDescription().getQuizWeights().values()) {
            score = Math.max(score, weight);
        }
        return score;
    }

    /** The score of the text, a right answer: that answer's own score. */
    protected double scoreOf(String text) {
        return host.getLayoutElementDescription().getQuizWeights().get(rightAnswer(text));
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
