/*
 * Shows one GenreImageModel in a carousel row: the item's tag goes on the carouselImage view, then
 * ImageLoader loads the item's file into that same view.
 */
package app.home.ui

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.model.GenreImageModel
import jp.co.valvilio.magazine.util.ImageLoader
import ui.attrs.ViewIds

class GenreImageViewHolder(private val view: View) :
    RecyclerView.ViewHolder(view) {
    fun bind(item: GenreImageModel) {
        view.findViewById<ImageView>(ViewIds.carouselImage).tag = item.tag
        ImageLoader.loadFileImage(item.file, view.findViewById<ImageView>(ViewIds.carouselImage))
    }
}
