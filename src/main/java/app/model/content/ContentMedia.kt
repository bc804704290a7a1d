/*
 * Describes a single playable media item with its type, poster, source and URL, nested inside
 * Content and ContentEpisode and decoded by Gson from capitalised JSON keys. Two items are equal
 * only when all six fields are equal.
 */
package app.model.content

import com.google.gson.annotations.SerializedName

class ContentMedia {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("ContentType")
    var contentType: String? = null

    @SerializedName("Poster")
    var poster: String? = null

    @SerializedName("Source")
    var source: String? = null

    @SerializedName("Url")
    var url: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ContentMedia) {
            return false
        }

        return id == other.id && title == other.title &&
                contentType == other.contentType && poster == other.poster &&
                source == other.source && url == other.url
    }

    /**
     * Folds each field in with multiplier 31, with null counting as 0, so field order matters:
     * swapping the title and poster values can change the hash.
     */
    override fun hashCode(): Int {
        var hash = id.hashCode()
        hash = 31 * hash + title.hashCode()
        hash = 31 * hash + contentType.hashCode()
        hash = 31 * hash + poster.hashCode()
        hash = 31 * hash + source.hashCode()
        hash = 31 * hash + url.hashCode()

        return hash
    }

    override fun toString(): String {
        return "BluPlayContentMedia(id=$id, title=$title, contentType=$contentType, poster=$poster, source=$source, url=$url)"
    }
}
