package jp.co.valvilio.magazine.util

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle

/**
 * Draws a rank number in the given colour, thickened by a stroke of the given width.
 */
class RankTextSpan(private val color: Int, private val strokeWidth: Float) : CharacterStyle() {

    override fun updateDrawState(tp: TextPaint) {
        tp.color = color
        tp.style = Paint.Style.FILL_AND_STROKE
        tp.strokeWidth = strokeWidth
    }
}
