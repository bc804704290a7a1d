/*
 * Fills the detail fragment's views from one Content: the toolbar title and year, the description,
 * a primary media row, and a season spinner that drives the episode list. Safe calls skip any view
 * that is null. The nested listeners keep the UpdateUiCoroutine as owner so they can reach its
 * fragment, and they forward clicks to playStream or playFromDetail.
 */
package app.ui.bluplay

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.adapter.vod.EpisodeAdapter
import app.model.content.Content
import app.model.content.ContentEpisode
import app.model.content.ContentMedia
import app.model.content.ContentSeason
import kotlinx.android.synthetic.main.fragment_bluplay_detail.*
import kotlinx.coroutines.CoroutineScope
import tv.connect.play.ui.fragments.bluplay.BluPlayDetailFragment

class UpdateUiCoroutine(
    val fragment: BluPlayDetailFragment,
    val detail: Content
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        with(fragment) {
            toolbar?.title = detail.title
            toolbar?.subtitle = detail.madeYear.toString()
            description?.text = detail.description

            val video = detail.media
            // A null media hides the row and sets no click listener.
            if (video != null) {
                primary_media?.visibility = View.VISIBLE
                primary_media_title?.text = video.title

                primary_media?.setOnClickListener(PrimaryMediaClickListener(video, this@UpdateUiCoroutine))
            } else {
                primary_media?.visibility = View.GONE
            }

            // When seasons is null, both the season container and the episode list are hidden.
            val seasons = detail.seasons
            if (seasons != null) {
                seasons_container?.visibility = View.VISIBLE
                rv_episodes?.visibility = View.VISIBLE

                // Spinner rows follow the order of seasons, so a spinner position is also an index
                // into seasons, and SeasonSelectedListener relies on this when it reads
                // list[position].
                val spinnerAdapter = ArrayAdapter(
                    activity,
                    android.R.layout.simple_list_item_1,
                    seasons.map { season -> season.title }
                )

                season_spinner?.adapter = spinnerAdapter
                season_spinner?.onItemSelectedListener = SeasonSelectedListener(seasons, this@UpdateUiCoroutine)
            } else {
                seasons_container?.visibility = View.GONE
                rv_episodes?.visibility = View.GONE
            }
        }
    }

    class SeasonSelectedListener(
        private val list: List<ContentSeason>,
        private val owner: UpdateUiCoroutine
    ) : AdapterView.OnItemSelectedListener {

        override fun onNothingSelected(parent: AdapterView<*>?) {}

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // If the selected season's episodes are null, the RecyclerView is left untouched and
            // keeps whatever adapter it already had.
            list[position].episodes?.let { episodes ->
                val episodeAdapter = EpisodeAdapter(episodes, EpisodeClickAction(owner.fragment))
                // Each selection builds a new layout manager and a new EpisodeAdapter, and episode
                // clicks are routed to playFromDetail through EpisodeClickAction.
                val manager = LinearLayoutManager(owner.fragment.rv_episodes?.context)
                owner.fragment.rv_episodes?.run {
                    layoutManager = manager
                    isNestedScrollingEnabled = true
                    setHasFixedSize(true)
                    adapter = episodeAdapter
                }
            }
        }

        class EpisodeClickAction(private val fragment: BluPlayDetailFragment) : (ContentEpisode) -> Unit {
            override fun invoke(episode: ContentEpisode) {
                fragment.playFromDetail(episode)
            }
        }
    }

    class PrimaryMediaClickListener(
        private val media: ContentMedia,
        private val owner: UpdateUiCoroutine
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // A null title, url or id is passed to playStream as an empty string.
            owner.fragment.playStream(media.title.orEmpty(), media.url.orEmpty(), media.id.orEmpty())
        }
    }
}
