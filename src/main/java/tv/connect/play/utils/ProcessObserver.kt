/*
 * Logs process-wide start and stop events from ProcessLifecycleOwner once registerObserver has
 * run. On each start it launches checkServers on the IO dispatcher, but only when currentPackage
 * is non-empty and inBackground is false.
 */
package tv.connect.play.utils

import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import app.network.checkServers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ProcessObserver : LifecycleObserver {
    var currentPackage: String = ""
    var previousPackage: String = ""
    @JvmField
    var inBackground: Boolean = false

    @JvmStatic
    fun registerObserver() {
        // If the process is already started, adding the observer replays ON_START at once, so the
        // server check can run on registration.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        Log.d(ProcessObserver::class.java.simpleName, "onMoveToBackground")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        Log.d(ProcessObserver::class.java.simpleName, "onMoveToForeground")

        // Both flags are read fresh at every start, so callers must set them beforehand.
        if (currentPackage.isNotEmpty() && !inBackground) {
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO,
                block = { checkServers() }
            )
        }
    }

    @JvmField
    var listener: Listener? = null

    interface Listener
}
