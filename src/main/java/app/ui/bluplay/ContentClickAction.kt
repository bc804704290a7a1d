/*
 * Forwards each clicked Content to the fragment's openDetail, which decides what the detail shows.
 */
package app.ui.bluplay

import app.model.content.Content
import tv.connect.play.ui.fragments.bluplay.BluPlayFragment

class ContentClickAction(private val fragment: BluPlayFragment) : (Content) -> Unit {
    override fun invoke(content: Content) = fragment.openDetail(content)
}
