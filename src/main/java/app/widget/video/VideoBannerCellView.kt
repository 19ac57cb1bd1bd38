/*
 * Binds a ToggleWidget to a video cell. A widget whose layout is the blank link target becomes a
 * VideoCellViewModel and is bound as a video media item under the widget's id, while a null widget
 * or any other layout hides the view.
 */
package app.widget.video

import android.content.Context
import android.view.GestureDetector
import android.view.View
import com.ralvavan.stitch.domain.model.info.ItemContent
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel
import com.ralvavan.stitch.presentation.view.cellview.CellViewBase
import app.content.LinkTarget
import app.widget.chain.ToggleWidget

abstract class VideoBannerCellView protected constructor() :
    CellViewBase<VideoCellViewModel>(null),
    GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {

    /**
     * This field is assigned before the layout check, so it holds the last widget passed to bind
     * even when the cell ends up hidden or the widget is null.
     */
    private var widgetInterface: ToggleWidget? = null

    fun getViewContext(): Context = context

    fun bind(widgetVideoBannerInterface: ToggleWidget?) {
        widgetInterface = widgetVideoBannerInterface

        // A blank-target link is bound as a video cell item; any other widget hides the cell.
        widgetVideoBannerInterface?.takeIf { LinkTarget._blank == it.layout }?.run {
            val cellViewModel = VideoCellViewModel(
                    ItemContent.LinkType.video,
                    null,
                    label,
                    tags, isLocked,
                    isReadOnly,
                    isRequired,
                    isPinned
            )
            bindCellViewItem(CellViewItem(
                id, cellViewModel, ItemContent.MediaType.video, null
            ))
        } ?: run {
            // GONE also removes the cell's space from its parent's layout.
            visibility = View.GONE
        }
    }

    companion object
}
