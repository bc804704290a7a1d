/*
 * Holds a set of endpoint strings, a list of search parameters and a play user agent, read from
 * JSON by Gson through the annotated keys. Each field is nullable and defaults to null, so a key
 * missing from the JSON leaves that field null; the only logic is the toString below.
 */
package app.channel.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a mutable var with a default, so the class can be built empty and filled
 * afterwards; data-class equals, hashCode and copy cover all seven properties.
 */
data class BluPlayConfig (
        @SerializedName("contents_uri")
        var contentsUri: String? = null,

        @SerializedName("content_uri")
        var contentUri: String? = null,

        @SerializedName("search_uri")
        var searchUri: String? = null,

        @SerializedName("search_params")
        var searchParams: List<String>? = null,

        @SerializedName("key_header")
        var licenceUri: String? = null,

        @SerializedName("stream_uri")
        var streamUri: String? = null,

        @SerializedName("play_ua")
        var playUa: String? = null
) {
        /**
         * Labels use the JSON key names, except licenceUri, which is printed as auth_url though it is
         * read from key_header.
         */
        override fun toString(): String =
                "BluPlayConfig(contents_uri=$contentsUri, content_uri=$contentUri, search_uri=$searchUri, " +
                        "search_params=$searchParams, auth_url=$licenceUri, stream_uri=$streamUri, play_ua=$playUa)"
}
