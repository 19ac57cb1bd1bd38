/*
 * A button view with a text label, an optional leading icon and a tintable background that turns
 * light gray while disabled.
 */
package com.ralvavan.cyneza.view.detailview.issue;

import view.utils.Pixels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.valvilio.magazine.R;

public class SimpleButtonView extends FrameLayout {
    /**
     * Tint set through setColorFilter, kept so it can be applied after inflation and again when
     * the button is re-enabled.
     */
    private ColorFilter colorFilter;
    private TextView textView;
    private Drawable background;
    /**
     * Copy of the listener passed to setOnClickListener, returned by getOnClickListener.
     */
    private OnClickListener clickListener;

    public SimpleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs onFinishInflate to have run, since textView is null until then; the icon gap goes
     * through Pixels.toPixels while the right padding of 10 is passed unchanged.
     */
    public void setIconVisible(boolean visible) {
        if (visible){
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.button_icon), null, null, null);
            textView.setCompoundDrawablePadding(Pixels.toPixels(10));
            textView.setPadding(0, 0, 10, 0);
        } else {
            textView.setCompoundDrawables(null, null, null, null);
            textView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.button_text);

        background = getBackground();
        // Applies a tint that was set before inflation, while background was still null.
        if (colorFilter != null && background != null) {
            background.setColorFilter(colorFilter);
        }
    }

    public void setColorFilter(int color) {
        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Before inflation background is null, so the filter is only stored until onFinishInflate
        // applies it.
        if (background != null) {
            background.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        if (background != null) {
            if (enabled) {
                if (colorFilter != null) {
                    background.setColorFilter(colorFilter);
                } else {
                    background.clearColorFilter();
                }
            } else {
                // A disabled button gets a light gray tint that replaces any custom one; enabling
                // it again restores colorFilter or clears the tint.
                background.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    public TextView getTextView() {
        return textView;
    }

    public OnClickListener getOnClickListener() {
        return clickListener;
    }
}
