/*
 * Callbacks for long-press and tap gestures, each given the triggering MotionEvent.
 */
package com.ralvavan.dp.reader.sdk;

import android.view.MotionEvent;

public interface GestureListener {

    void onLongPress(MotionEvent e);

    void onSingleTapUp(MotionEvent e);

    void onSingleTapConfirmed(MotionEvent e);
}
