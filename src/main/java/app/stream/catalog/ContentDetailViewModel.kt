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
 * One content's detail: its address ([contentKey]), the licence address format ([contentType])
 * and the stream address format ([contentName]).
 */
class ContentDetailViewModel : ViewModel() {
    var contentKey: String? = null
    var contentType: String? = null
    var contentName: String? = null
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
