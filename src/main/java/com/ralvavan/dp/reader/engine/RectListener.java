/*
 * Callback that receives a changed rectangle as an Android Rect.
 */
package com.ralvavan.dp.reader.engine;

import android.graphics.Rect;

public interface RectListener {

    void onRectChanged(Rect rect);
}
