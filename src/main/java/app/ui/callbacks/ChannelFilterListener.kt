package app.ui.callbacks

import app.channel.model.DPYConfig
import app.utils.PinLookup
import tv.connect.play.ui.fragments.DPYChannelsFragment

class ChannelFilterListener(
    private val fragment: DPYChannelsFragment,
    private val channelData: DPYConfig,
) : PinLookup.PinCallback {
    /**
     * Expects a non-null, non-empty list. Only list[0] is used, matched as a substring of each
     * configured channel name.
     */
    override fun onSuccess(list: List<String>?) {
        // The channel list is loaded only when a configured entry contains the first result
        val success = channelData.channels.any { channel ->
            channel.name.contains(list!![0])
        }
        // UI work is posted to the main thread.
        fragment.activity.runOnUiThread {
            if (success) {
                fragment.loadChannelList()
            } else {
                fragment.showStatus()
            }
        }
    }

    /**
     * Any lookup error falls back to the status view.
     */
    override fun onError(string: String?) {
        fragment.activity.runOnUiThread {
            fragment.showStatus()
        }
    }
}
