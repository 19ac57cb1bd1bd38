package quiz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import actions.QuizCheckboxAction;
import app.reader.quiz.QuizLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizElementDescription;
import quizview.QuizView;

/**
 * A checkboxes question: each checkbox is an image of the page, given a quiz action that a tap on it
 * runs (AveActionController's quiz process swaps its check and uncheck images and tells this quiz).
 * The check and uncheck images are the parts of the quiz's image file that their options number
 * (checkImage 1, uncheckImage 0), side by side.
 */
public class CheckboxesQuiz extends QuizElementBase implements QuizView {

    /** The quiz action of each checkbox, by the id of its image, in document order. */
    private final Map<String, QuizCheckboxAction> boxes = new LinkedHashMap<String, QuizCheckboxAction>();

    /** The ids of the checked images. */
    private final Set<String> checked = new HashSet<String>();

    private boolean oneAnswerOnly;

    public CheckboxesQuiz(Context context, QuizLayoutElement host) {
        super(context, host);
    }

    //region Utils

    private static Bitmap part(Bitmap file, String index) {
        int width = file.getWidth() / 2;
        return Bitmap.createBitmap(file, Math.max(0, Constants.parseIntValue(index, 0)) * width, 0, width, file.getHeight());
    }

    /**
     * Shows the box checked or not through its action, as the quiz process reads its flags: checked
     * by hasToBeChecked, unchecked as a checked box on a reset, and neither telling the quiz back.
     */
    private void showBox(QuizCheckboxAction box, boolean check) {
        box.setCheck(true);
        box.setHasToBeChecked(check);
        box.setResetAction(!check);
        box.setUpdated(true);
        box.setStopEdition(false);
        host.executeAction(box);
        box.setStopEdition(readOnly);
    }

    /**
     * The action of the image, as an earlier start of this quiz left it in the image's actions (the
     * page's descriptions outlive its elements), or a new one.
     */
    private QuizCheckboxAction boxAction(String imageId) {
        for (LayoutElementDescription element : host.getLayoutElementDescription().getPage().getElements()) {
            if (!imageId.equals(element.getId())) {
                continue;
            }
            for (AveActionDescription action : element.getAveActions()) {
                if (action instanceof QuizCheckboxAction && host.getLayoutElementDescription().getId().equals(((QuizCheckboxAction) action).getQuizId())) {
                    return (QuizCheckboxAction) action;
                }
            }
        }
        return new QuizCheckboxAction();
    }

    private void showBoxes() {
        for (Map.Entry<String, QuizCheckboxAction> box : boxes.entrySet()) {
            showBox(box.getValue(), checked.contains(box.getKey()));
        }
    }

    //endregion

    //region QuizView

    @Override
    public boolean hasAnswer(String contentId) {
        return checked.contains(contentId);
    }

    @Override
    public void setAnswer(String contentId, boolean check) {
        if (check && oneAnswerOnly) {
            for (String other : new ArrayList<String>(checked)) {
                checked.remove(other);
                showBox(boxes.get(other), false);
            }
        }
        if (check) {
            checked.add(contentId);
        } else {
            checked.remove(contentId);
        }
    }

    //endregion

    //region Implementation

    @Override
    public void buildViews() {
        LEQuizElementDescription quiz = host.getLayoutElementDescription();
        Map<String, String> options = quiz.getQuizOptionLabels();
        oneAnswerOnly = Constants.parseBooleanValue(options.get("oneAnswerOnly"));
        Bitmap file = BitmapFactory.decodeFile(options.get("path"));
        List<String> values = quiz.getQuizAnswers();
        for (int i = 0; i < quiz.getLayoutElementIds().size(); i++) {
            String imageId = quiz.getLayoutElementIds().get(i);
            QuizCheckboxAction box = boxAction(imageId);
            box.setContentID(imageId);
            box.setLeCheckbox(imageId);
            box.setQuizId(quiz.getId());
            box.setAnswer(values.get(i));
            box.setScore(quiz.getQuizWeights().get(values.get(i)));
            if (file != null) {
                box.setCheckImage(part(file, options.get("checkImage")));
                box.setUncheckImage(part(file, options.get("uncheckImage")));
            }
            // a tap on the image runs its click actions, which the quiz process adds this one to
            box.setTriggerType(AveActionDescription.TriggerType.Click);
            boxes.put(imageId, box);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void launch() {
        showBoxes();
    }

    @Override
    public void applyScale(Handler programmatic, double scale) {
    }

    @Override
    public void restoreText() {
        String savedAnswer = loadSavedText();
        checked.clear();
        if (!TextUtils.isEmpty(savedAnswer)) {
            checked.addAll(Arrays.asList(savedAnswer.split(",")));
        }
        showBoxes();
    }

    @Override
    public void saveState() {
        saveText(TextUtils.join(",", checked));
    }

    @Override
    public void clearText() {
        checked.clear();
        showBoxes();
    }

    @Override
    public void lock() {
        super.lock();
        for (QuizCheckboxAction box : boxes.values()) {
            box.setStopEdition(true);
        }
    }

    @Override
    public void show() {
        checked.clear();
        for (QuizCheckboxAction box : boxes.values()) {
            if (host.getLayoutElementDescription().getQuizChoices().contains(box.getAnswer())) {
                checked.add(box.getLeCheckbox());
            }
        }
        showBoxes();
    }

    /** The values of the checked boxes, in document order. */
    @Override
    protected String answerText() {
        List<String> values = new ArrayList<String>();
        for (QuizCheckboxAction box : boxes.values()) {
            if (checked.contains(box.getLeCheckbox())) {
                values.add(box.getAnswer());
            }
        }
        return TextUtils.join(",", values);
    }

    /** Whether the values checked are those of the boxes marked isAnswer. */
    @Override
    protected boolean isRightAnswer(String text) {
        return text.equals(TextUtils.join(",", host.getLayoutElementDescription().getQuizChoices()));
    }

    /** The scores of the right boxes together (a wrong box weighs 0). */
    @Override
    protected double maxScore() {
        double score = 0;
        for (QuizCheckboxAction box : boxes.values()) {
            score += box.getScore();
        }
        return score;
    }

    /** The right set scores all its boxes' scores. */
    @Override
    protected double scoreOf(String text) {
        return maxScore();
    }

    //endregion
}
