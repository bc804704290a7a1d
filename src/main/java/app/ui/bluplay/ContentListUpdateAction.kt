/*
 * Hides the status container and reports every item in listModel.items as inserted from position
 * 0; for example, 12 items give notifyItemRangeInserted(0, 12).
 */
package app.ui.bluplay

import android.view.View
import kotlinx.android.synthetic.main.fragment_bluplay.*
import tv.connect.play.ui.fragments.bluplay.BluPlayFragment

class ContentListUpdateAction(
    private val fragment: BluPlayFragment
) : () -> Unit {
    override fun invoke() = fragment.run {
        statusContainer?.visibility = View.GONE
        adapter.run {
            with(listModel.items) {
                notifyItemRangeInserted(0, size)
            }
        }
    }
}
