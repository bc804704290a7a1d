/*
 * Maps a JSON object into nullable fields through Gson: an auth map, channel, stream and ticket
 * endpoints, a user agent, a content type, a ticket body and a play user agent. It also holds a
 * verifierh string and a verifiers array parsed into ReqCert entries, and adds no behaviour beyond
 * toString.
 */
package app.channel.model

import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * The auth field is declared as a concrete HashMap of string pairs, so Gson builds that type from
 * the JSON object; like every other field it defaults to null when its key is absent.
 */
data class DPYConfig (
        @SerializedName("auth")
        var auth: HashMap<String, String>? = null,

        @SerializedName("channels_url")
        var channelsUrl: String? = null,

        @SerializedName("stream_url")
        var streamUrl: String? = null,

        @SerializedName("ticket_url")
        var ticketUrl: String? = null,

        @SerializedName("user_agent")
        var userAgent: String? = null,
        
        @SerializedName("content_type")
        var contentType: String? = null,

        @SerializedName("ticket_body")
        var ticketBody: String? = null,

        @SerializedName("play_ua")
        var playUa: String? = null,

        @SerializedName("verifierh")
        var verifierHost: String? = null,

        @SerializedName("verifiers")
        var certs: List<ReqCert>? = null

) {
        /**
         * Labels follow the JSON keys, so verifierHost prints as verifierh. The auth map and each
         * ReqCert in certs are printed in full.
         */
        override fun toString(): String =
                "DPYConfig(auth=$auth, channels_url=$channelsUrl, stream_url=$streamUrl, ticket_url=$ticketUrl, " +
                        "user_agent=$userAgent, content_type=$contentType, ticket_body=$ticketBody, " +
                        "play_ua=$playUa, verifierh=$verifierHost, certs=$certs)"
}
