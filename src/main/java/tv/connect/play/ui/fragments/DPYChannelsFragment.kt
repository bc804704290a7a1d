/*
 * Shows a list of channels fetched from a remote config and opens a chosen one in the player.
 * onViewCreated reads the app config from the activity-wide StartupViewModel, then wires the
 * toolbar and RecyclerView and observes the fragment's ChannelListViewModel. When that model
 * yields a DPY config and no channels are loaded yet, a certificate check starts with a filter
 * listener. fetchChannels issues a pinned GET whose callback receives the view model.
 * loadingThread is interrupted when a player opens, a link fails or the fragment pauses.
 */
package tv.connect.play.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import app.channel.adapter.ChannelAdapter2
import app.channel.model.DPYConfig
import app.config.verifier.AppConfig
import app.util.result.Result
import app.stream.feed.ChannelListCallback
import app.stream.feed.ChannelListViewModel
import app.stream.feed.StartupViewModel
import app.ui.callbacks.ChannelClickAction
import app.ui.callbacks.ChannelFilterListener
import app.ui.callbacks.ChannelsUpdateAction
import app.ui.callbacks.ReloadChannelsAction
import app.network.CertPinChecker
import app.network.pinnedClient

import tv.connect.play.R
import tv.connect.play.ui.activities.MainActivity
import tv.connect.play.ui.activities.PlayerActivity

class DPYChannelsFragment : Fragment(R.layout.fragment_dpychannels) {

    /**
     * Assigned in onAttach only when the host is MainActivity; with any other host it stays unset
     * and later use throws.
     */
    internal lateinit var activity: MainActivity
    internal lateinit var appConfig: AppConfig
    /**
     * Interrupted and cleared when a player opens or a link fails; onPause interrupts it but keeps
     * the reference.
     */
    internal var loadingThread: Thread? = null
    internal lateinit var mInterstitialAd: InterstitialAd
    /**
     * Set in onViewCreated from whether channelInfoLive reports success; when true no interstitial
     * is created, so mInterstitialAd stays uninitialized and reading it throws.
     */
    internal var isVip = false

    /**
     * Scoped to the activity, so its config is shared with the activity and its other fragments.
     */
    private val appModel: StartupViewModel by activityViewModels()

    /**
     * Scoped to this fragment rather than its view, so loaded channels and config outlive a view
     * being destroyed and recreated.
     */
    internal val channelsViewModel: ChannelListViewModel by viewModels()
    /**
     * Built on first access, which is the adapter assignment in onViewCreated; it holds the
     * fragment through ChannelClickAction.
     */
    internal val channelsAdapter by lazy { ChannelAdapter2(this.channelsViewModel, ChannelClickAction(this)) }

    // Reacts to the DPY config: verifies it and loads the channels, or reports the failure.
    private val channelsObserver = Observer<Result<DPYConfig>> { result ->
        val data = result.value
        // A config with channels already loaded only hides the status area; with no config and no
        // error the list is requested again.
        if (data != null) {
            if (channelsViewModel.channels.isEmpty()) {
                CertPinChecker(data.verifierHost, ChannelFilterListener(this, data)).start()
            } else view?.findViewById<LinearLayout>(R.id.statusContainer)?.visibility = View.GONE
        } else if (result.error != null) this.showStatusError(false) else channelsViewModel.fetchChannelList()
    }

    // Requests the channel list from the address given by the current config.
    internal fun fetchChannels() {
        val viewModel = channelsViewModel
        val success = ChannelsUpdateAction(this)
        val fail = ReloadChannelsAction(this)
        // The config is the view model's current value; if it is null, nulls are passed for the
        // URL, certificates and headers.
        val config = viewModel.liveData.value?.value
        val builder = ANRequest.GetRequestBuilder<Nothing>(config?.channelsUrl)
        builder.setOkHttpClient(pinnedClient(config?.certs))
        builder.addHeaders(config?.auth)
        builder.addHeaders("User-Agent", config?.userAgent)
        val request = builder.build()
        // The response goes to ChannelListCallback, which is given the view model and both actions
        // built above.
        request.getAsJSONObject(ChannelListCallback(viewModel, success, fail))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) activity = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the toolbar's home button is delivered to onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    internal fun updateSubtitle() {
        // For example 42 loaded channels give the subtitle "42 Kanal"; requireView throws if
        // called after the view is gone.
        requireView().findViewById<Toolbar>(R.id.toolbar).subtitle = "${channelsViewModel.channels.size} Kanal"
    }

    @SuppressLint("SetTextI18n")
    internal fun showStatusError(linkFailed: Boolean) {
        // Skips all UI work once the activity is finishing or the fragment is no longer added.
        if (!activity.isFinishing && isAdded) {
            // A failed link load stops the loading thread and shows a toast. Any other failure swaps the
            // animation for the error text.
            if (linkFailed) {
                loadingThread?.interrupt()
                loadingThread = null
                updateSubtitle()
                Toast.makeText(activity, "Kanal linki alınamadı!", Toast.LENGTH_SHORT)
                    .show()
            } else {
                view?.findViewById<LottieAnimationView>(R.id.statusAnim)?.visibility =
                    View.GONE
                view?.findViewById<TextView>(R.id.statusText)?.text = "Kanal listesi alınamadı!"
            }
        }
    }

    fun openPlayer(name: String, stream: String, userAgent: String) {
        loadingThread?.interrupt()
        loadingThread = null
        updateSubtitle()
        val bundle = Bundle().apply {
            putString("channel_name", name)
            putString("type", "DPYChannels")
        }
        // Logs channel_opened with the channel name and the type DPYChannels.
        activity.analytics.logEvent("channel_opened", bundle)
        // PlayerActivity receives the stream address, user agent and name as extras keyed stream,
        // playUa and name.
        activity.startActivity(Intent(activity, PlayerActivity::class.java).apply {
            putExtra("stream", stream)
            putExtra("playUa", userAgent)
            putExtra("name", name)
        })
    }

    override fun onPause() {
        // Detaches this fragment's toolbar from the activity.
        this.activity.setSupportActionBar(null)
        this.loadingThread?.interrupt()
        // Cancels every pending AndroidNetworking request, including the channel list request from
        // fetchChannels.
        AndroidNetworking.cancelAll()
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up navigation pops this screen; returning false for other items leaves them to other
            // handlers.
            android.R.id.home -> findNavController().navigateUp()
            else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without an app config the screen cannot be set up, so the else branch navigates back
        // instead.
        val data = appModel.configLive.value?.value
        if (data != null) {
            appConfig = data
            isVip = appModel.channelInfoLive.value?.success == true
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            this.activity.setSupportActionBar(toolbar)
            this.activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            val layoutManager = LinearLayoutManager(activity)
            val itemDivider = DividerItemDecoration(activity, layoutManager.orientation)
            val channelsRv = view.findViewById<RecyclerView>(R.id.dpy_channels)
            channelsRv.addItemDecoration(itemDivider)
            channelsRv.layoutManager = layoutManager
            channelsRv.adapter = channelsAdapter
            // The interstitial's ad unit comes from appConfig.interstitial2x, and the ad starts
            // loading at once.
            if (!isVip) {
                mInterstitialAd = InterstitialAd(activity).also {
                    it.setAdUnitId(appConfig.interstitial2x)
                    it.loadAd(
                        AdRequest.Builder().build()
                    )
                }
            }
            // Tied to the view lifecycle so the observer stops with the view; a recreated view
            // gets the current value delivered again.
            channelsViewModel.liveData.observe(viewLifecycleOwner, channelsObserver)
            // Fetches only when no config is cached, so a recreated view reuses the earlier
            // result.
            if (channelsViewModel.liveData.value?.value == null) {
                channelsViewModel.fetchChannelList()
            }
        } else findNavController().navigateUp()
    }
}
