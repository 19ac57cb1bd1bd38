package coachmark

import android.content.Context
import android.view.View

/** A relative CoachMark that uses percents to indicate the anchor position and size  */
abstract class PercentCoachMark protected constructor(builder: PercentBuilder) : CoachMark(builder) {
    private val percentDimens: Dimensions<Float>

    /** The Builder of the PercentCoachMark  */
    abstract class PercentBuilder : Builder {

        val percentDimens: Dimensions<Float>

        constructor(context: Context, anchor: View, message: String) : super(
            context,
            anchor,
            message
        ) {
            // These default fractions cover the whole anchor: a 0 offset on both axes and full
            // width and height.
            this.percentDimens = Dimensions(0.0f, 0.0f, 1.0f, 1.0f)
        }

        /**
         * To be used with circular shape
         */
        constructor(
            context: Context,
            anchor: View,
            message: String,
            buttonText: String,
            circularRadius: Float
        ) : super(context, anchor, message, buttonText, circularRadius) {
            this.percentDimens = Dimensions(0.0f, 0.0f, 1.0f, 1.0f)
        }

        /**
         * To be used with a rectangular or circular shape
         */
        constructor(
            context: Context,
            anchor: View,
            message: String,
            buttonText: String,
            isRectangular: Boolean
        ) : super(context, anchor, message, buttonText, isRectangular) {
            this.percentDimens = Dimensions(0.0f, 0.0f, 1.0f, 1.0f)
        }
    }

    init {
        this.percentDimens = builder.percentDimens
    }

    override fun computeAnchorDimens(): Dimensions<Int> {
        val anchorScreenLoc = IntArray(2)
        val contentScreenLoc = IntArray(2)
        anchor.getLocationOnScreen(anchorScreenLoc)

        // Offset by the root view's position when the content view is not the root.
        val root = contentView.rootView
        // getLocationOnScreen gives absolute coordinates, and subtracting the root's top puts y in
        // the root's frame, e.g. anchor at 300 with root at 75 gives 225.
        if (root !== contentView) {
            root.getLocationOnScreen(contentScreenLoc)
            val yOffset = contentScreenLoc[1]
            anchorScreenLoc[1] -= yOffset
        }

        // Sizes scale the measured size, e.g. width 0.5 on a 200px anchor gives 100px, truncated
        // toward zero.
        val width = (anchor.measuredWidth * percentDimens.width).toInt()
        val height = (anchor.measuredHeight * percentDimens.height).toInt()

        // Offsets are fractions of the anchor size, e.g. x 0.25 on a 200px anchor at x 40 gives
        // 90.
        val x = (anchorScreenLoc[0] + percentDimens.x * anchor.measuredWidth).toInt()
        val y = (anchorScreenLoc[1] + percentDimens.y * anchor.measuredHeight).toInt()
        return Dimensions(x, y, width, height)
    }
}
