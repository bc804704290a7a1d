package tv.connect.play

import app.network.CipherHelper
import app.network.pinnedClient
import com.androidnetworking.AndroidNetworking
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.FirebaseApp
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.LongSerializationPolicy
import androidx.multidex.MultiDexApplication
import com.onesignal.OneSignal
import org.conscrypt.Conscrypt
import java.security.Security
import tv.connect.play.utils.ProcessObserver

class App : MultiDexApplication() {
    
    companion object {
        @JvmField
        var instance: App? = null
        /**
         * Default lazy is synchronized, so only one CipherHelper is created across threads.
         */
        private val cipherHolder = lazy { CipherHelper() }
        private val gsonHolder = lazy {
            // Gson instance built without custom type adapters
            // With no type adapter factories, Gson uses its built-in adapters, and IDENTITY keeps
            // field names as declared.
            GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .disableHtmlEscaping()
                .setLongSerializationPolicy(LongSerializationPolicy.DEFAULT)
                .create()
        }

        @JvmField
        var publicIp: String = ""
        
        @JvmStatic
        fun getGson(): Gson = gsonHolder.value
        @JvmStatic
        fun getCipherHelper(): CipherHelper = cipherHolder.value

        /**
         * Runs once when the companion loads; position 1 makes Conscrypt the most preferred
         * security provider.
         */
        init {
            if (Conscrypt.isAvailable()) {
                Security.insertProviderAt(Conscrypt.newProvider(), 1)
            }
        }
    }

    private fun installSecurityProvider() {
        // Only runs below Lollipop; errors are logged so startup continues.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeeded(this)
            } catch (e: Exception) {
                android.util.Log.e("App", e.toString())
            }
        }
    }

    fun readFindResource(): String {
        return resources.openRawResource(R.raw.find).bufferedReader().use { it.readText() }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Reading the holder here creates the CipherHelper at startup instead of on the first
        // getCipherHelper call.
        cipherHolder.value.prepareKey()
        ProcessObserver.registerObserver()
        installSecurityProvider()
        
        AndroidNetworking.initialize(applicationContext, pinnedClient(emptyList()))
        FirebaseApp.initializeApp(this)

        val builder = OneSignal.startInit(this)
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
        builder.unsubscribeWhenNotificationsAreDisabled(true)
        builder.init()
    }
}
