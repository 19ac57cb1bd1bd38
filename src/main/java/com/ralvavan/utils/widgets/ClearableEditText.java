/*
 * Adds a clear button to an EditText. A text watcher puts the drawable in the end compound slot
 * while the text is non-empty and removes it when empty, and onTouchEvent takes the touches over
 * that slot, emptying the field on release. Relative compound drawables are used, so the button
 * sits on the right, or on the left in right-to-left layouts.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its end, shown while it holds text; a tap on it empties the
 * field.
 */
public class ClearableEditText extends EditText
{
    private final Drawable _clearDrawable;

    public ClearableEditText(Context context)
    {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // mutate gives this view its own drawable state, so setting its bounds to the text size
        // does not change other users of the system icon.
        _clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, context.getTheme()).mutate();
        int size = (int) getTextSize();
        _clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateClearButton();
            }
        });
        // The watcher is added after the super constructor has set any text from attributes, so
        // this first call shows the button for that text.
        updateClearButton();
    }

    private void updateClearButton()
    {
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Keeps the start, top and bottom drawables already set and replaces only the end one.
        setCompoundDrawablesRelative(drawables[0], drawables[1], length() > 0 ? _clearDrawable : null, drawables[3]);
    }

    private boolean isOnClearButton(MotionEvent event)
    {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end == null)
        {
            return false;
        }
        // The hit zone spans the icon, the drawable padding and the end-side padding: a 40 px
        // icon, 8 px drawable padding and 16 px right padding give the last 64 px of the width.
        int width = end.getBounds().width() + getCompoundDrawablePadding() + (getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getPaddingLeft() : getPaddingRight());
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? event.getX() <= width : event.getX() >= getWidth() - width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (isOnClearButton(event))
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                setText("");
            }
            // Every touch in the zone, down and move included, is consumed, so the EditText's own
            // touch handling does not run there; only the release clears the text.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
