/*
 * Square view that first draws a full ring in the progress color at reduced alpha. On top of it,
 * it draws an arc in the track color from the top, clockwise, over progress/max of the circle.
 * Attributes read once at construction set the stroke, colors, progress, max and alpha. onMeasure
 * sizes the view to its smaller side and fills the bounds that onDraw uses. Setting progress
 * triggers a redraw.
 */
package jp.co.valvilio.magazine.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import jp.co.valvilio.magazine.R
import kotlin.math.min
import ui.attrs.AttributeIdTable

class CircularProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var strokeWidth = 5.5f
    /**
     * In Android canvas angles, -90 points to 12 o'clock and positive sweeps run clockwise.
     */
    private val startAngle = -90

    /**
     * Values are not clamped. A progress at or above max sweeps the whole circle.
     */
    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }

    private var progressColor = ContextCompat.getColor(context, R.color.home_download_banner_background_circle_color)
    private var trackColor = ContextCompat.getColor(context, R.color.home_download_banner_background_color)
    private var trackStyle = 0
    private var max = 100

    private lateinit var progressPaint: Paint
    private lateinit var trackPaint: Paint
    private lateinit var bounds: RectF
    private val fullCircle = 360

    /**
     * Multiplies the progress color's alpha; the default 0.3 turns 255 into 77.
     */
    private var colorAlpha = 0.3f

    init {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        bounds = RectF()
        // The indices 0 to 6 below are positions in AttributeIdTable.circularProgressBarAttrs, so
        // they must match that array's order.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            AttributeIdTable.circularProgressBarAttrs,
            0, 0
        )

        try {
            strokeWidth = typedArray.getDimension(
                6, strokeWidth // default stroke width
            )

            // Assigning through the setter also calls invalidate.
            progress = typedArray.getFloat(
                5, progress
            )

            progressColor = typedArray.getInt(
                1, progressColor
            )

            trackColor = typedArray.getInt(
                2, trackColor
            )

            trackStyle = typedArray.getInt(
                4, trackStyle
            )

            max = typedArray.getInt(
                3, max
            )

            colorAlpha = typedArray.getFloat(
                0, colorAlpha
            )

        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            typedArray.recycle()
        }
        //Set up the paints with the required values
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Only the ring's color gets the extra alpha; the arc uses trackColor as read.
            color = withAlpha(progressColor, colorAlpha)
            style = Paint.Style.STROKE
            strokeWidth = this@CircularProgressBar.strokeWidth
        }

        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = trackColor
            style = Paint.Style.STROKE
            strokeWidth = this@CircularProgressBar.strokeWidth
        }
    }

    /**
     * Scales only the alpha channel and keeps RGB. For example, alpha 200 with 0.3 gives 60.
     */
    fun withAlpha(color: Int, alpha: Float): Int {
        val alphaNew = Math.round(Color.alpha(color) * alpha);
        val r = Color.red(color);
        val g = Color.green(color);
        val b = Color.blue(color);
        return Color.argb(alphaNew, r, g, b);
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //Draw the full circle with the progress color
        canvas.drawOval(bounds, progressPaint)

        //draw arc
        val sweepAngle = fullCircle * progress / max
        canvas.drawArc(bounds, startAngle.toFloat(), sweepAngle, false, trackPaint)
    }

    @Suppress("MagicNumber")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val min = min(width, height)
        setMeasuredDimension(min, min)
        val halfStrokeWidth = strokeWidth / 2
        // Insetting by half the stroke keeps the stroke, which is centered on the oval's edge,
        // inside the view. For example, size 100 with stroke 6 gives bounds from 3 to 97.
        bounds.set(0f + halfStrokeWidth, 0f + halfStrokeWidth, min - halfStrokeWidth, min - halfStrokeWidth)
    }
}
