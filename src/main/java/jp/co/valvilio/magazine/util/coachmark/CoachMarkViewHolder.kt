/*
 * A FrameLayout overlay that cuts a see-through hole over one highlighted region. setShape chooses
 * a rectangle or a circle and sets the circle radius. setHighlightBounds stores the target bounds
 * and asks for a redraw only when they change. onDraw then clears that shape with the DST_OUT
 * paint before the children are drawn.
 */
package jp.co.valvilio.magazine.util.coachmark

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class CoachMarkViewHolder(context: Context?, attrs: AttributeSet?) : FrameLayout(context!!, attrs) {

    private val paint = Paint()
    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    private var highlightRect: Rect? = null
    /**
     * Used only when rectangular is false, and it does not depend on the size of the highlight
     * rectangle.
     */
    private var circleRadius = 20f
    private var rectangular = false

    init {
        paint.isAntiAlias = true
        // DST_OUT clears whatever shape is drawn, cutting a hole in the overlay
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    fun setShape(rectangle: Boolean, radius: Float) {
        this.rectangular = rectangle
        this.circleRadius = radius
    }

    /**
     * Returns true only when the bounds differ from the stored ones; e.g. (10, 20, 30, 40) gives
     * Rect(10, 20, 40, 60), and repeating that call compares equal through Rect.equals, so it
     * returns false and skips the redraw.
     */
    fun setHighlightBounds(left: Int, top: Int, width: Int, height: Int): Boolean {
        Rect(left, top, left + width, top + height).let {
            if (!(highlightRect != null && highlightRect == it)) {
                highlightRect = it
                // postInvalidate queues onDraw from any thread, not only the UI thread.
                postInvalidate()
                return true
            }
        }
        return false
    }

    override fun onDraw(canvas: Canvas) {
        if (rectangular) {
            canvas.drawRect(
                highlightRect!!.left.toFloat(),
                highlightRect!!.top.toFloat(),
                highlightRect!!.right.toFloat(),
                highlightRect!!.bottom.toFloat(),
                paint
            )
        } else {
            // The circle is centred on the rectangle's centre; for Rect(10, 20, 40, 60) that is
            // (25, 40).
            canvas.drawCircle(
                highlightRect!!.centerX()
                    .toFloat(),
                highlightRect!!.centerY()
                    .toFloat(),
                circleRadius,
                paint
            )
        }

        // The hole is cut first, so children drawn by super are not erased by it.
        super.onDraw(canvas)
    }
}
