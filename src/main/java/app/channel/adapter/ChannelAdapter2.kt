/*
 * Shows the channels held by a ChannelListViewModel as rows of name, current programme text and
 * poster, and passes the tapped row's channel to onItemClick. The item count, row binding and
 * click lookup all read model.channels when they are called, so that list and the adapter's view
 * of it must stay in step.
 */
package app.channel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import tv.connect.play.R
import app.model.epg.Channel
import app.stream.feed.ChannelListViewModel

class ChannelAdapter2(var model: ChannelListViewModel, var onItemClick: ((Channel) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return model.channels.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = model.channels[position]
        holder.itemView.findViewById<TextView>(R.id.name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.epg).text = item.currentEpg
        // An empty poster skips Picasso and shows the same drawable that is used as the loading
        // placeholder.
        if (item.poster.isNotEmpty()) {
            Picasso.get().load(item.poster).apply {
                placeholder(R.drawable.ic_connect_play)
            }.into(holder.itemView.findViewById<ImageView>(R.id.img), null)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ic_connect_play)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChannelHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_dpy_channel, parent, false))
    }

    inner class ChannelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The row is looked up by adapterPosition at tap time, and getOrNull turns -1 or any
            // other out-of-range position into no callback instead of an exception.
            itemView.setOnClickListener { model.channels.getOrNull(adapterPosition)?.let { onItemClick?.invoke(it) } }
        }
    }


}
