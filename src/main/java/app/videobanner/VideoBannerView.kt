/*
 * Contract for a video banner cell: it exposes its cell item, takes a toggle widget and a video
 * state listener, and controls visibility, pausing and playing.
 */
package app.videobanner

import app.widget.chain.ToggleWidget
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.video.VideoStateListener

interface VideoBannerView {

    fun getCellViewItem(): CellViewItem<VideoCellViewModel>?

    fun setWidgetVideoBannerInterface(widgetVideoBannerInterface: ToggleWidget)

    fun setViewVisible(isVisible: Boolean)

    fun pause2()

    fun play()

    fun setVideoStateListener(listener: VideoStateListener)

}
