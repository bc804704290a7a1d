package app.ui.callbacks

import tv.connect.play.ui.fragments.DPYChannelsFragment

class ChannelLoadErrorAction(private val fragment: DPYChannelsFragment) : (String) -> Unit {
    /**
     * The message is ignored; showStatusError is called with true.
     */
    override fun invoke(message: String) = fragment.showStatusError(true)
}
