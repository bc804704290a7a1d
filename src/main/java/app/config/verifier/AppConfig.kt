/*
 * Maps app-wide JSON settings into one object: a nested Verifier, home and channel message toggles
 * with their texts, an about text, a purchase URL and a group of ad unit strings. Gson fills it
 * through the annotated keys, and toString echoes those keys rather than the property names.
 */
package app.config.verifier

import com.google.gson.annotations.SerializedName

data class AppConfig(
        @JvmField
        @SerializedName("verifier")
        var verifier: Verifier? = null,

        @JvmField
        @SerializedName("is_show_home_message")
        var showHomeMessage: Boolean = false,
        @JvmField
        @SerializedName("home_message")
        var homeMessage: String? = null,
        @JvmField
        @SerializedName("vip_home_message")
        var vipHomeMessage: String? = null,

        @SerializedName("is_show_channels_message")
        var showChannelsMessage: Boolean = false,
        @SerializedName("channels_message")
        var channelsMessage: String? = null,

        @SerializedName("ads_toast_message")
        var adsToastMessage: String? = null,

        @JvmField
        @SerializedName("about")
        var about: String? = null,

        @SerializedName("buy_vip_url")
        var buyVipUrl: String? = null,

        @JvmField
        @SerializedName("banner_id")
        var bannerId: String? = null,
        @SerializedName("interstitial_1")
        var interstitial1: String? = null,
        @SerializedName("interstitial_2")
        var interstitial2: String? = null,

        @SerializedName("interstitial_2x")
        var interstitial2x: String? = null,
        @SerializedName("interstitial_3")
        var interstitial3: String? = null,
        @SerializedName("interstitial_blu")
        var interstitialBlu: String? = null,

) {
        /**
         * Labels use the JSON keys, so showHomeMessage prints as is_show_home_message, and the
         * nested Verifier is printed through its own toString.
         */
        override fun toString(): String =
                "AppConfig(verifier=$verifier, is_show_home_message=$showHomeMessage, home_message=$homeMessage, " +
                        "vip_home_message=$vipHomeMessage, is_show_channels_message=$showChannelsMessage, " +
                        "channels_message=$channelsMessage, ads_toast_message=$adsToastMessage, about=$about, " +
                        "buy_vip_url=$buyVipUrl, banner_id=$bannerId, interstitial_1=$interstitial1, " +
                        "interstitial_2=$interstitial2, interstitial_2x=$interstitial2x, " +
                        "interstitial_3=$interstitial3, interstitial_blu=$interstitialBlu)"
}
