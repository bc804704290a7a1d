/*
 * Shows a load-failure state in the fragment: invoking the instance hides the status animation and
 * sets the status text to a fixed message.
 */
package app.ui.bluplay

import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import tv.connect.play.R
import tv.connect.play.ui.fragments.bluplay.BluPlayFragment

/**
 * Error handling logic for BluPlay content load failures.
 */
class BluPlayErrorCoroutine(private val fragment: BluPlayFragment) {

    operator fun invoke() {
        // With ?. chaining, a fragment without a view or a missing id turns each step into a
        // no-op.
        fragment.view?.findViewById<LottieAnimationView>(R.id.statusAnim)?.visibility = View.GONE
        fragment.view?.findViewById<TextView>(R.id.statusText)?.text = "İçerikler alınamadı!"
    }
}
