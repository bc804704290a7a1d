/*
 * Fills the view model's channel list from a channel-list answer and then calls success. A missing
 * channels array or a network error calls fail instead.
 */
package app.stream.feed

import app.model.epg.Channel
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

/** Reads `{"channels":[{"id","name","poster","epg"}]}` into the view model's channels. */
class ChannelListCallback(
    private val viewModel: ChannelListViewModel,
    private val success: () -> Unit,
    private val fail: (String) -> Unit
) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        // This returns before the clear, so the previous channels stay when the array is missing.
        val list = response.optJSONArray("channels") ?: return fail("No channels")
        viewModel.channels.clear()
        for (i in 0 until list.length()) {
            val item = list.getJSONObject(i)
            // isNull also holds for a missing key, so epg stays null unless the entry gives one.
            val epg = if (item.isNull("epg")) null else item.getString("epg")
            // id and name are required: getString throws JSONException when either is missing,
            // while a missing poster becomes an empty string.
            viewModel.channels.add(Channel(item.getString("id"), item.getString("name"), item.optString("poster"), epg))
        }
        success()
    }

    override fun onError(anError: ANError) = fail(anError.message.orEmpty())
}
