/*
 * Covers the channel list behind the dg_channels button. It appears only when the check against
 * the pins in dpy-config.json passes. A tap on a row starts PlayerActivity with that channel's
 * stream, user agent and name. A failed link request shows a toast and restores the count line.
 * Each test launches MainActivity through openChannels and then waits for texts or server log
 * lines.
 */
package tv.connect.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import stubserver.StubServer;
import tv.connect.play.ui.activities.MainActivity;
import tv.connect.play.ui.activities.PlayerActivity;

public class ChannelsTest extends AppTest {

    private MainActivity openChannels() {
        MainActivity activity = Start.launch();
        activity.findViewById(R.id.dg_channels).performClick();
        return activity;
    }

    @Test
    public void channelListIsShownAfterThePinCheck() {
        MainActivity activity = openChannels();
        awaitText(activity, "3 Kanal");
        awaitText(activity, "Spor Kanalı\nCanlı Maç");
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.dpy_channels)).getAdapter().getItemCount());
        // The list request goes out with the DPYClient user agent, so the log line is matched with
        // it.
        await(() -> logged("GET /dpy/channels DPYClient/2.1") > 0);
    }

    @Test
    public void channelListIsRefusedWhenNoPinMatches() throws Exception {
        // Altering one pin value in the served config leaves no pin matching. The app must then
        // refuse the list and never send the channel request.
        StubServer.files.put("dpy-config.json", StubServer.read("dpy-config.json").replace("otfjHc", "AAAAAA"));
        MainActivity activity = openChannels();
        awaitText(activity, "Kanal listesi alınamadı!");
        assertFalse(logged("GET /dpy/channels DPYClient/2.1") > 0);
    }

    @Test
    public void tappingAChannelOpensThePlayerWithItsLink() {
        MainActivity activity = openChannels();
        awaitText(activity, "3 Kanal");
        // a tap on a row while the list is being refreshed finds no channel and does nothing
        RecyclerView list = activity.findViewById(R.id.dpy_channels);
        list.getAdapter().notifyDataSetChanged();
        // The click on row 0 must start nothing. The next started activity checked below is the
        // one for row 1, 'Spor Kanalı', not for row 0, which is 'TRT 1'.
        list.getChildAt(0).performClick();
        Start.tap(activity, "dpy_channels#1");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://localhost:8765/hls/spor.m3u8", player.getStringExtra("stream"));
        assertEquals("DPYPlayer/2.1", player.getStringExtra("playUa"));
        assertEquals("Spor Kanalı", player.getStringExtra("name"));
    }

    @Test
    public void failedLinkStopsTheDotsAndTells() {
        MainActivity activity = openChannels();
        awaitText(activity, "3 Kanal");
        StubServer.down.add("/dpy/link");
        Start.tap(activity, "dpy_channels#0");
        // While the link is fetched, the header shows the loading text for the tapped channel.
        // After the failure it goes back to the count.
        awaitText(activity, "TRT 1 linki alınıyor");
        awaitToast("Kanal linki alınamadı!");
        awaitText(activity, "3 Kanal");
    }
}
