/*
 * Turns the JSON answer of a stream-link request into one of two calls: success with the url, or
 * fail with a message.
 */
package app.data.viewmodel

import app.stream.feed.ChannelListViewModel
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

/** Reads the stream link of channel [streamId] from `{"url": ...}`. */
class StreamLinkListener(
    private val viewModel: ChannelListViewModel,
    private val fail: (String) -> Unit,
    private val streamId: String,
    private val success: (String) -> Unit
) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        // optString gives an empty string for a missing key, so a missing url and an empty url
        // both end in fail.
        val url = response.optString("url")
        if (url.isEmpty()) fail("No link for $streamId") else success(url)
    }

    override fun onError(anError: ANError) = fail(anError.message.orEmpty())
}
