package app.ui.callbacks

import app.channel.model.DPYConfig
import app.network.CertPinChecker
import tv.connect.play.ui.fragments.DPYChannelsFragment

class ChannelFilterListener(
    private val fragment: DPYChannelsFragment,
    private val config: DPYConfig,
) : CertPinChecker.PinCallback {
    /**
     * Expects a non-null, non-empty list. Only list[0] is used, matched as a substring of each
     * configured certificate hash.
     */
    override fun onSuccess(list: List<String>?) {
        // The channel list is loaded only when a configured entry contains the first result
        val success = config.certs.orEmpty().any { cert ->
            cert.hash.orEmpty().contains(list!![0])
        }
        // UI work is posted to the main thread.
        fragment.activity.runOnUiThread {
            if (success) {
                fragment.fetchChannels()
            } else {
                fragment.showStatusError(false)
            }
        }
    }

    /**
     * Any lookup error falls back to the status view.
     */
    override fun onError(string: String?) {
        fragment.activity.runOnUiThread {
            fragment.showStatusError(false)
        }
    }
}
