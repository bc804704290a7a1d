/*
 * Holds one episode of a season, decoded by Gson from capitalised JSON keys, with its own media
 * and its episode and season numbers. Equality and hashing use all nine fields, so two episodes
 * match only if every field, including the nested ContentMedia, matches.
 */
package app.model.content

import com.google.gson.annotations.SerializedName

class ContentEpisode {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("CDN")
    var cdn: String? = null

    @SerializedName("ContentType")
    var contentType: String? = null

    @SerializedName("Description")
    var description: String? = null

    /**
     * Non-null with default 0, so an episode whose JSON lacks the key keeps 0 rather than null.
     */
    @SerializedName("EpisodeNumber")
    var episodeNumber: Int = 0

    @SerializedName("Image")
    var image: String? = null

    @SerializedName("Media")
    var media: ContentMedia? = null

    @SerializedName("SeasonNumber")
    var seasonNumber: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ContentEpisode) {
            return false
        }

        return  id == other.id && title == other.title &&
                cdn == other.cdn && contentType == other.contentType &&
                description == other.description && episodeNumber == other.episodeNumber &&
                image == other.image && media == other.media &&
                seasonNumber == other.seasonNumber
    }

    override fun hashCode(): Int {
        var hash = id.hashCode()
        hash = 31 * hash + title.hashCode()
        hash = 31 * hash + cdn.hashCode()
        hash = 31 * hash + contentType.hashCode()
        hash = 31 * hash + description.hashCode()
        // The numbers enter the hash as their plain values. For example, if every nullable field
        // is null, episode 3 of season 2 hashes to 3, then 93, then 2883, and finally 31*2883+2 =
        // 89375.
        hash = 31 * hash + episodeNumber
        hash = 31 * hash + image.hashCode()
        hash = 31 * hash + media.hashCode()
        hash = 31 * hash + seasonNumber

        return hash
    }

    override fun toString(): String {
        return "BluPlayContentEpisode(id=$id, title=$title, cdn=$cdn, contentType=$contentType, description=$description, episodeNumber=$episodeNumber, image=$image, media=$media, seasonNumber=$seasonNumber)"
    }

}
