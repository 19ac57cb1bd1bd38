package quiz.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.reader.quiz.QuizLayoutElement;
import textstyle.QuizStyler;

/**
 * Base of the one-line answer inputs (typed text, dropdown): an editor that fills the element,
 * starts locked until the element is tapped, and is scored against the right answers.
 */
public abstract class QuizInputBase extends QuizElementBase {

    protected EditText editor;

    /** The editor takes the whole size of the element. */
    protected boolean matchParent = true;

    public QuizInputBase(Context context, QuizLayoutElement host) {
        super(context, host);
    }

    protected abstract void createEditor();

    @Override
    public void buildViews() {
        createEditor();
        editor.setFocusable(false);
        editor.setFocusableInTouchMode(false);
        editor.setClickable(false);
        editor.setHint(host.getLayoutElementDescription().getQuizHint());
        QuizStyler.applyInputStyle(editor, description, QuizStyler.QuizStyleType.CHOICE);
        // The line has the field's whole height (the platform's padding leaves a phone's fitted field none), and the text
        // is no taller than 3/4 of it, as DropdownQuiz sizes its text.
        editor.setPadding(0, 0, 0, 0);
        editor.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom > top && editor.getTextSize() > (bottom - top) * 0.75f) {
                editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, (bottom - top) * 0.75f);
            }
        });
        host.addView(editor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onStart() {
        editor.setTextSize((float) (host.resolveFloat(14.0f) * host.getParentScale()));
    }

    @Override
    public void applyScale(Handler programmatic, double scale) {
        editor.setTextSize((float) (host.resolveFloat(14.0f) * host.getParentScale()));
    }

    @Override
    public void restoreText() {
        String savedAnswer = loadSavedText();
        editor.setText(TextUtils.isEmpty(savedAnswer) ? "" : savedAnswer);
    }

    @Override
    public void saveState() {
        saveText(editor.getText().toString());
    }

    @Override
    public void clearText() {
        editor.setText("");
    }

    @Override
    protected String answerText() {
        return editor.getText().toString();
    }
}
