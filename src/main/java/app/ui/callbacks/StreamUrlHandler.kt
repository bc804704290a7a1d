package app.ui.callbacks

import android.widget.Toast
import j.m.c
import app.data.platform.dpy.DPYChannel
import tv.connect.play.ui.fragments.DPYChannelsFragment

class StreamUrlHandler(
    private val fragment: DPYChannelsFragment,
    private val channel: DPYChannel
) : (String) -> Unit {
    override fun invoke(streamUrl: String) = fragment.run {
        // Nothing happens once the activity is finishing or C() is false.
        if (!activity.isFinishing && C()) {
            val channelName = channel.name
            val accessToken = channelData.config.d()?.data?.accessToken

            if (adsDisabled) {
                openPlayer(channelName, streamUrl, accessToken)
            } else {
                // When mInterstitialAd.a() is false the player opens at once; otherwise it opens
                // from the interstitial listener.
                if (mInterstitialAd.a()) {
                    // The listener is set before f() so that its callback is already in place when
                    // the ad calls back.
                    mInterstitialAd.c(
                        InterstitialPlaybackListener(
                            fragment = fragment,
                            channelName = channelName,
                            streamUrl = streamUrl,
                            accessToken = accessToken
                        )
                    )
                    c.b_3.run {
                        // The ad notice toast is shown only when c.b_3.a() is true.
                        if (a())
                            Toast.makeText(activity, appConfig.adNotice, Toast.LENGTH_LONG).show()
                    }
                    mInterstitialAd.f()
                } else openPlayer(channelName, streamUrl, accessToken)
            }
        }
    }
}
