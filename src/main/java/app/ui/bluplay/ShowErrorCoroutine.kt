/*
 * Puts the detail fragment's status area into an error state: it hides the status animation and
 * sets a fixed message, skipping any null view.
 */
package app.ui.bluplay

import android.view.View
import kotlinx.android.synthetic.main.fragment_bluplay_detail.*
import kotlinx.coroutines.CoroutineScope
import tv.connect.play.ui.fragments.bluplay.BluPlayDetailFragment

class ShowErrorCoroutine(
    val fragment: BluPlayDetailFragment
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.statusAnim?.visibility = View.GONE
        fragment.statusText?.text = "İçerik bilgisi alınamadı!"
    }
}
