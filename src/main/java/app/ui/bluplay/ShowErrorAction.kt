/*
 * Passes each error message, unchanged, to the fragment's logError.
 */
package app.ui.bluplay

import tv.connect.play.ui.fragments.bluplay.BluPlayFragment

class ShowErrorAction(private val fragment: BluPlayFragment) : (String) -> Unit {
    override fun invoke(message: String) = fragment.logError(message)
}
