package app.ui.callbacks

import g.c.c.b
import g.c.g.c
import app.data.platform.dpy.DPYChannel
import app.data.viewmodel.StreamLinkListener
import tv.connect.play.ui.fragments.DPYChannelsFragment

class ChannelClickAction(private val fragment: DPYChannelsFragment) : (DPYChannel) -> Unit {
    override fun invoke(p1: DPYChannel) {
        // A click is ignored while loadingThread is set, so only one stream-link request runs at a
        // time.
        if (fragment.loadingThread == null) {
            val channelName = p1.name

            fragment.loadingThread?.interrupt()
            // The dots animation keeps running until this thread is interrupted.
            fragment.loadingThread = Thread(
                LoadingDotsRunnable(
                    fragment = fragment,
                    title = channelName
                )
            ).also { it.start() }

            val viewModel = fragment.channelsViewModel
            val streamId = p1.id
            val success = StreamUrlHandler(fragment = fragment, channel = p1)
            val fail = ChannelLoadErrorAction(fragment = fragment)

            // Request the stream link of the channel with the current DPY config
            val config = viewModel.config.d()?.data
            // If the config has not loaded yet, the url, channels, tag and User-Agent are all
            // passed as null.
            val builder = b.h_2<b.h_2<*>>(config?.url)
            builder.i = g.c.a.y(config?.channels)
            builder.g_4.put("id", streamId)
            builder.b(config?.tag)
            builder.a("User-Agent", config?.userAgent)
            val request = b<b<*>>(builder)
            val listener = StreamLinkListener(viewModel, fail, streamId, success)
            request.g_4 = g.c.c.h_2.JSON_OBJECT
            request.C = listener
            c.c().a(request)
        }
    }
}
