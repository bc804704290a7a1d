/*
 * Shows one content item's detail screen and starts its playback. onViewCreated takes the app
 * config and the VIP flag from the activity-scoped StartupViewModel, and the detail URL and both
 * format strings from the view model or the arguments. It then sets up the toolbar, loads an
 * interstitial for non-VIP users and sends a tagged request whose JSON goes to
 * ContentDetailCallback. contentObserver then updates the UI, leaves the screen or shows an error.
 * Playback goes through showAdThenPlay into startPlayer, and onDestroyView cancels the request by
 * the same tag.
 */
package tv.connect.play.ui.fragments.bluplay

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.config.verifier.AppConfig
import app.model.content.Content
import app.model.content.ContentEpisode
import app.util.result.Result
import app.stream.feed.StartupViewModel
import app.stream.catalog.ContentDetailCallback
import app.stream.catalog.ContentDetailViewModel
import app.ui.bluplay.ShowErrorCoroutine
import app.ui.bluplay.UpdateUiCoroutine
import com.androidnetworking.AndroidNetworking
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import kotlin.random.Random
import tv.connect.play.R
import tv.connect.play.ui.activities.MainActivity
import tv.connect.play.ui.activities.PlayerActivity

class BluPlayDetailFragment : Fragment(R.layout.fragment_bluplay_detail) {

    /**
     * Set in onViewCreated from channelInfoLive's success flag, with a missing value counting as
     * false; when true no interstitial is ever created.
     */
    private var isVip = false
    /**
     * Assigned only when the host is MainActivity; with any other host, each later use throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    private val detailViewModel: ContentDetailViewModel by viewModels()
    private val appModel: StartupViewModel by activityViewModels()

    /**
     * Initialized only for non-VIP users, so showAdThenPlay reads it only after checking isVip.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var appConfig: AppConfig
    /** The action bar that onViewCreated made of this screen's toolbar. */
    private var actionBar: ActionBar? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is MainActivity) {
            activity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onOptionsItemSelected receives the toolbar's home button.
        setHasOptionsMenu(true)
    }

    /**
     * The player starts at once for VIP users or when no ad is loaded. Otherwise it starts only
     * when the ad closes, and the next ad is requested at that moment.
     */
    fun showAdThenPlay(name:String, stream:String, id:String) {
        if(isVip) {
            startPlayer(name, stream, id)
        } else {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(object : AdListener() {
                    override fun onAdClosed() {
                        mInterstitialAd.loadAd(AdRequest.Builder().build())
                        startPlayer(name, stream, id)
                    }
                })

                // Shows the configured toast on about half of the shown ads.
                if (Random.nextBoolean()) {
                    Toast.makeText(activity, appConfig.adsToastMessage, Toast.LENGTH_LONG).show()
                }
                mInterstitialAd.show()
            } else {
                startPlayer(name, stream, id)
            }
        }
    }

    fun playStream(name: String, stream: String, id: String) {
        showAdThenPlay(name, stream, id)
    }

    fun playFromDetail(episode: ContentEpisode) {
        // A null title, source or id becomes an empty string rather than failing.
        showAdThenPlay(episode.title.orEmpty(), episode.media?.source.orEmpty(), episode.media?.id.orEmpty())
    }

    private fun startPlayer(name: String, stream: String, id: String) {
        try {
            val streamActivity = Intent(activity, PlayerActivity::class.java)

            // HLS sources are played as given; any other source is replaced by the streamFormat
            // template formatted with id, e.g. "a/%s" and id "7" give "a/7".
            var streamUrl = stream
            if(Util.inferContentType(Uri.parse(stream)) != C.TYPE_HLS){
                streamUrl = String.format(detailViewModel.streamFormat!!, id)
            }

            streamActivity.putExtra("stream", streamUrl)
            streamActivity.putExtra("name", name)

            // Unlike the stream, the licence URL is always built from the template, for HLS too;
            // "l/%s" and id "7" give "l/7".
            val licenseUrl = String.format(detailViewModel.licenceFormat!!, id)
            streamActivity.putExtra("licenceUrl", licenseUrl)

            streamActivity.putExtra("isLive", false)
            activity.startActivity(streamActivity)
        } catch (e: Exception) {
            Toast.makeText(activity, "İçerik oynatılamadı!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A value updates the UI once the fragment is at least STARTED. No value and no error sends
     * the user to main, and an error goes to handleLoadError.
     */
    private val contentObserver = Observer<Result<Content>> { result ->
        if (result.value != null) {
            val statusContainer = view?.findViewById<LinearLayout>(R.id.statusContainer)
            statusContainer?.visibility = View.GONE

            val updateUi = UpdateUiCoroutine(this, result.value)
            lifecycleScope.launchWhenStarted { updateUi(this) }
        } else {
            val message = result.error
            if(message == null) {
                findNavController().navigate(R.id.go_to_main, null)
            } else {
                handleLoadError(this, message)
            }
        }
    }

    /**
     * The tag must match the one set in onViewCreated so the pending detail request is cancelled.
     * The action bar is released only while it is this screen's: on back, the list has already set
     * its own.
     */
    override fun onDestroyView() {
        if (activity.supportActionBar === actionBar) activity.setSupportActionBar(null)

        AndroidNetworking.forceCancel("BluPlayDetailViewModal.ContentDetail")

        super.onDestroyView()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Only the home button is handled here; false lets other handlers take the other items.
        return if (id == android.R.id.home) {
            findNavController().navigateUp()
        } else {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val configLive = appModel.configLive
        // Without config, appConfig would stay uninitialized, so the screen is left before
        // anything reads it.
        if(configLive.value?.value == null) { findNavController().navigate(R.id.go_to_main, null); return }
        else appConfig = configLive.value?.value as AppConfig

        isVip = appModel.channelInfoLive.value?.success ?: false

        // The elvis keeps values the view model already holds when the view is recreated; the
        // arguments only fill gaps.
        detailViewModel.detailUrl = detailViewModel.detailUrl ?: arguments?.getString("BluPlayDetailFragment.BluPlayUrl")
        detailViewModel.licenceFormat = detailViewModel.licenceFormat ?: arguments?.getString("BluPlayDetailFragment.BluPlayHeader")
        detailViewModel.streamFormat = detailViewModel.streamFormat ?: arguments?.getString("BluPlayDetailFragment.BluPlayStream")

        // If any of the three values is missing, the request and the player cannot be built, so
        // the screen is closed.
        if(detailViewModel.licenceFormat == null || detailViewModel.detailUrl == null || detailViewModel.streamFormat == null){
            findNavController().navigateUp()
            return
        }

        activity.setSupportActionBar(view.findViewById(R.id.toolbar))
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Kept so onDestroyView can tell whether the current action bar is still this screen's.
        actionBar = activity.supportActionBar

        if(!isVip) {
            mInterstitialAd = InterstitialAd(activity)
            mInterstitialAd.setAdUnitId(appConfig.interstitialBlu)
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }

        // Bound to viewLifecycleOwner, so the observer is removed with the view and is added again
        // for each new view.
        detailViewModel.liveData.observe(viewLifecycleOwner, contentObserver)

        AndroidNetworking.get(detailViewModel.detailUrl!!)
            .setTag("BluPlayDetailViewModal.ContentDetail")
            .build()
            .getAsJSONObject(ContentDetailCallback(detailViewModel))
    }

    companion object {
        /**
         * Logs the error under the class's simple name, then runs ShowErrorCoroutine once the
         * fragment is at least STARTED.
         */
        fun handleLoadError(fragment: BluPlayDetailFragment, error: String) {
            Log.d(BluPlayDetailFragment::class.java.simpleName, error)
            fragment.lifecycleScope.launchWhenStarted(
                block = { ShowErrorCoroutine(
                fragment
            )(this) })
        }
    }
}
