package app.ui.callbacks

import app.config.verifier.AppConfig
import tv.connect.play.ui.fragments.MainFragment

/** Shows the home screen's buttons once the checks have answered. */
class MainToggleListener(
    private val fragment: MainFragment,
    private val data: AppConfig
) : MainFragment.ResultCallback {
    override fun onResult(success: Boolean) = fragment.bindState(data, success)
}
