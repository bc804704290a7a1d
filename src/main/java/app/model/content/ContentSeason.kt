/*
 * Groups a season's episodes under its own id, title, CDN and image, and sits between Content and
 * ContentEpisode in the decoded tree. Equality and hashing include the episode list, so comparing
 * two seasons walks every episode.
 */
package app.model.content

import com.google.gson.annotations.SerializedName

class ContentSeason {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("CDN")
    var cdn: String? = null

    @SerializedName("Image")
    var image: String? = null

    /**
     * Null when the key is absent, and null equals only another null list; an empty list is not
     * equal to null and hashes to 1 instead of 0.
     */
    @SerializedName("Episodes")
    var episodes: MutableList<ContentEpisode>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ContentSeason) {
            return false
        }

        return id == other.id && title == other.title &&
                cdn == other.cdn && image == other.image &&
                episodes == other.episodes
    }

    override fun hashCode(): Int {
        var hash = id.hashCode()
        hash = 31 * hash + title.hashCode()
        hash = 31 * hash + cdn.hashCode()
        hash = 31 * hash + image.hashCode()
        hash = 31 * hash + episodes.hashCode()

        return hash
    }

    override fun toString(): String {
        return "BluPlayContentSeason(id=$id, title=$title, cdn=$cdn, image=$image, episodes=$episodes)"
    }

}
