/*
 * Lists a fixed episode list given at construction, binding each row's title and description and
 * passing the tapped episode to onItemClick if one is set.
 */
package app.ui.adapter.vod

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.connect.play.R
import app.model.content.ContentEpisode

class EpisodeAdapter(
    val episodes: List<ContentEpisode>,
    var onItemClick: ((ContentEpisode) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return episodes.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = episodes[position]
        holder.itemView.findViewById<TextView>(R.id.title).text = item.title
        holder.itemView.findViewById<TextView>(R.id.description).text = item.description
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EpisodeHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_blu_play_episode, parent, false))
    }

    inner class EpisodeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // A position outside the list, such as -1 when the holder has no position, makes
            // getOrNull return null, so no callback is made.
            itemView.setOnClickListener { episodes.getOrNull(adapterPosition)?.let { onItemClick?.invoke(it) } }
        }
    }


}
