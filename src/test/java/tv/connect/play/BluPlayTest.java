/*
 * Drives the catalog screen that the blu_play button opens, through Robolectric against
 * StubServer. It covers the first page and its rows, paging by scroll with a repeat request for a
 * page that came back empty, the three-letter search and its failure, and the detail with seasons
 * and episode playback. It also covers a detail request held back across a stop and start of the
 * activity, and a detail that fails. Most tests begin with openCatalog, which launches
 * MainActivity, clicks the button and waits for the total line, so the first page is on screen
 * before any step. Routes added to StubServer.down or StubServer.held change how the server
 * answers within a single test.
 */
package tv.connect.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import tv.connect.play.ui.activities.MainActivity;

public class BluPlayTest extends AppTest {

    private MainActivity openCatalog() {
        MainActivity activity = Start.launch();
        activity.findViewById(R.id.blu_play).performClick();
        awaitText(activity, "Toplam 20 içerik");
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.blu_contents);
    }

    @Test
    public void firstPageIsListed() {
        MainActivity activity = openCatalog();
        RecyclerView list = list(activity);
        // The first row's text joins its title, year, rating and genre lines in that order.
        awaitText(activity, "Yol 1\nYıl: 1991\nIMDB: 6.4\nTür: Komedi");
        // c5 is rated 0.7: below 1 the rating is hidden
        list.scrollToPosition(4);
        // scrollToPosition only asks for the row. Its view holder exists only after a layout pass,
        // so the test waits for it before reading the rating view.
        await(() -> list.findViewHolderForAdapterPosition(4) != null);
        View c5 = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals(View.GONE, c5.findViewById(R.id.imdb).getVisibility());
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageAndRetriesAnEmptyOne() {
        MainActivity activity = openCatalog();
        RecyclerView list = list(activity);
        // Each insertion is recorded as start+count, so the log shows exactly which block of rows
        // a scroll appended.
        List<String> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        list.scrollToPosition(19);
        await(() -> list.getAdapter().getItemCount() == 25);
        // [20+5] means one insertion of five rows at position 20, right after the twenty rows of
        // the first page, which brings the count to 25.
        assertEquals("[20+5]", inserted.toString());
        // This is the request the server answers with no rows; the count still reads 25 at the
        // end.
        String lastPage = "GET /bluplay/contents?offset=40&limit=20 okhttp/3.14.9";
        list.scrollToPosition(24);
        await(() -> logged(lastPage) == 1);
        // the page brought no rows, so the next scroll near the end asks for it again
        list.scrollToPosition(5);
        // Moving back to row 5 and letting the app settle makes the second scroll to row 24 a
        // fresh approach to the end. The test then expects exactly one more request for the same
        // offset.
        Start.settle(300);
        list.scrollToPosition(24);
        await(() -> logged(lastPage) == 2);
        // Neither empty answer added any rows.
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void searchNeedsThreeLettersThenReplacesTheListUntilBack() {
        MainActivity activity = openCatalog();
        // Two letters are refused with a toast. With 'deniz', the adapter holds the single result
        // in place of the catalog.
        Start.tap(activity, "search=De");
        awaitToast("En az 3 karakter giriniz!");
        Start.tap(activity, "search=deniz");
        awaitText(activity, "'deniz' için 1 sonuç bulundu");
        assertEquals(1, list(activity).getAdapter().getItemCount());
        Start.tap(activity, "search=zzz");
        awaitText(activity, "Sonuç bulunamadı!");
        // Back leaves the results, and the catalog's total line returns.
        activity.onBackPressed();
        awaitText(activity, "Toplam 20 içerik");
        // With the search route down, a valid query ends in the failure text instead of a result
        // count.
        StubServer.down.add("/bluplay/search");
        Start.tap(activity, "search=deniz");
        awaitText(activity, "Arama yapılamadı!");
    }

    @Test
    public void detailShowsSeasonsAndPlaysAnEpisode() {
        MainActivity activity = openCatalog();
        Start.tap(activity, "blu_contents#0");
        awaitText(activity, "Yol 1\n1991\nYol 1 filminin konusu.\nFragman\nSezon 1\nBölüm 1");
        // This taps the second episode. The started intent carries that episode's stream, the
        // licence URL of content c1 and the episode name.
        Start.tap(activity, "rv_episodes#1");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://localhost:8765/bluplay/stream/c1s1e2.m3u8", player.getStringExtra("stream"));
        assertEquals("http://localhost:8765/bluplay/licence/c1", player.getStringExtra("licenceUrl"));
        assertEquals("Bölüm 2", player.getStringExtra("name"));
        // primary_media plays the content itself, whose stream differs from the episode's.
        activity.findViewById(R.id.primary_media).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://localhost:8765/hls/c1.m3u8", shadowOf(activity).getNextStartedActivity().getStringExtra("stream"));
    }

    @Test
    public void detailLeftWhileLoadingLoadsOnReturnAndBackKeepsTheListSearch() {
        // The controller is kept so the same activity can be paused, stopped, started and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = Start.launch(controller);
        activity.findViewById(R.id.blu_play).performClick();
        awaitText(activity, "Toplam 20 içerik");
        // the detail asks for its content, and the user leaves the app before the answer
        StubServer.held.add("/bluplay/content/c1");
        Start.tap(activity, "blu_contents#0");
        // Waiting until the request is logged once makes sure the stop happens while its answer is
        // still held.
        await(() -> logged("GET /bluplay/content/c1 okhttp/3.14.9") == 1);
        controller.pause().stop();
        // Once held is cleared the server answers, and the description must appear after the
        // resume.
        StubServer.held.clear();
        controller.start().resume();
        awaitText(activity, "Yol 1 filminin konusu.");
        // The action bar must still be there after the lifecycle round trip.
        assertNotNull(activity.getSupportActionBar());
        activity.onBackPressed();
        // Back returns to the list, whose rows include 'Gece 2', and search still works from
        // there.
        awaitText(activity, "Gece 2");
        Start.tap(activity, "search=deniz");
        awaitText(activity, "'deniz' için 1 sonuç bulundu");
    }

    @Test
    public void failedDetailTells() {
        MainActivity activity = openCatalog();
        StubServer.down.add("/bluplay/content/c1");
        Start.tap(activity, "blu_contents#0");
        awaitText(activity, "İçerik bilgisi alınamadı!");
    }
}
