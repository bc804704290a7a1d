/*
 * Groups an issuer string, an ads-check URL and text, a corrupt text and the nested Update, all
 * parsed by Gson from the verifier key of AppConfig.
 */
package app.config.verifier

import com.google.gson.annotations.SerializedName

data class Verifier (
        @JvmField
        @SerializedName("app_issuer")
        var appIssuer: String? = null,

        @JvmField
        @SerializedName("check_ads_url")
        var checkAdsUrl: String? = null,

        @JvmField
        @SerializedName("check_ads_text")
        var checkAdsText: String? = null,

        @JvmField
        @SerializedName("corrupt_text")
        var corruptText: String? = null,

        @JvmField
        @SerializedName("update")
        var updateInfo: Update? = null
    ) {
        /**
         * updateInfo prints under its JSON key update, embedding the Update's own toString.
         */
        override fun toString(): String =
                "Verifier(app_issuer=$appIssuer, check_ads_url=$checkAdsUrl, check_ads_text=$checkAdsText, " +
                        "corrupt_text=$corruptText, update=$updateInfo)"
}
