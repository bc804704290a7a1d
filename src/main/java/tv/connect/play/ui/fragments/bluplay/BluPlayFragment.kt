/*
 * Shows the BluPlay catalogue in a RecyclerView backed by BluPlayListViewModel, with a toolbar
 * search and a status area (animation plus text) for loading, empty and error states. On view
 * creation it needs the activity-wide startup config, wires up the list, observes the list model's
 * config result and requests the config if none is cached. A config that has a value starts the
 * first page load unless items already exist. Submitted searches clear the list, switch the
 * adapter into search mode and query the config's search URI. Back and the home button restore the
 * full list or navigate up, and tapping an item logs an analytics event before opening the detail
 * screen.
 */
package tv.connect.play.ui.fragments.bluplay

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.androidnetworking.AndroidNetworking
import app.ui.adapter.vod.MovieAdapter
import app.model.content.Content
import app.channel.model.BluPlayConfig
import app.util.result.Result
import app.stream.feed.StartupViewModel
import app.stream.catalog.BluPlayListViewModel
import app.core.base.data.viewmodel.bluplay.SearchResponseListener
import kotlinx.android.synthetic.main.fragment_bluplay.*
import tv.connect.play.R
import tv.connect.play.ui.activities.MainActivity

class BluPlayFragment : Fragment(R.layout.fragment_bluplay) {
    /**
     * Set in onAttach when the host is a MainActivity, then used for the action bar, the back
     * dispatcher, toasts and analytics.
     */
    private lateinit var activity: MainActivity
    internal val listModel by viewModels<BluPlayListViewModel>()
    private val appModel by activityViewModels<StartupViewModel>()
    /**
     * Lazy, so the adapter is built on first use with this fragment's view model; item clicks go
     * to openDetail.
     */
    internal val adapter by lazy { MovieAdapter(listModel) { content -> openDetail(content) } }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is MainActivity)
            this.activity = context
    }

    /**
     * Handles three cases: a loaded config shows the list, a result with neither value nor error
     * triggers a fetch, and an error is logged and shown.
     */
    private val resultObserver = Observer<Result<BluPlayConfig>> { result ->
        when {
            result.value != null -> {
                // When items are still held by the view model, for example after returning from
                // the detail screen, the status area is hidden and nothing is reloaded.
                if(listModel.items.isEmpty()) {
                    showLoadingState()
                } else {
                    statusContainer?.visibility = View.GONE
                }
            }
            result.error == null -> listModel.fetchBluPlayConfig()
            else -> logError(result.error!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // While search results are shown (adapter.searchMode is true), back restores the full list
        // instead of leaving the screen.
        activity.onBackPressedDispatcher.addCallback(this) {
            if(adapter.searchMode) {
                adapter.searchMode = false
                showLoadingState()
            } else {
                findNavController().navigateUp()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_blu_play, menu)
        (menu.findItem(R.id.search).actionView as SearchView).run {
            queryHint = "İçerik Ara..."
            setOnQueryTextListener(queryListener)
        }
    }

    /**
     * Only the home/up arrow is handled here; returning false lets other items, such as the search
     * action, be processed normally.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = if(item.itemId == android.R.id.home) findNavController().navigateUp() else false

    override fun onDestroy() {
        activity.setSupportActionBar(null)
        // Cancels every pending AndroidNetworking request, including an outstanding search.
        AndroidNetworking.cancelAll()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val appConfig = appModel.configLive.value?.value
        // The screen depends on the startup config, so without it the fragment leaves immediately.
        if(appConfig == null) { findNavController().navigateUp(); return }

        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.setSubtitle("BluPlay")

        LinearLayoutManager(activity).also { lm ->
            blu_contents.run {
                addItemDecoration(DividerItemDecoration(activity, lm.orientation))
                layoutManager = lm
                adapter = this@BluPlayFragment.adapter
            }
        }

        listModel.liveData.observe(viewLifecycleOwner, resultObserver)
        // Fetches only when no config is cached; otherwise the observer receives the cached value
        // right away and decides whether to load.
        if(listModel.liveData.value?.value == null) listModel.fetchBluPlayConfig()
    }

    private val queryListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            return false
        }

        override fun onQueryTextSubmit(query: String): Boolean = when {
            // Only queries of three or more characters are sent: "abc" is searched, while "ab"
            // shows a toast and returns false so the SearchView keeps its default handling.
            query.length > 2 -> {
                adapter.searchMode = true
                // Empties the list before the request, so whatever the listener stores in
                // listModel starts from an empty list and the subtitle count covers only the
                // search results.
                listModel.setItems(arrayListOf())
                adapter.notifyDataSetChanged()

                statusContainer?.visibility = View.VISIBLE
                statusAnim?.setAnimation(R.raw.search)
                statusAnim?.playAnimation()
                statusText?.text = "'$query' aranıyor..."

                // Called with true when the search returned no results
                val onSuccess = { isEmpty: Boolean ->
                    if(isEmpty) {
                        statusAnim?.setImageResource(0)
                        statusText?.text = "Sonuç bulunamadı!"
                    } else {
                        statusContainer?.visibility = View.GONE
                        toolbar?.setSubtitle("'$query' için ${adapter.itemCount} sonuç bulundu")
                        adapter.notifyItemRangeInserted(0, adapter.itemCount)
                    }
                }
                val onFail = { error: String ->
                    Log.d(this@BluPlayFragment.javaClass.simpleName, error)
                    statusAnim?.setImageResource(0)
                    statusText?.text = "Arama yapılamadı!"
                }

                val config = listModel.liveData.value?.value
                // The search URI comes from the cached config, and the query is sent as the q
                // parameter. SearchResponseListener receives listModel and both callbacks to
                // handle the JSON response.
                AndroidNetworking.get(config?.searchUri)
                    .addQueryParameter("q", query)
                    .build()
                    .getAsJSONObject(SearchResponseListener(listModel, onFail, onSuccess))
                true
            }
            else -> {
                Toast.makeText(activity, "En az 3 karakter giriniz!", Toast.LENGTH_SHORT).show()
                false
            }
        }

    }

    /**
     * Resets the screen to the full catalogue: it leaves search mode, empties the list, shows the
     * download animation and asks listModel.loadPage for content. On success the status area is
     * hidden and the total appears in the subtitle; on failure the error text is shown. Runs on
     * the first loaded config and when back leaves search mode.
     */
    private fun showLoadingState() {
        adapter.searchMode = false
        listModel.setItems(arrayListOf())
        adapter.notifyDataSetChanged()

        statusContainer?.visibility = View.VISIBLE
        statusAnim?.setAnimation(R.raw.download)
        statusAnim?.playAnimation()
        statusText?.text =  "İçerikler yükleniyor..."
        toolbar?.setSubtitle("BluPlay")
        listModel.loadPage({
            adapter.searchMode = false
            statusContainer?.visibility = View.GONE
            toolbar?.setSubtitle("Toplam ${adapter.itemCount} içerik")
            adapter.notifyDataSetChanged()
        }, { error ->
            Log.d(javaClass.simpleName, error)
            statusAnim?.setImageResource(0)
            statusText?.text = "Hata oluştu: $error"
        }, false)
    }

    internal fun openDetail(content: Content) {
        val params = Bundle().apply {
            putString("type", "BluPlay")
            putString("content_name", content.title)
        }
        activity.analytics.logEvent("content_opened", params)

        val config = listModel.liveData.value?.value
        // Without a loaded config nothing is opened, although the analytics event above has
        // already been logged.
        if(config != null) {
            // contentUri and licenceUri are format strings filled with the content id.
            val url = config.contentUri?.format(content.id)
            val licence = config.licenceUri?.format(content.id)
            val stream = config.streamUri
            findNavController().navigate(R.id.go_to_bluPlayDetail, bundleOf(
                "BluPlayDetailFragment.BluPlayUrl" to url,
                "BluPlayDetailFragment.BluPlayHeader" to licence,
                "BluPlayDetailFragment.BluPlayStream" to stream
            ))
        }
    }

    internal fun logError(error: String) {
        Log.d(BluPlayFragment::class.java.simpleName, error)
        // launchWhenStarted defers the status update until the fragment is at least STARTED, so an
        // error that arrives while it is stopped is shown once it is visible again.
        lifecycleScope.launchWhenStarted {
            statusAnim?.setImageResource(0)
            statusText?.text = "Hata oluştu!"
        }
    }

}
