/*
 * A base row view that receives one item value through setData and an optional theme through
 * applyTheme, which does nothing by default.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;

public abstract class ItemView<T> extends FrameLayout {

    /**
     * Subclasses set this in setData; getData returns it as is.
     */
    protected T data;

    public abstract void setData(T data);

    public ItemView(Context context) {
        this(context, null, -1);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void applyTheme(UserInterfaceService.Theme theme) {

    }

    public T getData() {
        return data;
    }
}
