package app.ui.callbacks

import android.widget.Toast
import kotlin.random.Random
import app.model.epg.Channel
import tv.connect.play.ui.fragments.DPYChannelsFragment

class StreamUrlHandler(
    private val fragment: DPYChannelsFragment,
    private val channel: Channel
) : (String) -> Unit {
    override fun invoke(streamUrl: String) = fragment.run {
        // Nothing happens once the activity is finishing or isAdded is false.
        if (!activity.isFinishing && isAdded) {
            val channelName = channel.name
            val playUa = channelsViewModel.liveData.value?.value?.playUa

            if (isVip) {
                openPlayer(channelName, streamUrl, playUa.orEmpty())
            } else {
                // When mInterstitialAd.isLoaded() is false the player opens at once; otherwise it opens
                // from the interstitial listener.
                if (mInterstitialAd.isLoaded()) {
                    // The listener is set before show() so that its callback is already in place when
                    // the ad calls back.
                    mInterstitialAd.setAdListener(
                        InterstitialPlaybackListener(
                            fragment = fragment,
                            channelName = channelName,
                            streamUrl = streamUrl,
                            playUa = playUa
                        )
                    )
                    Random.run {
                        // The ad notice toast is shown only when nextBoolean() is true.
                        if (nextBoolean())
                            Toast.makeText(activity, appConfig.adsToastMessage, Toast.LENGTH_LONG).show()
                    }
                    mInterstitialAd.show()
                } else openPlayer(channelName, streamUrl, playUa.orEmpty())
            }
        }
    }
}
