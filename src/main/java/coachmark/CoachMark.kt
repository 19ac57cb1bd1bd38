/*
 * Shows a popup anchored to a view and keeps it lined up with that view while it is on screen. A
 * Builder gathers the anchor, content and display options. The constructor reads them, asks the
 * subclass to build the content and the PopupWindow, and creates two listeners. show() reads the
 * visible display frame, runs computeAnchorDimens, computePopupDimens and positionPopup in that
 * order, shows the popup and attaches the listeners. PositionUpdater reruns the same three steps
 * before each draw, and dismiss() removes both listeners before closing the popup and firing the
 * callbacks.
 */
package coachmark

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.TextView
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.util.CrashlyticsWrapper

/**
 * createContentView and createPopupWindow are called from this base init block, so subclass
 * overrides run before the subclass's own property initializers and must not depend on them.
 */
abstract class CoachMark protected constructor(coachMarkBuilder: Builder) {
    val anchor: View = coachMarkBuilder.anchor
    val context: Context = coachMarkBuilder.context
    /**
     * Converts the builder's dp padding to pixels using the screen density and truncates the
     * result; for example, 8 dp at density 2.0 gives 16 px.
     */
    val paddingPx: Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        coachMarkBuilder.paddingDp.toFloat(),
        context.resources?.displayMetrics
    ).toInt()
    val isDismissible: Boolean = coachMarkBuilder.isDismissible
    /**
     * Set at the start of show() before any geometry hook runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mDisplayFrame: Rect
    private val buttonText: String = coachMarkBuilder.buttonText
    private val isRectangular: Boolean = coachMarkBuilder.isRectangular
    private var circleRadius: Float = 20f // default value

    /**
     * The parent view passed to showAtLocation: the builder's custom view when one is set,
     * otherwise the anchor.
     */
    val contentView: View
    private val dismissCallback: Callback2? = coachMarkBuilder.dismissCallback
    private var closeCallback: Callback2? = null
    private val showCallback: Callback2? = coachMarkBuilder.showCallback
    val popupWindow: PopupWindow

    private val preDrawListener: ViewTreeObserver.OnPreDrawListener
    private val attachStateListener: View.OnAttachStateChangeListener

    val isPopupShowing: Boolean
        get() = popupWindow.isShowing

    init {
        this.contentView = if (coachMarkBuilder.customView != null)
            coachMarkBuilder.customView!!
        else
            anchor

        circleRadius = coachMarkBuilder.circleRadius

        popupWindow = createPopupWindow(
            createContentView(
                coachMarkBuilder.content,
                buttonText,
                isRectangular,
                circleRadius
            )
        )
        popupWindow.animationStyle = coachMarkBuilder.animationStyle
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Both listeners are built once here so dismiss() can remove the exact instances that
        // show() registered.
        preDrawListener = PositionUpdater()
        attachStateListener = AttachStateListener()
    }

    protected abstract fun createContentView(
        content: View,
        buttonText: String,
        isRectangular: Boolean,
        circleRadius: Float
    ): View

    protected abstract fun createPopupWindow(contentView: View): PopupWindow

    protected abstract fun computeAnchorDimens(): Dimensions<Int>

    protected abstract fun computePopupDimens(anchorDimens: Dimensions<Int>): Dimensions<Int>

    protected abstract fun positionPopup(
        popupDimens: Dimensions<Int>,
        anchorDimens: Dimensions<Int>
    )

    /**
     * Removes both listeners before dismissing, so PositionUpdater cannot call update() or
     * dismiss() again on a closed popup. The close callback runs before the builder's dismiss
     * callback.
     */
    fun dismiss() {
        anchor.destroyDrawingCache()
        anchor.removeOnAttachStateChangeListener(attachStateListener)
        anchor.viewTreeObserver.removeOnPreDrawListener(preDrawListener)

        // Dismiss the popup
        popupWindow.dismiss()
        closeCallback?.call()
        dismissCallback?.call()
    }

    fun show() {
        try {
            // This must come first because the compute and position hooks may read mDisplayFrame.
            mDisplayFrame = readVisibleDisplayFrame(anchor)
            val anchorDimens = computeAnchorDimens()
            val popupDimens = computePopupDimens(anchorDimens)
            positionPopup(popupDimens, anchorDimens)

            // Set the popup window width.
            popupWindow.width = popupDimens.width
            // NO_GRAVITY makes x and y absolute window coordinates. Only the width is applied
            // here, while update() later applies popupDimens.height as well.
            popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, popupDimens.x, popupDimens.y)

            // Update the popup content on layout changes.
            val observer = anchor.viewTreeObserver
            // Registered after showing, so the first reposition happens on the next draw pass.
            observer.addOnPreDrawListener(preDrawListener)

            showCallback?.call()

            // Dismiss the popup when the anchor is detached.
            anchor.addOnAttachStateChangeListener(attachStateListener)
        } catch (exception: Exception) {
            // Any failure while measuring or showing is reported through CrashlyticsWrapper and
            // not rethrown, so callers of show() never see it.
            CrashlyticsWrapper.recordException(exception)
        }
    }

    /**
     * Holds a position and a size together. The coach mark uses Int pixels, while Float values
     * hold relative fractions.
     */
    class Dimensions<T : Number>(val x: T, val y: T, val width: T, val height: T)

    /** A callback to be invoked on a CoachMark event  */
    interface Callback2 {
        /**
         * Invoked when a CoachMark event occurs.
         */
        fun call()
    }

    /** The display and content Builder of a CoachMark  */
    abstract class Builder(
        val context: Context,
        val anchor: View,
        val content: View
    ) {
        var customView: View? = null
            private set
        var paddingDp: Int = 0
            private set
        var animationStyle: Int = R.style.CoachMarkAnimation
            private set
        var isDismissible: Boolean = true
            private set
        var showCallback: Callback2? = null
            private set
        var dismissCallback: Callback2? = null
            private set
        /**
         * Empty by default; only the two constructors that take button text set it.
         */
        var buttonText: String = ""
        var isRectangular: Boolean = false
            private set
        /**
         * The default radius comes from a dimension resource, already converted to pixels.
         */
        var circleRadius: Float = content.resources.getDimension(R.dimen.cm_create_circle_all)
            private set

        /**
         * Builds a TextView holding the message in the deep blue text colour. The other two
         * message constructors do the same and differ only in button text, shape and radius.
         */
        constructor(
            context: Context,
            anchor: View,
            message: String
        ) : this(
            context, anchor, TextView(
                context
            )
        ) {
            (content as TextView).setTextColor(MagazineApplication.getAppContext().resources.getColor(R.color.primary_deep_blue))
            content.setText(message)
            this.isRectangular = false
            this.circleRadius =
                content.resources.getDimension(R.dimen.cm_create_circle_all)
        }

        constructor(
            context: Context,
            anchor: View,
            message: String,
            buttonText: String,
            circleRadius: Float
        ) : this(
            context, anchor, TextView(
                context
            )
        ) {
            (content as TextView).setTextColor(MagazineApplication.getAppContext().resources.getColor(R.color.primary_deep_blue))
            content.setText(message)
            this.buttonText = buttonText
            this.isRectangular = false
            this.circleRadius = circleRadius
        }

        constructor(
            context: Context,
            anchor: View,
            message: String,
            buttonText: String,
            isRectangular: Boolean
        ) : this(
            context, anchor, TextView(
                context
            )
        ) {
            (content as TextView).setTextColor(MagazineApplication.getAppContext().resources.getColor(R.color.primary_deep_blue))
            content.setText(message)
            this.buttonText = buttonText
            this.isRectangular = isRectangular
            this.circleRadius =
                content.resources.getDimension(R.dimen.cm_create_circle_all)
        }
    }

    /** The internal PopupWindow change listener to update position and size as needed  */
    private inner class PositionUpdater : ViewTreeObserver.OnPreDrawListener {
        /**
         * If the anchor is still visible, this recomputes the geometry and moves and resizes the
         * popup. If not, it dismisses the popup regardless of isDismissible.
         */
        override fun onPreDraw(): Boolean {
            // Reposition and resize the popup based on changes to the anchor and root views.
            if (anchor.isShown) {
                val anchorDimens = computeAnchorDimens()
                val popupDimens = computePopupDimens(anchorDimens)
                positionPopup(popupDimens, anchorDimens)
                popupWindow.update(
                    popupDimens.x,
                    popupDimens.y,
                    popupDimens.width,
                    popupDimens.height
                )
            } else {
                // Dismiss the popup when the anchor is no longer shown.
                dismiss()
            }
            // Returning true lets the current draw pass continue.
            return true
        }
    }

    /** The internal listener to dismiss the popup when its anchor is detached.  */
    protected inner class AttachStateListener : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {}

        /**
         * Only dismissible coach marks close when the anchor leaves its window; otherwise the
         * popup stays open.
         */
        override fun onViewDetachedFromWindow(view: View) {
            if (isDismissible) {
                dismiss()
            }
        }
    }

    companion object {

        /**
         * Fills a new Rect with the part of the view's window that is not covered by system
         * decorations.
         */
        private fun readVisibleDisplayFrame(view: View): Rect {
            val rect = Rect()
            view.getWindowVisibleDisplayFrame(rect)
            return rect
        }
    }

}
