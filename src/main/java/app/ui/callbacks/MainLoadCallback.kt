package app.ui.callbacks

import android.widget.Toast
import app.config.verifier.AppConfig
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import tv.connect.play.ui.fragments.MainFragment

/** The ads check: an answer from the check address unlocks the buttons, a failure tells why. */
class MainLoadCallback(
    private val fragment: MainFragment,
    private val listener: MainFragment.ResultCallback,
    private val data: AppConfig
) : StringRequestListener {

    override fun onResponse(response: String) {
        fragment.viewModel.macReady = true
        listener.onResult(true)
    }

    override fun onError(anError: ANError) {
        Toast.makeText(fragment.mainActivity, data.verifier?.checkAdsText, Toast.LENGTH_LONG).show()
        listener.onResult(false)
    }
}
