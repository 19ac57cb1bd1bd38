/*
 * This CoordinatorLayout's touch handling can be switched off. While scrollable is false, both
 * handlers return false before reaching the superclass, so the layout neither intercepts nor
 * consumes any touch event.
 */
package jp.co.valvilio.magazine.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.coordinatorlayout.widget.CoordinatorLayout

class LockableNestedScrollView(context: Context, attrs: AttributeSet?) : CoordinatorLayout(context, attrs) {

    var scrollable: Boolean = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onTouchEvent(ev)
    }
}
