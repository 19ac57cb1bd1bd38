package jp.co.valvilio.magazine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ui.attrs.AttributeIdTable;

/**
 * An {@link ExpandableLayout} for {@link android.widget.TextView}. This calculates and uses
 * collapsed height based on a specified number of maximum lines.
 */
public class TextLineExpandableLayout extends ExpandableLayout {

    private int maxLines;

    public TextLineExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, AttributeIdTable.expandableLayoutAttrs, 0, 0);
        maxLines = a.getInt(2, 0);

        a.recycle();
    }

    @Override
    protected void onFinishInflate() {

        // A zero or negative maxLines keeps the collapsed height from the base attributes.
        if (maxLines > 0) {
            StringBuilder builder = new StringBuilder(maxLines);

            // Each append adds a line break, so the text has at least maxLines lines and
            // setMaxLines caps the measured height at exactly maxLines.
            for (int i = 1; i < maxLines; i++) {
                builder.append("a\na");
            }

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = widthMeasureSpec;

            // The content view must be a TextView or this cast throws during inflation.
            final TextView contentView = (TextView) findViewById(getContentViewId());

            // Save the original string and temporary set the content view to
            // dummy string lines.
            CharSequence text = contentView.getText();

            try {
                contentView.setText(builder);

                contentView.setMaxLines(maxLines);

                contentView.measure(widthMeasureSpec, heightMeasureSpec);

                int dummyHeight = contentView.getMeasuredHeight();

                // A zero measurement keeps the previous collapsed height.
                if (dummyHeight > 0) {
                    setCollapsedHeight(dummyHeight);
                }
            } finally {
                // Restore the original text and lift the line limit
                contentView.setText(text);
                contentView.setMaxLines(Integer.MAX_VALUE);
            }

        }

        // Called last so the base class crops the content with the height just computed.
        super.onFinishInflate();
    }

    /**
     * Set maximum lines to be shown as the collapsed height
     * @param maxlines
     *              maximum lines shown
     */
    public void setMaxLines(int maxlines) {
        this.maxLines = maxlines;
    }
}
