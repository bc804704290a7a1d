/*
 * When the interstitial closes, it first requests a fresh ad and then opens the player with the
 * stored channel name and stream URL, passing a null user agent as empty.
 */
package app.ui.callbacks

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import tv.connect.play.ui.fragments.DPYChannelsFragment

class InterstitialPlaybackListener(
    private val fragment: DPYChannelsFragment,
    private val channelName: String,
    private val streamUrl: String,
    private val playUa: String?
) : AdListener() {
    override fun onAdClosed() = fragment.run {
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        openPlayer(channelName, streamUrl, playUa.orEmpty())
    }
}
