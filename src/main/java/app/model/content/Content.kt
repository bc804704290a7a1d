/*
 * Holds one catalogue entry decoded by Gson from capitalised JSON keys such as "Id" and
 * "MadeYear", with its playable media and, for series, seasons that in turn hold episodes. Every
 * field is nullable, so missing keys stay null. Equality and hashing cover all twelve fields and
 * descend into ContentMedia and each ContentSeason.
 */
package app.model.content

import com.google.gson.annotations.SerializedName

class Content {

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("MadeYear")
    var madeYear: Int? = null

    @SerializedName("Description")
    var description: String? = null

    @SerializedName("ImdbRating")
    var imdbRating: Double? = null

    @SerializedName("Genres")
    var genres: String? = null

    @SerializedName("CDN")
    var cdn: String? = null

    @SerializedName("Image")
    var image: String? = null

    @SerializedName("ImageLandscape")
    var imageLandscape: String? = null

    @SerializedName("ContentType")
    var contentType: String? = null

    @SerializedName("Media")
    var media: ContentMedia? = null

    /**
     * List equality compares seasons in order, element by element, through ContentSeason.equals.
     */
    @SerializedName("Seasons")
    var seasons: MutableList<ContentSeason>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Content) {
            return false
        }

        return  id == other.id && title == other.title &&
                madeYear == other.madeYear && description == other.description &&
                imdbRating == other.imdbRating && genres == other.genres &&
                cdn == other.cdn && image == other.image &&
                imageLandscape == other.imageLandscape && contentType == other.contentType &&
                media == other.media && seasons == other.seasons
    }

    override fun hashCode(): Int {
        // hashCode on a null field yields 0 through Kotlin's nullable extension, so an entry with
        // every field null hashes to 0: it starts at 0, then 31*0+0, and so on. The hash stays
        // consistent with equals because both read the same fields.
        var hash = id.hashCode()
        hash = 31 * hash + title.hashCode()
        hash = 31 * hash + madeYear.hashCode()
        hash = 31 * hash + description.hashCode()
        hash = 31 * hash + imdbRating.hashCode()
        hash = 31 * hash + genres.hashCode()
        hash = 31 * hash + cdn.hashCode()
        hash = 31 * hash + image.hashCode()
        hash = 31 * hash + imageLandscape.hashCode()
        hash = 31 * hash + contentType.hashCode()
        hash = 31 * hash + media.hashCode()
        hash = 31 * hash + seasons.hashCode()

        return hash
    }

    override fun toString(): String {
        return "BluPlayContent(id=$id, title=$title, madeYear=$madeYear, description=$description, imdbRating=$imdbRating, genres=$genres, cdn=$cdn, image=$image, imageLandscape=$imageLandscape, contentType=$contentType, media=$media, seasons=$seasons)"
    }
}
