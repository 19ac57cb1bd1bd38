/*
 * Shows a list of GenreImageModel items as carousel rows. setGenreImageModels stores the list and
 * redraws every row. onCreateViewHolder inflates carousel_recycler_view into a
 * GenreImageViewHolder. onBindViewHolder has that holder show the item and sets a click that
 * passes the position and item to itemClick.
 */
package app.home.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.GenreImageModel

class GenreImageAdapter(private val itemClick: (index: Int, genre: GenreImageModel) -> Unit) :
    RecyclerView.Adapter<GenreImageViewHolder>() {
    /**
     * Must be set through setGenreImageModels before the RecyclerView asks for the count, because
     * reading an unset lateinit throws.
     */
    private lateinit var genreImageModel: ArrayList<GenreImageModel>

    public override fun getItemCount(): Int {
        return genreImageModel.size
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreImageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.carousel_recycler_view, parent, false)
        return GenreImageViewHolder(view)
    }

    public override fun onBindViewHolder(holder: GenreImageViewHolder, position: Int) {
        val genre = genreImageModel[position]
        holder.bind(genre)
        // The item is looked up again when clicked, so the current list is used.
        holder.itemView.setOnClickListener { _: View -> itemClick(position, genreImageModel[position]) }
    }

    /**
     * Keeps the caller's list object itself, not a copy, and then redraws every row.
     */
    fun setGenreImageModels(newItems: ArrayList<GenreImageModel>) {
        genreImageModel = newItems
        notifyDataSetChanged()
    }
}
