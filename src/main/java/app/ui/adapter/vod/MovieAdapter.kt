/*
 * Lists the content of a BluPlayListViewModel with title, year, an optional IMDB rating, genre and
 * a poster that is fetched once the image view is measured. Binding the row third from the end
 * advances the model's page offset and asks it to load more, and the loaded rows are then
 * announced as inserted. searchMode turns that paging off.
 */
package app.ui.adapter.vod

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.connect.play.R
import app.model.content.Content
import app.stream.catalog.BluPlayListViewModel
import app.stream.catalog.PageRetryAction

class MovieAdapter(var model: BluPlayListViewModel, var onItemClick: ((Content) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return model.items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MovieHolder
        val item = model.items[position]
        holder.itemView.findViewById<TextView>(R.id.name).text = item.title
        holder.itemView.findViewById<TextView>(R.id.year).text = "Yıl: " + item.madeYear

        // A null rating becomes 0.0, and toInt truncates, so any rating below 1, such as 0.6,
        // hides the label, while 7.5 shows as IMDB: 7.5.
        val imdbRating = item.imdbRating ?: 0.0
        if (imdbRating.toInt() == 0) {
            holder.itemView.findViewById<TextView>(R.id.imdb).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.imdb).apply {
                visibility = View.VISIBLE
                text = "IMDB: $imdbRating"
            }
        }

        holder.itemView.findViewById<TextView>(R.id.genre).text = "Tür: " + item.genres
        // The poster URL needs the view's measured size, so loading waits for the next pre-draw
        // pass.
        holder.itemView.findViewById<ImageView>(R.id.img).viewTreeObserver.addOnPreDrawListener(PosterPreDrawListener(holder, item))

        // Request the next page when the list is close to its end
        if (position == itemCount - 3) {
            // This fires only when the row third from the end is bound (for example, position 17
            // of 20), and only outside search mode and while the model is not already loading.
            if (!searchMode) {
                if (!model.isLoading) {
                    // page grows by pageSize items each time, for example from 20 to 40 with a
                    // pageSize of 20.
                    model.page += model.pageSize
                    // The callback gets the first new index and notifies every row from there to
                    // the current itemCount, so start 20 with 40 items inserts 20 rows.
                    model.loadPage(PageRetryAction(model, { start: Int -> notifyItemRangeInserted(start, itemCount - start) }), {}, true)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MovieHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_blu_play_content, parent, false))
    }

    inner class MovieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { model.items.getOrNull(adapterPosition)?.let { onItemClick?.invoke(it) } }
        }
    }

    /**
     * When true, binding near the end of the list never triggers a page load.
     */
    var searchMode = false


}
