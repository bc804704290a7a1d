package app.ui.callbacks

import kotlinx.android.synthetic.main.fragment_dpychannels.*
import tv.connect.play.ui.fragments.DPYChannelsFragment

/**
 * Animates trailing dots on the toolbar subtitle until the thread is interrupted.
 */
class LoadingDotsRunnable(
    private val fragment: DPYChannelsFragment,
    private val title: String
) : Runnable {
    override fun run() {
        var dot = 0
        while (true) {
            // Counts 1, 2, 3, 4, then back to 1. Count 4 maps to no dots, so the suffix cycles
            // ".", "..", "...", "" every 750 ms.
            dot = if (dot > 3) 1 else dot + 1
            try {
                val fix: String = when (dot) {
                    1 -> "."
                    2 -> ".."
                    3 -> "..."
                    else -> ""
                }
                val subtitle: String = title + " linki alınıyor" + fix

                fragment.activity.runOnUiThread {
                    // The subtitle is not touched while the activity is finishing or isAdded is false.
                    if (!fragment.activity.isFinishing && fragment.isAdded)
                        fragment.toolbar.subtitle = subtitle
                }
                // Sleep throws InterruptedException when the thread is interrupted, which ends the
                // loop.
                Thread.sleep(750)
            } catch (ex: InterruptedException) {
                break
            }
        }
    }
}
