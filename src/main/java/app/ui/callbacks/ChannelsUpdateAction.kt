/*
 * Hides the status area, refreshes the subtitle and reports every current channel as inserted from
 * position 0, but only while the activity is not finishing and the fragment is added.
 */
package app.ui.callbacks

import android.view.View
import kotlinx.android.synthetic.main.fragment_dpychannels.*
import tv.connect.play.ui.fragments.DPYChannelsFragment

class ChannelsUpdateAction(
    private val fragment: DPYChannelsFragment
) : () -> Unit {
    override fun invoke() {
        if (!fragment.activity.isFinishing && fragment.isAdded) {
            fragment.statusContainer?.visibility = View.GONE
            fragment.updateSubtitle()
            fragment.channelsAdapter.run {
                notifyItemRangeInserted(0, fragment.channelsViewModel.channels.size)
            }
        }
    }
}
