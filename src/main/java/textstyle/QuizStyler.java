/*
 * Static helpers that style quiz TextViews from a TextStyle. applyTextStyle sets font, size and
 * line spacing for display text. applyInputStyle does the same for input fields and also sets hint
 * color, layout params, gravity and text color, depending on whether the quiz type is free text or
 * choice. A null style falls back to a 14 sp size, and for inputs also to black text.
 */
package textstyle;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;

import com.ralvavan.dp.reader.model.TextStyle;

public class QuizStyler {

    public enum QuizStyleType {
        FREETEXT, CHOICE
    }

    public enum TextAlignment {
        RIGHT("right"), CENTER("center"), LEFT("left");
        private final String _alignmentType;

        private TextAlignment(String type) {
            _alignmentType = type;
        }

        public String getAlignmentType() {
            return _alignmentType;
        }
    }

    /**
     * Cap and fallback text size in sp, used by both methods.
     */
    private static final float DEFAULT_TEXT_MAX_SIZE = 14;

    public static void applyTextStyle(TextView view, TextStyle style) {

        if (style != null) {
            String font = style.getFontFilePath();
            float textSize = style.getTextSize();
            float lineSpacing = style.getLineSpacing();

            // The style size is scaled by 1.5 and then capped: 8 becomes 12, but 12 becomes 18 and
            // is cut to 14.
            textSize = textSize * 1.5f;
            if (textSize > DEFAULT_TEXT_MAX_SIZE) {
                textSize = DEFAULT_TEXT_MAX_SIZE;
            }



            // A null or empty font path keeps the view's current typeface.
            if (!TextUtils.isEmpty(font)) {
                view.setTypeface(Typeface.createFromFile(font));
                view.setIncludeFontPadding(true);
            }

            // Zero or negative sizes stay non-positive after scaling and fall back to 14 sp.
            if (textSize > 0) {
                view.setTextSize(Dimension.SP, textSize);
            } else {
                view.setTextSize(Dimension.SP, DEFAULT_TEXT_MAX_SIZE);
            }
            if (lineSpacing > 0) {
                // Line spacing is added as extra pixels with a multiplier of 1.0; zero or negative
                // values keep the view's existing spacing.
                view.setLineSpacing(lineSpacing, 1.0f);
            }
        } else {
            view.setTextSize(Dimension.SP, DEFAULT_TEXT_MAX_SIZE);
        }
    }


    public static void applyInputStyle(TextView view, TextStyle style, QuizStyleType quizStyleType) {
        int gravity = Gravity.CENTER;

        view.setHintTextColor(Color.parseColor("#B2B2B2"));

        // Any type other than CHOICE, which here means FREETEXT, is stretched to fill its
        // FrameLayout parent with no margins.
        if (!quizStyleType.equals(QuizStyleType.CHOICE)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            view.setLayoutParams(params);
        }
        
        if (quizStyleType.equals(QuizStyleType.FREETEXT)) {
            view.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (style != null) {
            String font = style.getFontFilePath();
            float textSize = style.getTextSize();
            int color = style.getColorValue();
            float lineSpacing = style.getLineSpacing();
            String textAlignment = style.getTextAlignment();

            if (!TextUtils.isEmpty(font)) {
                view.setTypeface(Typeface.createFromFile(font));
                view.setIncludeFontPadding(true);
            }

            // Unlike applyTextStyle, the size is used as given, with no 1.5 scaling and no 14 sp
            // cap.
            if (textSize > 0) {
                view.setTextSize(Dimension.SP, textSize);
            } else {
                view.setTextSize(Dimension.SP, DEFAULT_TEXT_MAX_SIZE);
            }
            if (lineSpacing > 0) {
                view.setLineSpacing(lineSpacing, 1.0f);
            }


            // CHOICE keeps center gravity; other types map the alignment string, and an empty or
            // unrecognized value means left.
            if (!quizStyleType.equals(QuizStyleType.CHOICE)) {

                if (!TextUtils.isEmpty(textAlignment)) {
                    if (textAlignment.equals(TextAlignment.RIGHT.getAlignmentType())) {
                        gravity = Gravity.RIGHT;
                    } else if (textAlignment.equals(TextAlignment.CENTER.getAlignmentType())) {
                        gravity = Gravity.CENTER_HORIZONTAL;
                    } else {
                        // TextAlignment.LEFT
                        gravity = Gravity.LEFT;
                    }
                } else {
                    gravity = Gravity.LEFT;
                }

                if (!quizStyleType.equals(QuizStyleType.FREETEXT))
                    gravity |= Gravity.CENTER_VERTICAL;
            }

            // For example, FREETEXT with alignment "center" ends up with CENTER_HORIZONTAL, while
            // a CHOICE view keeps Gravity.CENTER.
            view.setGravity(gravity);
            view.setTextColor(color);
        } else {
            // Without a style, inputs get black, left-aligned 14 sp text, and a CHOICE input is
            // then re-centered.
            view.setTextColor(Color.BLACK);
            view.setGravity(Gravity.LEFT);
            view.setTextSize(Dimension.SP, DEFAULT_TEXT_MAX_SIZE);

            if (quizStyleType.equals(QuizStyleType.CHOICE)) {
                view.setGravity(Gravity.CENTER);
            }
        }

    }
}
