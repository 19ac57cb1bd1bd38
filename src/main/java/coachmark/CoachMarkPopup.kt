/*
 * Shows a coach mark as a popup holding a punch-hole overlay that highlights a target view, plus a
 * message bubble whose arrow points at that target. Builder collects the target, click listener,
 * paddings and flags, and build() passes it to the constructor, which converts the dp values to
 * pixels. createContentView builds the holder and bubble and measures the bubble once to record
 * its widths. Each positionPopup call then works out the highlight rectangle relative to the
 * anchor, sets the punch-hole bounds and lays out the bubble and its arrow. layoutBubble relies on
 * the views and widths from createBubbleView, so the content must exist before positioning.
 */
package coachmark

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.util.UiUtil
import jp.co.valvilio.magazine.util.coachmark.CoachMarkViewHolder

/**
 * The constructor is protected, so instances come from Builder.build; init reads the builder at
 * once.
 */
class CoachMarkPopup protected constructor(private val builder: Builder) : PercentCoachMark(builder) {
    private var arrowRatio: Float = 0f
    private var targetPadding: Int = 0
    private var isTop: Boolean = false
    private var offset: Float = 0.toFloat()
    private var punchHolePadding: Int = 0
    private lateinit var targetView: View
    private lateinit var holder: CoachMarkViewHolder
    private var arrowMargin: Int = 0
    private lateinit var topArrow: View
    private lateinit var bottomArrow: View
    private lateinit var bubbleView: View
    private var bubbleWidth: Int = 0
    private var arrowWidth: Int = 0

    init {
        initViews(builder)
        initDimensions(builder)
    }

    /**
     * Measures with width at most the screen width minus paddingPx on each side and unbounded
     * height, so bubbleWidth and the measured height are known before layoutBubble runs.
     */
    private fun createBubbleView(content: View, buttonText: String): View {
        val inflater = LayoutInflater.from(context)
        bubbleView = inflater.inflate(R.layout.coach_mark_bubble, null)

        val contentWrapper = bubbleView.findViewById<LinearLayout>(R.id.coach_mark_content)
        contentWrapper.addView(content)

        // For example, a 1080 px wide screen with paddingPx 32 gives w = 1016.
        val w = context.resources.displayMetrics.widthPixels - paddingPx * 2
        bubbleView.measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.UNSPECIFIED)
        bubbleWidth = bubbleView.measuredWidth
        topArrow = bubbleView.findViewById(R.id.top_arrow)
        bottomArrow = bubbleView.findViewById(R.id.bottom_arrow)
        // arrowWidth is read after the bubble's measure pass, so it holds the measured width of
        // the bottom arrow.
        arrowWidth = bottomArrow.measuredWidth

        val btn = bubbleView.findViewById<Button>(R.id.ch_button)
        // Empty text keeps whatever label the layout gives the button.
        if (buttonText.isNotEmpty()) {
            btn.text = buttonText
        }
        // The listener is read when the button is clicked, so withButtonClickListener must be
        // called before any click, or the lateinit access throws.
        btn.setOnClickListener { view -> builder.buttonClickListener.onClick(view) }

        return bubbleView
    }

    private fun createPunchHole(isRectangular: Boolean, radius: Float): CoachMarkViewHolder {
        val inflater = LayoutInflater.from(context)
        // The cast needs the root of the punch-hole layout to be a CoachMarkViewHolder.
        val holder = inflater.inflate(R.layout.coach_mark_punchhole, null) as CoachMarkViewHolder
        holder.setShape(isRectangular, radius)
        return holder
    }

    private fun initDimensions(builder: Builder) {
        this.arrowMargin = 15 // hardcoded
        this.arrowRatio = builder.arrowRatio
        this.isTop = builder.isTop
        val tp = TypedValue.COMPLEX_UNIT_DIP
        // Converts dp to px; the default of 4 dp at density 2 gives 8 px.
        this.targetPadding = TypedValue.applyDimension(tp, builder.targetPadding.toFloat(), context.resources.displayMetrics).toInt()
    }

    private fun initViews(builder: Builder) {
        val tp = TypedValue.COMPLEX_UNIT_DIP
        // offset widens the highlight by 2 px on every side, on top of punchHolePadding.
        this.offset = 2.0f
        this.targetView = builder.targetView
        this.isTop = builder.isTop
        this.holder.setBackgroundColor(builder.backgroundColor)
        this.punchHolePadding = TypedValue.applyDimension(tp, builder.punchHolePadding.toFloat(), context.resources.displayMetrics).toInt()
    }

    private fun layoutBubble(highlightX: Int, highlightY: Int, highlightWidth: Int, highlightHeight: Int) {
        val targetLeft = highlightX
        // The target rectangle is the highlight grown by targetPadding above and below;
        // horizontally it is unchanged. With highlightY 100, height 50 and targetPadding 8,
        // targetTop is 92 and targetHeight is 66.
        val targetTop = highlightY - targetPadding
        val targetWidth = highlightWidth
        val targetHeight = highlightHeight + targetPadding * 2
        val areaWidth = mDisplayFrame.width()
        val areaHeight = mDisplayFrame.height()

        val maxWidth = UiUtil.clampValue(arrowWidth, areaWidth, bubbleWidth, targetWidth, arrowRatio)
        val height = bubbleView.getMeasuredHeight()

        // Returns the bubble's top-left corner within the display frame, given the target
        // rectangle, the bubble size, the padding and the isTop preference.
        val point = UiUtil.calculatePopupPoint(
                CoachMark.Dimensions(targetLeft, targetTop, targetWidth, targetHeight), maxWidth, height, areaWidth, areaHeight, paddingPx, isTop)

        val params = FrameLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = point.y
        params.leftMargin = point.x
        bubbleView.layoutParams = params
        val arrow: View
        // A bubble whose top lies below targetTop sits under the target, so the top arrow points
        // up at it; otherwise the bottom arrow is used. GONE removes the unused arrow from the
        // layout.
        if (point.y > targetTop) {
            arrow = topArrow
            topArrow.visibility = View.VISIBLE
            bottomArrow.visibility = View.GONE
        } else {
            arrow = bottomArrow
            bottomArrow.visibility = View.VISIBLE
            topArrow.visibility = View.GONE
        }

        // The arrow's left margin is kept between arrowMargin and maxWidth - arrowMargin -
        // arrowWidth; with maxWidth 600 and arrowWidth 40 that range is 15..545.
        val finalLeft = UiUtil.clampPosition(arrowRatio, targetWidth, arrowWidth, highlightX,
                point.x, arrowMargin, maxWidth - arrowMargin - arrowWidth)
        val margins = arrow.layoutParams as ViewGroup.MarginLayoutParams
        // The layout params are reassigned only when the margin changes.
        if (finalLeft != margins.leftMargin) {
            margins.leftMargin = finalLeft
            arrow.layoutParams = margins
        }
    }

    /**
     * The holder is the popup's root and the bubble is its child, so the highlight and the bubble
     * share one coordinate space.
     */
    override fun createContentView(content: View, mButtonText: String, isRectangular: Boolean, circleRadius: Float): View {
        holder = createPunchHole(isRectangular, circleRadius)
        holder.addView(createBubbleView(content, mButtonText))
        return holder
    }

    override fun createPopupWindow(contentView: View): PopupWindow {
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.isTouchable = true
        // With clipping disabled, the window may extend beyond the screen bounds.
        popupWindow.isClippingEnabled = false
        try {
            // Sets the private mLayoutInScreen field by reflection; if the field is missing or
            // inaccessible, only a stack trace is printed and the popup is still returned.
            val methodMLayoutInScreen = PopupWindow::class.java.getDeclaredField("mLayoutInScreen")
            methodMLayoutInScreen.isAccessible = true
            methodMLayoutInScreen.set(popupWindow, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return popupWindow
    }

    override fun positionPopup(popupDimens: CoachMark.Dimensions<Int>, anchorDimens: CoachMark.Dimensions<Int>) {
        popupWindow.update(popupDimens.x, popupDimens.y, popupDimens.width, popupDimens.height)
        val targetViewLoc = IntArray(2)
        val anchorViewLoc = IntArray(2)
        targetView.getLocationOnScreen(targetViewLoc)
        anchor.getLocationOnScreen(anchorViewLoc)
        // Highlight = target screen position minus anchor screen position, grown by
        // punchHolePadding + offset on each side. Target at (200,400) sized 100x50, anchor at
        // (0,80), padding 10 and offset 2 give x=188, y=308, w=124, h=74.
        val highlightX = (targetViewLoc[0] - punchHolePadding - offset - anchorViewLoc[0]).toInt()
        val highlightY = (targetViewLoc[1] - punchHolePadding - offset - anchorViewLoc[1]).toInt()
        val highlightWidth = (targetView.width + offset * 2 + punchHolePadding * 2).toInt()
        val highlightHeight = (targetView.height + offset * 2 + punchHolePadding * 2).toInt()
        // The punch hole and the bubble receive the same rectangle, so the arrow points at the
        // visible hole.
        setPunchHoleBounds(highlightX, highlightY, highlightWidth, highlightHeight)
        layoutBubble(highlightX, highlightY, highlightWidth, highlightHeight)
    }

    private fun setPunchHoleBounds(x: Int, y: Int, width: Int, height: Int) {
        holder.setHighlightBounds(x, y, width, height)
    }

    override fun computePopupDimens(anchorDimens: CoachMark.Dimensions<Int>): CoachMark.Dimensions<Int> {
        // The popup covers exactly the anchor's area.
        return anchorDimens
    }

    /**
     * arrowRatio, targetPadding and backgroundColor have private setters, and no method in this
     * class changes them, so they keep their defaults here.
     */
    class Builder : PercentCoachMark.PercentBuilder {
        /**
         * The constructor reads targetView in initViews, so withTargetView must be called before
         * build.
         */
        lateinit var targetView: View
        var punchHolePadding: Int = 0
            private set
        lateinit var buttonClickListener: View.OnClickListener
        var isTop: Boolean = false
            private set
        var arrowRatio: Float = 0.5f
            private set
        var targetPadding: Int = 4
            private set
        private var message: String
        var backgroundColor: Int = -1090519040
            private set

        /**
         * This constructor stores an empty button text, so createBubbleView keeps the layout's
         * label.
         */
        constructor(context: Context, anchor: View, message: String) : super(context, anchor, message) {
            this.message = message
            this.buttonText = ""
        }

        constructor(context: Context, anchor: View, message: String, buttonText: String) : super(context, anchor, message, buttonText, false) {
            this.message = message
            this.buttonText = buttonText
        }

        constructor(context: Context, anchor: View, message: String, buttonText: String, isRectangular: Boolean) : super(context, anchor, message, buttonText, isRectangular) {
            this.message = message
            this.buttonText = buttonText
        }

        constructor(context: Context, anchor: View, message: String, buttonText: String, circleRadius: Float) : super(context, anchor, message, buttonText, circleRadius) {
            this.message = message
            this.buttonText = buttonText
        }

        fun build(): CoachMark {
            // Construction runs initViews and initDimensions immediately, using the builder's
            // current values.
            return CoachMarkPopup(this)
        }

        fun withPunchHolePadding(punchHolePadding: Int): Builder {
            this.punchHolePadding = punchHolePadding
            return this
        }

        fun withTop(top: Boolean): Builder {
            isTop = top
            return this
        }

        fun withTargetView(targetView: View): Builder {
            this.targetView = targetView
            return this
        }

        fun withButtonClickListener(buttonClickListener: View.OnClickListener): Builder {
            this.buttonClickListener = buttonClickListener
            return this
        }
    }

    companion object
}
