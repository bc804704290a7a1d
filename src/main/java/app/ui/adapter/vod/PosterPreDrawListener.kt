/*
 * Loads a Content poster sized to the measured dimensions of a MovieHolder's image view. It runs
 * once per registration because it unregisters itself on its first pre-draw.
 */
package app.ui.adapter.vod

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.squareup.picasso.Picasso
import tv.connect.play.R
import app.model.content.Content

class PosterPreDrawListener(val holder: MovieAdapter.MovieHolder, val item: Content) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        holder.itemView.findViewById<ImageView>(R.id.img).viewTreeObserver.removeOnPreDrawListener(this)
        val height = holder.itemView.findViewById<ImageView>(R.id.img).measuredHeight
        val width = holder.itemView.findViewById<ImageView>(R.id.img).measuredWidth
        // Poster URL sized to the measured image view
        val url = String.format("%s/75/%sx%s/%s", item.cdn, width, height, item.image)
        Picasso.get().load(url).apply {
            placeholder(R.drawable.ic_connect_play)
        }.into(holder.itemView.findViewById<ImageView>(R.id.img), null)

        // Returning true lets the current frame draw.
        return true
    }
}
