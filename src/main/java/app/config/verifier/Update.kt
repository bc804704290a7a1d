/*
 * Holds app update details parsed by Gson from the update key inside Verifier: a version code,
 * title, text and URL, plus a separate VIP URL and VIP text.
 */
package app.config.verifier

import com.google.gson.annotations.SerializedName

/**
 * appVersionCode is a non-null Int defaulting to 0, so a missing app_version_code key reads as
 * version 0 rather than null.
 */
data class Update (
        @JvmField
        @SerializedName("app_version_code")
        var appVersionCode: Int = 0,

        @JvmField
        @SerializedName("update_title")
        var updateTitle: String? = null,

        @JvmField
        @SerializedName("update_text")
        var updateText: String? = null,

        @JvmField
        @SerializedName("update_url")
        var updateUrl: String? = null,

        @SerializedName("update_vip_url")
        var updateVipUrl: String? = null,

        @SerializedName("update_vip_text")
        var updateVipText: String? = null
) {
        override fun toString(): String =
                "Update(app_version_code=$appVersionCode, update_title=$updateTitle, update_text=$updateText, " +
                        "update_url=$updateUrl, update_vip_url=$updateVipUrl, update_vip_text=$updateVipText)"
}
