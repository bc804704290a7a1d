package app.stream.catalog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.channel.model.BluPlayConfig
import app.model.content.Content
import app.stream.feed.fetchJson
import app.util.result.Result
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject
import tv.connect.play.App
import tv.connect.play.R

/** Reads the `contents` array of a BluPlay answer. */
fun parseContents(response: JSONObject): List<Content> =
    App.getGson().fromJson(response.getJSONArray("contents").toString(), Array<Content>::class.java).toList()

/** The BluPlay config and the contents listed so far, loaded a page at a time. */
class BluPlayListViewModel : ViewModel() {
    val liveData = MutableLiveData<Result<BluPlayConfig>>()
    val items = mutableListOf<Content>()

    /** The offset of the last page asked for. */
    var page = 0
    val pageSize = 20
    var isLoading = false

    fun fetchBluPlayConfig() =
        fetchJson(App.instance!!.getString(R.string.bluplay_config_url), BluPlayConfig::class.java) { liveData.value = it }

    fun setItems(list: List<Content>) {
        items.clear()
        items.addAll(list)
    }

    /**
     * Loads the page at [page]; a load that does not [append] starts the list again from the first
     * page. [success] gets the index of the first new row.
     */
    fun loadPage(success: (Int) -> Unit, fail: (String) -> Unit, append: Boolean) {
        if (!append) page = 0
        isLoading = true
        AndroidNetworking.get(liveData.value?.value?.contentsUri?.format(page, pageSize)).build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    isLoading = false
                    val contents = try {
                        parseContents(response)
                    } catch (e: Exception) {
                        return fail(e.toString())
                    }
                    if (!append) items.clear()
                    val start = items.size
                    items.addAll(contents)
                    success(start)
                }

                override fun onError(anError: ANError) {
                    isLoading = false
                    fail(anError.message.orEmpty())
                }
            })
    }
}
