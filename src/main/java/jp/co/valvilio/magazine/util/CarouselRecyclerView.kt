/*
 * Horizontal RecyclerView that enlarges the children near its center and tints tagged images by
 * the same factor. setCarouselAdapter sets a horizontal layout. On each adapter data change it
 * pads the list so the first child can sit centered, and it adds a scroll listener once. Every
 * scroll then posts scaleChildren, which scales each child by a Gaussian of its distance from the
 * center and sets the saturation of the matching tagged ImageViews.
 */
package jp.co.valvilio.magazine.util

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.model.GenreImageModel
import kotlin.math.exp
import kotlin.math.pow

class CarouselRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    /**
     * Tags searched for inside each child. While the list is empty, no color filter is set.
     */
    private var genreImages: List<GenreImageModel> = emptyList()
    private val peakScale = 0.3f
    /**
     * Stops a second scroll listener from being added on later data changes.
     */
    private var scaleListenerAdded = false

    private fun applyColorFilter(child: View, scale: Float) {
        val colorMatrix = ColorMatrix()
        // Scale runs from 1 far from the center to 1.3 at it, so saturation runs from 0 (grey) to
        // 0.3. For example, scale 1.15 gives 0.15.
        colorMatrix.setSaturation((scale - 1) / 1f)
        genreImages.forEach {
            val mGridRowView = child.findViewWithTag<View>(it.tag)
            if (mGridRowView is ImageView) {
                mGridRowView.colorFilter = ColorMatrixColorFilter(colorMatrix)
            }
        }
    }

    // Gaussian curve over the child's distance from the carousel's center
    private fun computeScale(viewCenter: Int, minScale: Float, peakScale: Float, spread: Double) : Float {
        // This is the offset from the carousel's center: with width 1000 and a child centered at
        // 650, it is 150.
        val childCenterX = (viewCenter - this.width / 2).toDouble()
        // With minScale 1, peak 0.3 and spread 150, a 150-pixel offset gives 1 + 0.3·e^-0.5 ≈
        // 1.18, and a centered child gets 1.3.
        val scale: Float = (minScale + peakScale * exp(-(childCenterX).pow(2) / (2.0 * spread.pow(2.0))))
                .toFloat()
        return scale
    }

    private fun scaleChildren(carousel: CarouselRecyclerView) {
        val childCount = carousel.childCount
        for (i in 0 until childCount) {
            val child = carousel.getChildAt(i)
            // Uses layout bounds, which scaleX and scaleY leave unchanged, so scaling does not
            // feed back into the distance.
            val childCenterX = (child.left + child.right) / 2
            val scaleValue =  carousel.computeScale(childCenterX, 1f, peakScale, 150.0)
            child.scaleX = scaleValue
            child.scaleY = scaleValue
            carousel.applyColorFilter(child, scaleValue)
        }
    }

    fun <T : RecyclerView.ViewHolder> setCarouselAdapter(newAdapter: RecyclerView.Adapter<T>) {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        fun centerFirstChild(carousel: CarouselRecyclerView) {
            val firstChild = carousel.getChildAt(0)
            if (firstChild != null) {
                // The same padding on both sides lets the first child scroll to the center. For
                // example, width 1000 and a child 300 wide give 350.
                val sidePadding = carousel.width / 2 - firstChild.width / 2
                carousel.setPadding(sidePadding, 0, sidePadding, 0)
                carousel.scrollToPosition(0)
                if (!carousel.scaleListenerAdded) {
                    carousel.scaleListenerAdded = true
                    carousel.addOnScrollListener(object : OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            carousel.scheduleScaleUpdate()
                        }
                    })
                }
            }
        }
        newAdapter.registerAdapterDataObserver(object : AdapterDataObserver() {
            override fun onChanged() {
                // Posted so that centering reads the children and width after layout. If no child
                // exists yet, nothing is done until the next change.
                post { centerFirstChild(this@CarouselRecyclerView)}
            }
        })
        adapter = newAdapter
    }

    private fun scheduleScaleUpdate() {
        post { scaleChildren(this@CarouselRecyclerView) }
    }

    fun setViewsToChangeColor(viewIds: List<GenreImageModel>) {
        this.genreImages = viewIds
    }
}
