/*
 * Decides how a quiz element reacts to touch gestures, after first letting the base listener
 * handle them. When the base handles a gesture, only a confirmed single tap is reported as
 * handled, and it runs the answer check; a double tap also clears focus from text fields. When the
 * base does not handle a gesture, the soft keyboard is hidden, focus is cleared from edit fields,
 * and each scroll-view child both loses focus and triggers an answer check.
 */
package app.reader.quiz;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatEditText;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class QuizEventWellListener extends LayoutElementEventWellListener<QuizLayoutElement> {

    public QuizEventWellListener(QuizLayoutElement layoutElement) {
        super(layoutElement);
    }


    @Override
    public boolean handleGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 point2) {

        // The base result decides which of the two branches below runs.
        boolean hasBeenHandled = super.handleGesture(gestureType, direction, point2);

        if (hasBeenHandled) {
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                getLayoutElement().checkAnswers();
                hasBeenHandled = true;
            } else {
                // Discard double tap
                if (gestureType == ITouchEventWell.GestureType.DoubleTap) {
                    // Only the element's direct children are scanned, not their descendants.
                    for (int index = 0; index < getLayoutElement().getChildCount(); index++) {
                        View child = getLayoutElement().getChildAt(index);
                        if (child != null) {
                            if (child instanceof EditText) {
                                if (child.isFocused()) {
                                    child.clearFocus();
                                }
                            }
                        }
                    }
                }
                // Every handled gesture other than a confirmed single tap is passed on as
                // unhandled.
                hasBeenHandled = false;
            }
        } else {
            InputMethodManager imm = (InputMethodManager)getLayoutElement().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the input method is currently accepting text.
            if(imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow( getLayoutElement().getWindowToken(), 0);
            }
            for (int index = 0; index < getLayoutElement().getChildCount(); index++) {
                View child = getLayoutElement().getChildAt(index);
                if (child != null) {
                    if ((child instanceof EditText) || (child instanceof AppCompatEditText)) {
                        if (child.isFocused()) {
                            child.clearFocus();
                        }
                    } else if (child instanceof ScrollView) {
                        if (!(child instanceof EditText)) {
                            child.clearFocus();
                            getLayoutElement().checkAnswers();
                        }
                    }
                }
            }
        }
        return hasBeenHandled;
    }

    @Override
    public boolean acceptsGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        // Returns false for every gesture type and direction.
        return false;
    }
}
