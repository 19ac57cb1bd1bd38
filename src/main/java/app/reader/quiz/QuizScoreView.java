package app.reader.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view a quiz writes its check result or score into (QuizLayoutElement hands it to the
 * quiz on the "check" and "getScore" actions).
 */
public class QuizScoreView extends TextView {

    public QuizScoreView(Context context) {
        super(context);
    }

    public QuizScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
