/*
 * Holds one verifiers entry: a nullable pattern string and hash string.
 */
package app.channel.model

import com.google.gson.annotations.SerializedName

data class ReqCert(
    @SerializedName("p")
    var pattern: String? = null,

    @SerializedName("h")
    var hash: String? = null,
    )
