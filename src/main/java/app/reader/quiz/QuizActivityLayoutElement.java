/*
 * Coordinates a quiz built from other layout elements. It forwards actions such as check, submit,
 * save and load to every child id listed in its description, then sums what addSelection and
 * addScore have collected. Calls must come in order: loadElement reads the description and
 * restores the attempt state from QuizManager, and onStart then locks an exhausted quiz, refreshes
 * the attempt-count text boxes and may auto-load saved answers. A submit scales the collected
 * scores to the configured maximum and spends one try unless tries are unlimited. It then reports
 * launched, answered and completed statements to a QuizzWebServerControllerListener when one is
 * set, saves the new try state and runs the success, bad-try or fail actions.
 */
package app.reader.quiz;

import view.utils.Pixels;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementLoadListener;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.QuizActivityDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.LrsSettings;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import actions.GenericAction;
import app.quiz.QuizAttemptType;
import app.quiz.QuizManager;
import app.quiz.QuizPair;
import app.quiz.QuizResult;
import app.reader.stats.ResourceIds;
import app.reader.stats.StringRes;

/**
 * Child ids, score limits and try limits come from the QuizActivityDescription. The mutable quiz
 * state lives in the fields below and is saved through QuizManager, keyed by elementId.
 */
public class QuizActivityLayoutElement extends LayoutElement<QuizActivityDescription> implements LayoutElementLoadListener<Map<String, String>> {

    /**
     * The stages of one submit report, sent in this order: one startSubmit, one scoreSubmit per
     * collected result, then one endSubmit. buildStatementData turns them into the verbs launched,
     * answered and completed.
     */
    public enum SubmitStage {
        startSubmit,
        scoreSubmit,
        endSubmit
    }

    public int selectedIndex = 0;
    private QuizManager quizStore;
    /**
     * Set by a load action and cleared by a reset action, so the first reset after a load is not
     * forwarded to the children.
     */
    boolean loaded = false;
    private PopupWindow scorePopup;
    /**
     * Holds INFINITE, NO_MORE, FIRST or NOT_FIRST as set by initState, and is moved forward by
     * submitAnswers.
     */
    private QuizAttemptType triesState;
    /**
     * Holds -1 while tries are unlimited and 0 once they are used up; otherwise it is the count
     * loaded from or saved to the store.
     */
    private int remainingTries;
    /**
     * A base spacing of 10 passed through Pixels.toPixels; the popup rows use twice this value for
     * their side margins.
     */
    private int margin = Pixels.toPixels(10);
    /**
     * Filled through addSelection and cleared at the start of each check action.
     */
    private List<QuizPair> selections = new ArrayList<QuizPair>();
    /**
     * Filled through addScore and cleared at the start of each submit action before submitAnswers
     * reads it.
     */
    private List<QuizResult> scores = new ArrayList<QuizResult>();
    private WebServerControllerListener serverListener;
    private int maxScore;
    private int passingScore;
    private int maxTries;
    private Pair<LayoutElement, List<AveActionDescription>> resetButtonPair;
    private List<String> elementIds;
    private List<String> textElementIds;
    private String quizId;
    private String elementId;
    private String objectId;
    private String objectName;
    private String objectDescription;
    /**
     * Set only by initState when the store reports NO_MORE; startQuiz then locks editing.
     */
    private boolean exhausted = false;

    public QuizActivityLayoutElement(final Context context) {
        super(context);
        selectedIndex = 0;

        quizStore = QuizManager.getInstance(getContext());
    }

    /**
     * Runs from onStop and sends each child its position in elementIds. For ids [a, b], a gets
     * number 0 and b gets number 1.
     */
    private void sendElementIdentifiers() {
        int index = 0;

        for (String elementId : this.elementIds) {
            GenericAction genericAction = new GenericAction("elementQuizIdentifier");
            genericAction.setContentID(elementId);

            final String actionTypeName = "elementQuizIdentifier";

            genericAction.setTypeId(actionTypeName);
            // The index goes into the actionData number attribute. The type id doubles as the
            // action name.
            final String actionXml = "<action typeId=\"" + actionTypeName + "\" name=\"" + actionTypeName + "\"><actionData number=\"" + index + "\"/></action>";

            genericAction.setActionXml(actionXml);
            executeAction(genericAction);
            index++;
        }
    }

    private void dispatchStopEdition() {
        dispatchActions(new GenericAction("stopEdition"));
    }

    /**
     * Each child receives its own copy made by the GenericAction copy constructor, with that
     * child's content id set. The whole batch goes to executeActions in one call.
     */
    private void dispatchActions(final GenericAction genericAction) {
        final List<AveActionDescription> actions = new ArrayList<AveActionDescription>();

        for (String elementId : this.elementIds) {
            AveActionDescription action = new GenericAction(genericAction);
            action.setContentID(elementId);
            actions.add(action);
        }

        executeActions(actions);
    }

    /**
     * The popup is neither focusable nor touchable, so it does not take input away from the quiz.
     * It sizes itself to its three text rows.
     */
    private PopupWindow createScorePopup(int correct, int wrong, int successPercentage) {
        PopupWindow popup = new PopupWindow(getContext());
        popup.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), ResourceIds.quizPopupBackground));
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(false);
        popup.setTouchable(false);

        final LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams paramSuccess = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first two rows get no bottom margin; only the last row, paramFailed, gets one, so
        // the popup has padding below its final line.
        paramSuccess.setMargins(margin * 2, margin, margin * 2, 0);
        LinearLayout.LayoutParams paramFailed = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramFailed.setMargins(margin * 2, margin, margin * 2, margin);

        final TextView percentage = new TextView(getContext());
        percentage.setText(getResources().getString(StringRes.quizScorePercentage, successPercentage));
        percentage.setTextColor(Color.BLACK);

        final TextView success = new TextView(getContext());
        success.setText(getResources().getString(StringRes.quizCorrectAnswers, correct));
        success.setTextColor(Color.BLACK);

        final TextView failed = new TextView(getContext());
        failed.setText(getResources().getString(StringRes.quizWrongAnswers, wrong));
        failed.setTextColor(Color.BLACK);

        content.addView(percentage, paramSuccess);
        content.addView(success, paramSuccess);
        content.addView(failed, paramFailed);

        popup.setContentView(content);

        return popup;
    }

    private void updateTextElements() {
        // The text is worked out again for each box but is the same for all of them: the
        // unlimited-tries string, or the remaining count once tries are limited. With
        // remainingTries 2 every box shows "2".
        for (String textElementId : this.textElementIds) {
            String text = getContext().getResources().getString(StringRes.quizUnlimitedTries);

            if (triesState != null && triesState != QuizAttemptType.INFINITE) {
                text = Integer.toString(remainingTries);
            }

            GenericAction genericAction = new GenericAction("setText");
            final String actionTypeName = "setText";

            genericAction.setTypeId(actionTypeName);
            // The text is placed in the text attribute of the setText action XML.
            final String actionXml = "<action typeId=\"" + actionTypeName + "\" name=\"" + actionTypeName + "\"><actionData text=\"" + text + "\"/></action>";

            genericAction.setActionXml(actionXml);
            genericAction.setContentID(textElementId);

            executeAction(genericAction);
        }
    }

    /**
     * Must run before initState, because elementId keys every store lookup. The quiz id is taken
     * from the actor mail in the LRS settings and is handed to the store.
     */
    private void readDescription() {
        quizId = getLayoutElementDescription().getSectionModel().getQuizzMode().getActorMail();
        elementId = getLayoutElementDescription().getId();
        elementIds = getLayoutElementDescription().getLayoutElementIds();
        textElementIds = getLayoutElementDescription().getAttemptBoxes();

        maxScore = getLayoutElementDescription().getMaxScore();
        passingScore = getLayoutElementDescription().getPassScore();
        maxTries = getLayoutElementDescription().getMaxAttempt();

        objectId = getLayoutElementDescription().getActivityId();
        objectName = getLayoutElementDescription().getActivityName();
        objectDescription = getLayoutElementDescription().getActivityDescription();

        quizStore.setQuizId(quizId);
    }

    private void initState() {
        //read the maximum number of tries from the description
        int maxAttempts = description.getMaxAttempt();
        //load the current state
        QuizAttemptType attemptType = quizStore.loadAttemptType(elementId);

        //unlimited if stored as such, or if nothing is stored yet and the description sets no limit
        if (attemptType == QuizAttemptType.INFINITE || (attemptType == QuizAttemptType.UNKNOW && maxAttempts <= 0)) {
            triesState = QuizAttemptType.INFINITE;
            remainingTries = -1;
        } else if (attemptType == QuizAttemptType.NO_MORE) {
            triesState = QuizAttemptType.NO_MORE;
            exhausted = true;
            remainingTries = 0;
        } else {
            // A limited quiz with nothing stored yet starts as FIRST; any other stored limited
            // state becomes NOT_FIRST.
            if (attemptType == QuizAttemptType.UNKNOW) {
                triesState = QuizAttemptType.FIRST;
            } else {
                triesState = QuizAttemptType.NOT_FIRST;
            }

            // The description's maximum is passed along with the id. The store decides the count,
            // for example 3 when a limit of 3 has never been used.
            remainingTries = quizStore.loadRemainingTries(elementId, maxAttempts);
        }
    }

    /**
     * Children are told to auto-load if the store reports a newer auto-save for this element, or
     * if the description marks it as auto-saved.
     */
    private void dispatchAutoLoad() {
        // Test if we should autoload
        if (quizStore.hasNewerAutoSave(elementId) || description.isAutoSaved()) {
            dispatchActions(new GenericAction("autoLoad"));
        }
    }

    /**
     * Reads triesState after submitAnswers has updated it. With 2 tries left, a failed submit
     * leaves NOT_FIRST and runs badTryActions. With 1 try left the state becomes NO_MORE and
     * failActions runs. A pass always runs successActions.
     */
    private void runOutcomeActions(boolean achieved) {
        String actionsName = "";
        if (achieved) {
            //run the success actions
            actionsName = "successActions";
        } else {
            //a retry or an unlimited quiz gets the bad-try actions, otherwise the fail actions
            if ((triesState == QuizAttemptType.NOT_FIRST) || (triesState == QuizAttemptType.INFINITE)) {
                actionsName = "badTryActions";
            } else {
                actionsName = "failActions";
            }
        }

        if (!TextUtils.isEmpty(actionsName)) {
            List<AveActionDescription> actions = description.getActions(actionsName);
            if (actions != null && actions.size() > 0) {
                executeActions(actions);
            }
        }
    }

    /**
     * Children are told to auto-save first. Then a save time for elementId is recorded in the
     * store, which dispatchAutoLoad later checks through hasNewerAutoSave.
     */
    private void saveState() {
        //this will store the actual state, as the currently selected states
        dispatchActions(new GenericAction("autoSave"));

        quizStore.saveAutoSaveTime(elementId);
    }

    /**
     * Expects scannedQuizzes to be the results gathered for this submit. Only results marked
     * attempted count toward the score, its minimum and anyAttempt.
     */
    public void submitAnswers(List<QuizResult> scannedQuizzes) {
        int fixedMaxScore = maxScore;
        double maxPossibleScore = 0.0f;

        for (QuizResult result : scannedQuizzes) {
            if (result.isAttempted()) {
                maxPossibleScore += result.getMaxScore();
            }
        }

        // Scales each attempted result to the configured maximum. With maxScore 10 and attempted
        // maxima 4 and 1, the ratio is 10 / 5 = 2, so results 3 and 1 give a score of 8.
        double ratio = fixedMaxScore / maxPossibleScore;

        boolean anyAttempt = false;
        double min = 0.0f;
        double score = 0.0f;

        for (QuizResult result : scannedQuizzes) {
            if (result.isAttempted()) {
                if (result.isAttempted()) {
                    min += result.getMinScore() * ratio;
                    score += result.getResult() * ratio;
                }

                anyAttempt = true;
            }
        }

        // Keeps the reported minimum at or below zero.
        min = Math.min(0, min);

        QuizResult overallScore = new QuizResult();

        // The overall maximum is the configured maxScore, with negatives raised to 0.
        overallScore.setMaxScore(Math.max(0, maxScore));
        overallScore.setMinScore(min);
        overallScore.setAttempted(anyAttempt);

        boolean passed = false;

        // The scaled score is compared with the passing score as is. A score of 8 against a
        // passing score of 7 passes.
        if (score >= passingScore) {
            passed = true;
        }

        // Nothing at all happens once the quiz is NO_MORE. It also does nothing when no tries
        // remain and the submit failed. In those cases there is no report, no save and no outcome
        // actions.
        if (triesState != QuizAttemptType.NO_MORE && (passed || remainingTries > 0 || triesState == QuizAttemptType.INFINITE)) {
            //count this attempt unless tries are unlimited
            if (triesState != QuizAttemptType.INFINITE) {
                // With 3 tries left, a failed submit drops to 2 and becomes NOT_FIRST. A pass, or
                // a failure on the last try, makes the quiz NO_MORE.
                remainingTries--;

                if (remainingTries > 0 && !passed) {
                    //only a bad try, more tries are left
                    triesState = QuizAttemptType.NOT_FIRST;
                } else {
                    //passed or no tries left
                    triesState = QuizAttemptType.NO_MORE;
                }
            }

            // When nothing was attempted, the overall result is reported as correct and completed,
            // with a score of 0.
            if (anyAttempt) {
                overallScore.setCorrect(passed);
                overallScore.setResult(score);

                overallScore.setCompleted(passed || (triesState == QuizAttemptType.NO_MORE));
            } else {
                overallScore.setCorrect(true);
                overallScore.setResult(0);

                overallScore.setCompleted(true);
            }

            //send the quizz score
            if (serverListener != null && serverListener instanceof QuizzWebServerControllerListener) {
                final Map<String, Object> dataMap = buildStatementData(QuizActivityLayoutElement.SubmitStage.startSubmit, null);
                ((QuizzWebServerControllerListener) serverListener).onRequestReceived(dataMap);

                for (QuizResult score1 : scannedQuizzes) {
                    final Map<String, Object> dataMap2 = buildStatementData(QuizActivityLayoutElement.SubmitStage.scoreSubmit, score1);

                    ((QuizzWebServerControllerListener) serverListener).onRequestReceived(dataMap2);
                }

                final Map<String, Object> dataMap3 = buildStatementData(QuizActivityLayoutElement.SubmitStage.endSubmit, overallScore);
                ((QuizzWebServerControllerListener) serverListener).onRequestReceived(dataMap3);
            }

            //if correctly answered or the quiz is now in the NO_MORE state (all tries expired)
            if (passed || triesState == QuizAttemptType.NO_MORE) {
                triesState = QuizAttemptType.NO_MORE;

                //the quiz can not be continued anymore, so lock it
                dispatchStopEdition();
            }
            updateTextElements();
            // The new state is saved after the text boxes show it, so a later initState restores
            // the same state and count.
            quizStore.saveAttempts(elementId, triesState, remainingTries);

            runOutcomeActions(passed);
        }
    }

    /**
     * Check and submit are handled here. Any other action type falls through to handleAction.
     */
    @Override
    public void onItemClick2(View v, GenericAction genericAction) {
        if (genericAction.getTypeName().equals("check")) {
            selections.clear();

            dispatchActions(genericAction);

            // Sums the pairs held in selections right after the check dispatch returns. Each pair
            // adds its first value to correct and its second value to total.
            int correct = 0, total = 0;

            for (QuizPair pair : selections) {
                if (pair != null) {
                    correct += pair.getFirst();
                    total += pair.getSecond();
                }
            }

            // With 3 correct out of 4 this gives 75. When total is 0, Math.max keeps the divisor
            // at 1, so the result is 0 rather than a division by zero.
            final int percentage = (int) (((float) correct / Math.max(total, 1)) * 100);
            scorePopup = createScorePopup(correct, total - correct, percentage);
            final int w = scorePopup.getContentView().getMeasuredWidth();
            scorePopup.getContentView().getMeasuredHeight();
            final int btnH = v.getHeight();
            int loc[] = new int[2];
            v.getLocationOnScreen(loc);
            // Places the popup just below the clicked view, shifted left by a quarter of the
            // content's measured width.
            scorePopup.showAtLocation(v, Gravity.NO_GRAVITY, loc[0] - (w / 4), loc[1] + btnH);
        } else if (genericAction.getTypeName().equals("submit")) {
            // Scores are cleared before getScore is dispatched, so submitAnswers sums only what
            // addScore received after the clear.
            scores.clear();
            dispatchActions(new GenericAction("getScore"));
            submitAnswers(scores);
        } else {
            handleAction(genericAction);
        }
    }

    /**
     * Each recognised type is forwarded to all children; reset and load also update the loaded
     * flag. Unknown types are ignored.
     */
    public void handleAction(GenericAction genericAction) {
        if (genericAction.getTypeName().equals("save")) {
            dispatchActions(genericAction);
        } else if (genericAction.getTypeName().equals("autoSave")) {
            dispatchActions(genericAction);
        } else if (genericAction.getTypeName().equals("show")) {
            dispatchActions(genericAction);
        } else if (genericAction.getTypeName().equals("resetSelection")) {
            dispatchActions(genericAction);
        } else if (genericAction.getTypeName().equals("reset")) {
            // Reset reaches the children only when no load came before it. Either way it clears
            // loaded, so the next reset is forwarded.
            if (!loaded) {
                dispatchActions(genericAction);
            }
            loaded = false;
        } else if (genericAction.getTypeName().equals("load")) {
            loaded = true;
            // Requires setResetButtonID to have been called first. The reset button's own actions
            // run before load is forwarded to the children.
            resetButtonPair.first.executeActions(resetButtonPair.second);
            dispatchActions(genericAction);
        } else if (genericAction.getTypeName().equals("autoLoad")) {
            dispatchActions(genericAction);
        }
    }

    /**
     * Reads the description first so that initState has the element id and limits it needs.
     */
    @Override
    public void loadElement() {
        readDescription();
        initState();
    }

    @Override
    public void onStart() {
        // posted after the setups that the questions' loadElement posts, so that their inputs take its commands
        handler.post(new Runnable() {
            public void run() {
                startQuiz();
            }
        });
    }

    /**
     * Runs on the handler after onStart. The order is: lock if exhausted, show the try count, warn
     * about the LRS settings when reporting is on, then auto-load.
     */
    private void startQuiz() {
        //lock editing when no tries are left
        if (exhausted) {
            dispatchStopEdition();
        }

        updateTextElements();
        //a quiz that reports to the learning record store warns when its LRS settings are incomplete
        if (getLayoutElementDescription().isUseTincan()) {
            quizStore.showIncompleteDialog(getLayoutElementDescription().getSectionModel().getQuizzMode());
        }
        //load a saved state if there is one
        dispatchAutoLoad();
    }

    /**
     * Skips a pair equal to one already held, using QuizPair's equals, so the same counts are not
     * summed twice in one check.
     */
    public void addSelection(int correct, int wrong) {
        QuizPair item = new QuizPair(correct, wrong);
        if (!selections.contains(item)) {
            selections.add(item);
        }
    }

    /**
     * Saves the children's state and closes any score popup left over from a check.
     */
    public void onShow() {
        saveState();

        if (scorePopup != null) {
            scorePopup.dismiss();
        }
    }

    public void onDetach() {
    }

    @Override
    public void onLoadFinished(GenericAction action, List<Map<String, String>> data) {
    }

    /**
     * Sends the position of each child again when the element stops.
     */
    @Override
    public void onStop() {
        sendElementIdentifiers();
    }

    /**
     * Saves state one last time so that dispatchAutoLoad can restore it.
     */
    @Override
    public void destroyElement() {
        saveState();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    /**
     * Results arrive here during a submit and are read by submitAnswers.
     */
    public void addScore(QuizResult score) {
        scores.add(score);
    }

    /**
     * Takes the section model's server listener only when it is non-null, so an earlier listener
     * is kept otherwise.
     */
    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);

        if (getLayoutElementDescription().getSectionModel().getServerListener() != null) {
            serverListener = getLayoutElementDescription().getSectionModel().getServerListener();
        }
    }

    /**
     * The pair holds the element that owns the reset actions and the actions that a load action
     * runs on it.
     */
    public void setResetButtonID(Pair<LayoutElement, List<AveActionDescription>> pair) {
        resetButtonPair = pair;
    }

    /**
     * Builds one statement map for the listener. Score may be null only for startSubmit;
     * scoreSubmit reads score.getId() without a null check.
     */
    public Map<String, Object> buildStatementData(QuizActivityLayoutElement.SubmitStage submitStage, QuizResult score) {

        String verb;
        if (submitStage == QuizActivityLayoutElement.SubmitStage.startSubmit) {
            verb = "launched";
        } else if (submitStage == QuizActivityLayoutElement.SubmitStage.scoreSubmit) {
            verb = "answered";
        } else {
            verb = "completed";
        }

        // The verb is appended to a fixed verb base, and the bare verb is also sent as its display
        // text.
        final String verbId = "http://adlnet.gov/expapi/verbs/" + verb;

        final LrsSettings lrsSettings = getLayoutElementDescription().getSectionModel().getQuizzMode();

        final Map<String, Object> result = new HashMap<String, Object>();

        // The connection, account and actor fields are copied as they are from the section's LRS
        // settings.
        result.put("EDUCATION_DATAMAP_ENDPOINT", lrsSettings.getEndPoint());
        result.put("EDUCATION_DATAMAP_USERNAME", lrsSettings.getUserName());
        result.put("EDUCATION_DATAMAP_PASSWORD", lrsSettings.getPassword());

        result.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE", lrsSettings.getAccountHomePage());
        result.put("EDUCATION_DATAMAP_ACCOUNT_NAME", lrsSettings.getAccountName());

        result.put("EDUCATION_DATAMAP_ACTOR_NAME", lrsSettings.getActorName());
        result.put("EDUCATION_DATAMAP_ACTOR_MBOX", lrsSettings.getActorMail());

        result.put("EDUCATION_DATAMAP_GROUPING_ID", "http://catalog.example/app/com.example.reader");

        //set the object id
        if (submitStage == QuizActivityLayoutElement.SubmitStage.startSubmit || submitStage == QuizActivityLayoutElement.SubmitStage.endSubmit) {
            result.put("EDUCATION_DATAMAP_OBJECT_ID", this.objectId);
        } else {
            result.put("EDUCATION_DATAMAP_OBJECT_ID", this.objectId + "-" + score.getId());
        }

        // Only answered statements name the activity as their parent.
        if (submitStage == QuizActivityLayoutElement.SubmitStage.scoreSubmit) {
            result.put("EDUCATION_DATAMAP_PARENT_ID", this.objectId);
        }

        //set the definition if status is launched or completed
        if (submitStage != QuizActivityLayoutElement.SubmitStage.scoreSubmit) {
            result.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", this.objectName);
            result.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", this.objectDescription);

            if (submitStage == QuizActivityLayoutElement.SubmitStage.endSubmit) {
                // Unlimited quizzes report "infinite" for both counts instead of the -1 held in
                // remainingTries.
                if (this.triesState == QuizAttemptType.INFINITE) {
                    result.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "infinite");
                    result.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "infinite");
                } else {
                    result.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", Integer.toString(this.remainingTries));
                    result.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", Integer.toString(this.maxTries));
                }
            }

        } else if (score != null) {
            result.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", score.getDisplayName());
            result.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", score.getQuestion());
        }

        result.put("EDUCATION_DATAMAP_VERB_ID", verbId);
        result.put("EDUCATION_DATAMAP_VERB_DISPLAY", verb);

        // Result fields appear only when a score is given. Score, minimum and maximum are added
        // only for attempted results.
        if (score != null) {
            result.put("EDUCATION_DATAMAP_RESULT_SUCESS", score.isCorrect());
            result.put("EDUCATION_DATAMAP_RESULT_REPONSE", score.getUserResult());
            result.put("EDUCATION_DATAMAP_RESULT_COMPLETION", score.isCompleted());

            if (score.isAttempted()) {
                result.put("EDUCATION_DATAMAP_RESULT_SCORE", score.getResult());
                result.put("EDUCATION_DATAMAP_RESULT_SCORE_MIN", score.getMinScore());
                result.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", score.getMaxScore());
            }

            // Only answered statements carry the per-question interaction data.
            if (submitStage == QuizActivityLayoutElement.SubmitStage.scoreSubmit) {
                result.put("EDUCATION_DATAMAP_OBJECT_INTERACTION", score.getTincanData());
            }
        }

        return result;
    }

}
