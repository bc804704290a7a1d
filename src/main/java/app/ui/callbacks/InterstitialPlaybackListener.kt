package app.ui.callbacks

import g.d.b.c.a.c
import g.d.b.c.a.e_2
import tv.connect.play.ui.fragments.DPYChannelsFragment

class InterstitialPlaybackListener(
    private val fragment: DPYChannelsFragment,
    private val channelName: String,
    private val streamUrl: String,
    private val accessToken: String?
) : c() {
    override fun a() = fragment.run {
        mInterstitialAd.b(e_2.a().a())
        openPlayer(channelName, streamUrl, accessToken)
    }
}
