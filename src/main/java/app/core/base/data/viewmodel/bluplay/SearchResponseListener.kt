/*
 * Handles a search request's JSON answer. On success it parses the contents array, replaces the
 * model's items with the result and tells onSuccess whether the list is empty. A parse error or a
 * network error goes to onFail as text.
 */
package app.core.base.data.viewmodel.bluplay

import app.stream.catalog.BluPlayListViewModel
import app.stream.catalog.parseContents
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject

/** Puts the search results into the model's items; [onSuccess] is told whether there were none. */
class SearchResponseListener(
    private val model: BluPlayListViewModel,
    private val onFail: (String) -> Unit,
    private val onSuccess: (Boolean) -> Unit
) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        val contents = try {
            parseContents(response)
        } catch (e: Exception) {
            // Returning here leaves the model's items as they were.
            return onFail(e.toString())
        }
        model.setItems(contents)
        onSuccess(contents.isEmpty())
    }

    override fun onError(anError: ANError) = onFail(anError.message.orEmpty())
}
