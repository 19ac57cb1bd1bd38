/*
 * Offers a scrollable multi-line box for a free answer that is saved and reloaded but never marked
 * wrong. The editor starts unfocusable. The wrapping ScrollView treats a press, at most six moves
 * and a release on a point that isPointVisible accepts as a tap. It then makes the editor
 * focusable, puts the caret under the finger and asks for the soft keyboard. Edit mode ends when
 * the editor loses focus or when onElementTapped runs. populateState reports the typed text as a
 * correct, unattempted result that is completed once non-empty.
 */
package quiz.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatEditText;

import app.quiz.QuizResult;
import app.reader.quiz.QuizActivityLayoutElement;
import app.reader.quiz.QuizLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import textstyle.QuizStyler;

public class FreeTextQuiz extends QuizElementBase {

    private EditText editor;

    private ScrollView scrollView;

    /**
     * editEnabled gates the editor's own touch handling. touchDown and moveCount track the current
     * gesture in the scroll view.
     */
    private boolean editEnabled = false;
    private boolean touchDown = false;
    private int moveCount = 0;


    public FreeTextQuiz(Context context, QuizLayoutElement host) {
        super(context, host);
    }

    //region Utils

    public boolean isPointVisible(Constants.Point2 p) {
        // r is the host's full width. scrollBounds is the part of the host now on screen, in the
        // host's own coordinates.
        int r = (int) (host.getBounds().toRectF().right - host.getBounds().toRectF().left);

        Rect scrollBounds = new Rect();
        host.getLocalVisibleRect(scrollBounds);
        int scrollWidth = scrollBounds.right - scrollBounds.left;

        // Rejects points within 150 px of the visible left edge when the host is clipped on the
        // left by more than 5 px. Example with r = 600: a visible span of 200..600 rejects x = 250
        // here. A visible span of 0..400 passes this test, but the return below rejects x = 300,
        // since 400 - 300 < 150, and accepts x = 250.
        if (scrollWidth < r - 5
                && scrollBounds.left > 0
                && p.x - scrollBounds.left < 150)
            return false;

        // Points close to the clipped right edge are not considered visible
        return scrollWidth >= r - 5
                || scrollBounds.left < 0
                || scrollBounds.right >= r
                || !(scrollBounds.right - p.x < 150);
    }

    //endregion

    //region Implementation

    @Override
    public void restoreText() {
        //region Load Answers content
        String savedAnswer = loadSavedText();
        //endregion

        editor.setText(TextUtils.isEmpty(savedAnswer) ? "" : savedAnswer);
    }

    @Override
    public void buildViews() {
        scrollView = new ScrollView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // A locked input consumes no touches at all.
                if (readOnly) {
                    return false;
                }
                Constants.Point2 point = new Constants.Point2(ev.getX(), ev.getY());
                boolean pointIsVisibleOnScreen = isPointVisible(point);

                if (pointIsVisibleOnScreen) {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDown = true;
                        return super.onTouchEvent(ev);
                    }
                    if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                        moveCount++;
                        return super.onTouchEvent(ev);
                    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        // A release counts as a tap only after a press and at most six moves.
                        // Longer gestures were scrolls, which super already handled.
                        if (touchDown && moveCount <= 6) {
                            editEnabled = true;
                            InputMethodManager imm;
                            editor.setFocusable(true);
                            editor.setFocusableInTouchMode(true);
                            editor.setClickable(true);
                            editor.requestFocus();

                            // The tap's y is measured in the scroll view's visible frame. Adding
                            // the scroll offset finds the character under the finger in the
                            // editor's full text.
                            int position = editor.getOffsetForPosition(ev.getX(), getScrollY() + ev.getY());
                            editor.setSelection(position);

                            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);

                        }
                        // Reset on every release, tap or not, so the next gesture starts from
                        // zero.
                        touchDown = false;
                        moveCount = 0;
                    }
                } else {
                    editor.setFocusable(false);
                    editor.setFocusableInTouchMode(false);
                    editor.setClickable(false);
                }

                // Touches on points that are not visible are left unconsumed.
                return pointIsVisibleOnScreen;
            }
        };

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(layoutParams);

        editor = new AppCompatEditText(context){
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                Constants.Point2 point = new Constants.Point2(ev.getX(), ev.getY());
                boolean isPointVisible = isPointVisible(point);

                // The editor handles a touch itself only in edit mode and on a visible point.
                // Otherwise it returns false, so the event reaches the scroll view, which detects
                // taps.
                if (editEnabled) {
                    if (isPointVisible && editEnabled) {
                        return super.onTouchEvent(ev);
                    }
                    return isPointVisible;
                }
                return false;
            }
        };
        LinearLayout.LayoutParams editorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editor.setLayoutParams(editorLayoutParams);
        // Stays unfocusable until a tap in the scroll view enables editing.
        editor.setFocusable(false);
        editor.setFocusableInTouchMode(false);
        editor.setClickable(false);
        editor.setSingleLine(false);
        editor.setScrollContainer(true);


        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the editor ends edit mode and makes it unfocusable again, so the next
                // edit must start with a new tap in the scroll view.
                if (v == editor && !hasFocus) {
                    editEnabled = false;
                    editor.setFocusable(false);
                    editor.setFocusableInTouchMode(false);
                    editor.setClickable(false);
                }
            }
        };

        editor.setOnFocusChangeListener(listener);

        editor.setHint(host.getLayoutElementDescription().getQuizHint());

        QuizStyler.applyInputStyle(editor, description, QuizStyler.QuizStyleType.FREETEXT);

        scrollView.addView(editor);
        // The host holds the scroll view, so the host's bounds are the frame that isPointVisible
        // measures.
        host.addView(scrollView);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSaveState(QuizActivityLayoutElement leElementQuiz) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void createAdapter() {

    }

    @Override
    public void applyScale(Handler programmatic, double scale) {
        // The text size is the host's resolved 14 times the parent scale, the same size onStart
        // sets.
        editor.setTextSize((float) (host.resolveFloat(14.0f) * host.getParentScale()));

    }

    @Override
    public void clearText() {
        editor.setText("");
    }

    @Override
    public void onStart() {

        editor.setTextSize((float) (host.resolveFloat(14.0f) * host.getParentScale()));

    }

    @Override
    public void onElementTapped() {
        // A tap on the element ends edit mode and drops focus. Editing starts again only through
        // the scroll view's tap handling.
        editEnabled = false;
        //region Disable editText
        editor.setFocusable(false);
        editor.setFocusableInTouchMode(false);
        editor.setClickable(false);
        editor.clearFocus();
        //endregion
    }

    @Override
    public void saveState() {
        saveText(editor.getText().toString());
    }


    @Override
    public void populateState(QuizActivityLayoutElement leElementQuiz) {
        QuizResult result = new QuizResult();
        // Free text has no right answer, so it is always reported as correct and unattempted, with
        // the element's max score.
        result.setCorrect(true);
        result.setAttempted(false);
        result.setMaxScore(host.getLayoutElementDescription().getQuizDescription().getMaxScore());
        result.setQuestion(host.getLayoutElementDescription().getQuestion());
        result.setDisplayName(host.getLayoutElementDescription().getDisplayName());
        result.setUserResult(editor.getText().toString());
        // Counts as completed as soon as any text is typed.
        result.setCompleted(!TextUtils.isEmpty(editor.getText().toString()));
        result.setId(host.getQuizNumberText());
        result.setTincanData(buildResponseData(host.getLayoutElementDescription().getElementType()));
        leElementQuiz.addScore(result);
    }


    //endregion
}
