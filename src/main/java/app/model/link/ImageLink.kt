/*
 * An image link whose id and image come from the keys "id" and "img".
 */
package app.model.link

import com.google.gson.annotations.SerializedName

class ImageLink protected constructor() : BaseLink("") {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("img")
    var image: String? = null

}
