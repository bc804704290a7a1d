package app.stream.feed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config.verifier.AppConfig
import app.util.result.Result
import app.util.result.Status
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import java.net.NetworkInterface
import tv.connect.play.App
import tv.connect.play.R

/**
 * GETs [url] from the network and reads its JSON body into [type] with the app's Gson; [done]
 * gets the value, or the error text when the request or the parse fails.
 */
internal fun <T> fetchJson(url: String?, type: Class<T>, done: (Result<T>) -> Unit) =
    AndroidNetworking.get(url).getResponseOnlyFromNetwork().build().getAsString(object : StringRequestListener {
        override fun onResponse(response: String) = done(
            try {
                Result(App.getGson().fromJson(response, type))
            } catch (e: RuntimeException) {
                Result<T>(e.toString())
            }
        )

        override fun onError(anError: ANError) = done(Result<T>(anError.message ?: "HTTP ${anError.errorCode}"))
    })

/**
 * The app-wide state the activity shares with its fragments: the app config, the membership
 * status (success = VIP, message = expiry text), the device id and the push user id.
 */
class StartupViewModel : ViewModel() {

    /** Starts with neither value nor error, so the home screen asks for the first fetch. */
    val configLive = MutableLiveData(Result<AppConfig?>(null))
    val channelInfoLive = MutableLiveData<Status>()
    val macAddressLive = MutableLiveData(deviceId())
    val userId = MutableLiveData<String>()

    @JvmField
    var macReady = false

    /** Nothing here grants VIP: a loaded config comes with an unpaid membership. */
    fun fetchConfig() = fetchJson(App.instance!!.getString(R.string.config_url), AppConfig::class.java) { result ->
        if (result.value != null) channelInfoLive.value = Status(false, null)
        configLive.value = result
    }

    /** The hardware address of the first non-loopback network interface, as AA:BB:.. */
    private fun deviceId(): String = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        .firstOrNull { !it.isLoopback && it.hardwareAddress != null }
        ?.hardwareAddress?.joinToString(":") { "%02X".format(it) } ?: ""
}
