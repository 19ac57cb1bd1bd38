/*
 * A single-line text box for a typed answer, built on QuizInputBase. The editor ignores touches
 * until it has focus. A tap on the element, unless the input is locked, makes the editor
 * focusable, focuses it and asks for the soft keyboard, after which touches reach the EditText.
 */
package quiz.view;

import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import app.reader.quiz.QuizLayoutElement;

public class TextInputQuiz extends QuizInputBase {
    public TextInputQuiz(Context context, QuizLayoutElement host) {
        super(context, host);
    }

    //region Implementation
    @Override
    public void onElementTapped() {
        super.onElementTapped();

        if (! readOnly) {
            editor.setFocusable(true);
            editor.setFocusableInTouchMode(true);
            editor.setClickable(true);
            editor.requestFocus();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void createEditor() {
        editor = new AppCompatEditText(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // When matchParent is set, the editor fills the sizes the parent offers.
                if (!matchParent)
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                else
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // An unfocused editor leaves touches to its parent, so the first tap goes to the
                // parent rather than the text.
                return editor.isFocused() && super.onTouchEvent(event);
            }

        };

        editor.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        editor.setSingleLine(true);
    }

    @Override
    public void buildViews() {
        super.buildViews();
    }
    //endregion
}
