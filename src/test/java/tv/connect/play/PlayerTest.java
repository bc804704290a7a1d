/*
 * Runs PlayerActivity on an HLS stream served by StubServer. play() builds the activity with the
 * stream, user agent and name extras and keeps its controller, which the @After method pauses,
 * stops and destroys after each test. One test checks that the playlist and a variant are fetched
 * with the given user agent. The other opens the track selection dialog, clicks a video track and
 * the audio None row, then checks the selector's parameters and the segment that playback fetches
 * next.
 */
package tv.connect.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.network.TrackSelectionDialog;
import tv.connect.play.ui.activities.PlayerActivity;

public class PlayerTest extends AppTest {

    /**
     * Set by play(). stopPlayer uses it, so each test must call play() before it ends.
     */
    private ActivityController<PlayerActivity> controller;

    private PlayerActivity play() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("stream", "http://localhost:8765/hls/spor.m3u8")
                .putExtra("playUa", "DPYPlayer/2.1")
                .putExtra("name", "Spor Kanalı");
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller.get();
    }

    /** The player stops with its test, so that it asks no later test's host for decoders. */
    @After
    public void stopPlayer() {
        controller.pause().stop().destroy();
    }

    @Test
    public void playerAsksForThePlaylistWithTheUserAgent() {
        PlayerActivity player = play();
        assertEquals("Spor Kanalı", text(player, R.id.player_title));
        await(() -> logged("GET /hls/spor.m3u8 DPYPlayer/2.1") > 0);
        // After the master playlist, its 360 variant is fetched with the same user agent.
        await(() -> logged("GET /hls/spor/360.m3u8 DPYPlayer/2.1") > 0);
    }

    @Test
    public void trackDialogAppliesTheClickedRowsToTheSelector() {
        PlayerActivity player = play();
        DefaultTrackSelector selector = player.trackSelector;
        // The dialog can list tracks only once the selector has a supported renderer, so the tap
        // waits for that.
        await(() -> TrackSelectionDialog.hasSupportedRenderer(selector));
        Start.tap(player, "select_tracks");
        Start.settle(200);
        // At this point the dialog is the activity's first fragment.
        TrackSelectionDialog dialog = (TrackSelectionDialog) player.getSupportFragmentManager().getFragments().get(0);
        MappedTrackInfo tracks = selector.getCurrentMappedTrackInfo();
        // The video and audio renderer indexes are found by type. Each keeps the last matching
        // renderer that has track groups; -1 remains if none does.
        int video = -1;
        int audio = -1;
        for (int i = 0; i < tracks.getRendererCount(); i++) {
            if (tracks.getRendererType(i) == C.TRACK_TYPE_VIDEO && tracks.getTrackGroups(i).length > 0) video = i;
            if (tracks.getRendererType(i) == C.TRACK_TYPE_AUDIO && tracks.getTrackGroups(i).length > 0) audio = i;
        }
        // a track selection view's rows: None, a divider, Auto, a divider, then the tracks (640 × 360, 1280 × 720)
        ((ViewGroup) dialog.tabs.get(video).requireView().findViewById(R.id.exo_track_selection_view)).getChildAt(5).performClick();
        ((ViewGroup) dialog.tabs.get(audio).requireView().findViewById(R.id.exo_track_selection_view)).getChildAt(0).performClick();
        // By those rows, child 5 of the video view is the 1280 × 720 track and child 0 of the
        // audio view is None. OK applies both, giving an override on group 0, track 1 for video
        // and a disabled audio renderer.
        Start.tap(player, "track_selection_dialog_ok_button");
        DefaultTrackSelector.Parameters parameters = selector.getParameters();
        assertEquals(new SelectionOverride(0, 1), parameters.getSelectionOverride(video, tracks.getTrackGroups(video)));
        assertFalse(parameters.getRendererDisabled(video));
        assertTrue(parameters.getRendererDisabled(audio));
        // Playback stays requested, and the segments fetched next come from the 720 rendition.
        assertTrue(player.player.getPlayWhenReady());
        await(() -> logged("GET /hls/spor/720-0.ts DPYPlayer/2.1") > 0);
    }
}
