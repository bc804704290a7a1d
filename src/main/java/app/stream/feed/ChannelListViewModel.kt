/*
 * Holds the DPY config, which is published through liveData once fetchChannelList's request
 * answers, and the channel list that callbacks fill.
 */
package app.stream.feed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.channel.model.DPYConfig
import app.model.epg.Channel
import app.util.result.Result
import tv.connect.play.App
import tv.connect.play.R

/** The DPY config and the channels read with it. */
class ChannelListViewModel : ViewModel() {
    val liveData = MutableLiveData<Result<DPYConfig>>()
    val channels = mutableListOf<Channel>()

    /**
     * Either the parsed config or the error text is set on liveData.
     */
    fun fetchChannelList() =
        fetchJson(App.instance!!.getString(R.string.dpy_config_url), DPYConfig::class.java) { liveData.value = it }
}
