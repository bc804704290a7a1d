/*
 * Ignores the message and calls the fragment's showStatusError with false.
 */
package app.ui.callbacks

import tv.connect.play.ui.fragments.DPYChannelsFragment

class ReloadChannelsAction(private val fragment: DPYChannelsFragment) : (String) -> Unit {
    override fun invoke(message: String) {
        fragment.showStatusError(false)
    }
}
