package app.ui.bluplay

import app.data.platform.bluplay.BluPlayContent
import tv.connect.play.ui.fragments.bluplay.BluPlayFragment

class ContentClickAction(private val fragment: BluPlayFragment) : (BluPlayContent) -> Unit {
    /**
     * Forwards a content tap to the fragment.
     */
    override fun invoke(p1: BluPlayContent) = fragment.onContentClick(p1)
}
