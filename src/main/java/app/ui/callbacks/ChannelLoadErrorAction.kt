package app.ui.callbacks

import tv.connect.play.ui.fragments.DPYChannelsFragment

class ChannelLoadErrorAction(private val fragment: DPYChannelsFragment) : (String) -> Unit {
    /**
     * The message is ignored; showError is called with true.
     */
    override fun invoke(it: String) = fragment.showStatusError(true)
}
