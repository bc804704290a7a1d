package app.ui.callbacks

import com.androidnetworking.common.ANRequest
import app.model.epg.Channel
import app.network.pinnedClient
import app.data.viewmodel.StreamLinkListener
import tv.connect.play.ui.fragments.DPYChannelsFragment

class ChannelClickAction(private val fragment: DPYChannelsFragment) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        // A click is ignored while loadingThread is set, so only one stream-link request runs at a
        // time.
        if (fragment.loadingThread == null) {
            val channelName = channel.name

            // The dots animation keeps running until this thread is interrupted.
            fragment.loadingThread = Thread(
                LoadingDotsRunnable(
                    fragment = fragment,
                    title = channelName
                )
            ).also { it.start() }

            val viewModel = fragment.channelsViewModel
            val streamId = channel.id
            val success = StreamUrlHandler(fragment = fragment, channel = channel)
            val fail = ChannelLoadErrorAction(fragment = fragment)

            // Request the stream link of the channel with the current DPY config
            val config = viewModel.liveData.value?.value
            // If the config has not loaded yet, the url, certs, auth headers and User-Agent are all
            // passed as null.
            val builder = ANRequest.GetRequestBuilder<ANRequest.GetRequestBuilder<*>>(config?.streamUrl)
            builder.setOkHttpClient(pinnedClient(config?.certs))
            builder.addQueryParameter("id", streamId)
            builder.addHeaders(config?.auth)
            builder.addHeaders("User-Agent", config?.userAgent)
            val request = builder.build()
            val listener = StreamLinkListener(viewModel, fail, streamId, success)
            request.getAsJSONObject(listener)
        }
    }
}
