package tv.connect.play

import app.network.AppService
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.LongSerializationPolicy
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.Excluder
import f.s.f_2
import g.e.h2
import org.conscrypt.Conscrypt
import java.security.Security
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import tv.connect.play.utils.ProcessObserver

class App : f_2() {
    
    companion object {
        var instance: App? = null
        /**
         * Default lazy is synchronized, so only one AppService is created across threads.
         */
        private val serviceHolder = lazy { AppService() }
        private val gsonHolder = lazy {
            // Gson instance built without custom type adapters
            val factories = ArrayList<TypeAdapterFactory>()
            val hierarchyFactories = ArrayList<TypeAdapterFactory>()
            val allFactories = ArrayList<TypeAdapterFactory>(hierarchyFactories.size + factories.size + 3)
            allFactories.addAll(factories)
            Collections.reverse(allFactories)
            val reversedHierarchyFactories = ArrayList<TypeAdapterFactory>(hierarchyFactories)
            Collections.reverse(reversedHierarchyFactories)
            allFactories.addAll(reversedHierarchyFactories)
            // With no type adapter factories, Gson uses its built-in adapters, and IDENTITY keeps
            // field names as declared.
            Gson(
                Excluder.DEFAULT, FieldNamingPolicy.IDENTITY, HashMap(),
                false, false, false, false, false, false, false,
                LongSerializationPolicy.DEFAULT, null, 2, 2,
                factories, hierarchyFactories, allFactories
            )
        }

        var findText: String = ""
        
        fun getGson(): Gson = gsonHolder.value
        fun getService(): AppService = serviceHolder.value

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
                g.d.b.c.j.a.a(this)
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
        // Reading the holder here creates the AppService at startup instead of on the first
        // getService call.
        serviceHolder.value.prepareKey()
        ProcessObserver.NONE.registerObserver()
        installSecurityProvider()
        
        g.c.a.C(applicationContext, g.c.a.y(j.h.a.a()))
        g.c.a.B(this)

        val builder = h2.J(this)
        builder.a(h2.s.Notification)
        builder.c(true)
        builder.b()
    }
}
