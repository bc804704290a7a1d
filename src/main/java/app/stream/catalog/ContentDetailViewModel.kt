package app.stream.catalog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.content.Content
import app.util.result.Result
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject
import tv.connect.play.App

/**
 * One content's detail: its address ([detailUrl]), the licence address format ([licenceFormat])
 * and the stream address format ([streamFormat]).
 */
class ContentDetailViewModel : ViewModel() {
    var detailUrl: String? = null
    var licenceFormat: String? = null
    var streamFormat: String? = null
    val liveData = MutableLiveData<Result<Content>>()
}

/** Reads a content detail answer into the model's live data. */
class ContentDetailCallback(private val model: ContentDetailViewModel) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        model.liveData.value = try {
            Result(App.getGson().fromJson(response.toString(), Content::class.java))
        } catch (e: RuntimeException) {
            Result<Content>(e.toString())
        }
    }

    override fun onError(anError: ANError) {
        model.liveData.value = Result<Content>(anError.message.orEmpty())
    }
}
