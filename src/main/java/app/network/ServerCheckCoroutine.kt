/*
 * Reads the URL held in currentPackage; any failure, a malformed URL included, shows
 * previousPackage in a long Toast and finishes the listener activity.
 */
package app.network

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL
import tv.connect.play.ui.activities.MainActivity
import tv.connect.play.utils.ProcessObserver

suspend fun ProcessObserver.checkServers() {
    try {
        val urlStream = URL(currentPackage).readText(charset = Charsets.UTF_8)

    } catch (e: Exception) {
        // Toast and finish need the main thread; nothing happens when listener is null.
        withContext(Dispatchers.Main) {
            listener?.let {
                val current = previousPackage
                val activity = it as MainActivity
                Toast.makeText(activity.applicationContext, current, Toast.LENGTH_LONG).show()
                activity.finish()
            }
        }
    }
}
