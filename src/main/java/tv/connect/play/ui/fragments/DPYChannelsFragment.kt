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

import g.d.b.c.a.e
import g.d.b.c.a.l

import app.channel.adapter.ChannelAdapter2
import app.channel.model.DPYConfig
import app.config.verifier.AppConfig
import app.util.result.Result
import app.stream.feed.ChannelListCallback
import app.stream.feed.ChannelListViewModel
import app.stream.feed.StartupViewModel
import app.ui.callbacks.ChannelClickAction
import app.ui.callbacks.ChannelFilterListener
import app.play.core.ui.callbacks.ChannelsFailedAction
import app.play.core.ui.callbacks.ChannelsLoadedAction
import app.network.CertPinChecker

import tv.connect.play.R
import tv.connect.play.ui.activities.MainActivity
import tv.connect.play.ui.activities.PlayerActivity

class DPYChannelsFragment : Fragment(R.layout.fragment_dpychannels) {

    internal lateinit var activity: MainActivity
    private lateinit var appConfig: AppConfig
    internal var loadingThread: Thread? = null
    private lateinit var mInterstitialAd: l
    private var isVip = false

    private val appModel: StartupViewModel by activityViewModels()

    internal val channelsViewModel: ChannelListViewModel by viewModels()
    private val channelsAdapter by lazy { ChannelAdapter2(this.channelsViewModel, ChannelClickAction(this)) }

    // Reacts to the DPY config: verifies it and loads the channels, or reports the failure.
    private val channelsObserver = Observer<Result<DPYConfig>> { result ->
        val data = result.value
        // With neither a config nor an error, the config fetch is started again.
        if (data != null) {
            // Verify and load only when no channels are held yet. Otherwise the list kept by the
            // view model is reused and the status area is just hidden.
            if (channelsViewModel.channels.isEmpty()) {
                CertPinChecker(data.verifierHash, ChannelFilterListener(this, data)).start()
            } else view?.findViewById<LinearLayout>(R.id.statusContainer)?.visibility = View.GONE
        } else if (result.error != null) this.showStatusError(false) else channelsViewModel.fetchChannelList()
    }

    // Requests the channel list from the address given by the current config.
    internal fun fetchChannels() {
        val viewModel = channelsViewModel
        val success = ChannelsLoadedAction(this)
        val fail = ChannelsFailedAction(this)
        // The config can still be null here, so every field read from it may be null.
        val config = viewModel.liveData.value?.value
        val builder = g.c.c.b.h<Nothing>(config?.url)
        builder.i = g.c.a.y(config?.clientOptions)
        builder.b(config?.headers)
        builder.a("User-Agent", config?.userAgent)
        val request = g.c.c.b<Nothing>(builder)
        request.g = g.c.c.h.JSON_OBJECT
        request.C = ChannelListCallback(viewModel, success, fail)
        g.c.g.c.c().a(request)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // activity is set only for a MainActivity host. Any other host leaves it uninitialized, so
        // the first read throws.
        if (context is MainActivity) activity = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    private fun updateSubtitle() {
        // For example, 42 channels gives "42 Kanal".
        requireView().findViewById<Toolbar>(R.id.toolbar).subtitle = "${channelsViewModel.channels.size} Kanal"
    }

    @SuppressLint("SetTextI18n")
    internal fun showStatusError(timeout: Boolean) {
        // Callbacks can arrive after the host starts finishing or this fragment is detached. In
        // that case nothing is shown.
        if (!activity.isFinishing && isAdded) {
            // A timeout stops the loading thread and shows a toast. Any other failure swaps the
            // animation for the error text.
            if (timeout) {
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
        // Stop any pending load before leaving, so it can't act on this screen later.
        loadingThread?.interrupt()
        loadingThread = null
        updateSubtitle()
        val bundle = Bundle().apply {
            putString("channel_name", name)
            putString("type", "DPYChannels")
        }
        activity.firebaseAnalytics.a("channel_opened", bundle)
        activity.startActivity(Intent(activity, PlayerActivity::class.java).apply {
            putExtra("stream", stream)
            putExtra("playUa", userAgent)
            putExtra("name", name)
        })
    }

    override fun onPause() {
        // Detach the toolbar from the activity, since this fragment's view may go away.
        // onViewCreated sets it again.
        this.activity.setSupportActionBar(null)
        this.loadingThread?.interrupt()
        g.c.a.x()
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> findNavController().g()
            else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val data = appModel.appConfigResponse.value?.value
        // Without an app config, no list or ad is set up.
        if (data != null) {
            appConfig = data
            isVip = appModel.isVIP.value?.success == true
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            this.activity.setSupportActionBar(toolbar)
            this.activity.supportActionBar?.m(true)
            val layoutManager = LinearLayoutManager(activity)
            val itemDivider = DividerItemDecoration(activity, layoutManager.orientation)
            val channelsRv = view.findViewById<RecyclerView>(R.id.dpy_channels)
            channelsRv.addItemDecoration(itemDivider)
            channelsRv.layoutManager = layoutManager
            channelsRv.adapter = channelsAdapter
            // mInterstitialAd is only initialized for non-VIP users.
            if (!isVip) {
                mInterstitialAd = l(activity).also {
                    it.d(appConfig.interstitial2x)
                    it.b(
                        e.a().a()
                    )
                }
            }
            // Tied to the view lifecycle, so a recreated view doesn't get duplicate observers.
            channelsViewModel.liveData.observe(viewLifecycleOwner, channelsObserver)
            // Fetch only when the view model holds no config yet, so one that survives is reused.
            if (channelsViewModel.liveData.value?.value == null) {
                channelsViewModel.fetchChannelList()
            }
        } else findNavController().g()
    }
}
