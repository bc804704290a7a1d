/*
 * A server link that parses its expiry string to a Long at construction, so "3600" gives 3600 and
 * non-digits throw.
 */
package app.model.link

import com.google.gson.annotations.SerializedName

class ServerLink(name: String, @SerializedName("url") val url: String, @SerializedName("ip") val ip: String, expire: String)  :  BaseLink(name) {

    @SerializedName("expire")
    val expireTime: Long = expire.toLong()

}
