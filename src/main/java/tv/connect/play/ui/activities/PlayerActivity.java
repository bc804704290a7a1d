/*
 * Plays one stream from the intent extras in an ExoPlayer shown in a PlayerView, with an optional
 * Widevine licence and User-Agent, and offers a dialog to pick tracks. onCreate builds the HTTP
 * data source, the media item and the source factory, then the player. showTrackSelection loads
 * the track selector's current mapping into the dialog and pauses playback while it is open. The
 * player is released in onStop and again in onDestroy; releasePlayer nulls the field, so the
 * second call does nothing.
 */
package tv.connect.play.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import app.network.TrackSelectionDialog;

import tv.connect.play.R;

// CHECKSTYLE:OFF
public class PlayerActivity extends AppCompatActivity {

    /**
     * This is null after releasePlayer, and showTrackSelection checks it before use.
     */
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;

    /**
     * Plays the "stream" extra with "playUa" as the HTTP User-Agent, asking "licenceUrl" for a
     * Widevine licence when one is given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.player_title)).setText(intent.getStringExtra("name"));

        final DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory();
        final String userAgent = intent.getStringExtra("playUa");
        // Without a user agent extra, the factory keeps its default.
        if (!TextUtils.isEmpty(userAgent)) http.setUserAgent(userAgent);
        final String stream = intent.getStringExtra("stream");
        final MediaItem.Builder item = new MediaItem.Builder().setUri(stream);
        final String licenceUrl = intent.getStringExtra("licenceUrl");
        // A licence URL turns on Widevine DRM for this item; without one, the item plays
        // unprotected.
        if (!TextUtils.isEmpty(licenceUrl)) item.setDrmUuid(C.WIDEVINE_UUID).setDrmLicenseUri(licenceUrl);

        // an HLS stream whose playlist names its codecs shows its tracks before a chunk is fetched
        final MediaSourceFactory sources = Util.inferContentType(Uri.parse(stream)) == C.TYPE_HLS
                ? new HlsMediaSource.Factory(http).setAllowChunklessPreparation(true)
                : new DefaultMediaSourceFactory(http);
        trackSelector = new DefaultTrackSelector(this);
        player = new SimpleExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(sources)
                .build();
        final PlayerView playerView = findViewById(R.id.player_view);
        // A missing extra counts as live, which hides the fast-forward and rewind buttons. Only an
        // explicit false shows them.
        final boolean isLive = intent.getBooleanExtra("isLive", true);
        playerView.setShowFastForwardButton(!isLive);
        playerView.setShowRewindButton(!isLive);
        playerView.setPlayer(player);
        player.setMediaItem(item.build());
        player.prepare();
        // Playback starts as soon as preparation allows.
        player.setPlayWhenReady(true);

        findViewById(R.id.select_tracks).setOnClickListener(v -> showTrackSelection());
    }

    public void showTrackSelection() {
        // Returns without a dialog once the player is released, or when hasSupportedRenderer
        // reports false.
        if (player == null || !TrackSelectionDialog.hasSupportedRenderer(trackSelector)) return;
        final MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        final DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        final TrackSelectionDialog dialog = new TrackSelectionDialog();
        // Builds one tab per supported renderer index. For example, supported renderers at 0 and 1
        // give tabs keyed 0 and 1, and rendererIndices lists them in the same order. Each tab
        // starts from that renderer's current disabled flag and override.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (TrackSelectionDialog.isRendererSupported(mappedTrackInfo, i)) {
                dialog.tabs.put(i, new TrackSelectionDialog.TrackSelectionFragment(mappedTrackInfo, i,
                        parameters.getRendererDisabled(i),
                        parameters.getSelectionOverride(i, mappedTrackInfo.getTrackGroups(i)), true, false));
                dialog.rendererIndices.add(i);
            }
        }
        // The parameters and mapping are captured now, so OK applies the selection to the state
        // read when the dialog opened.
        dialog.okListener = (dialogInterface, which) ->
                TrackSelectionDialog.applySelection(parameters, mappedTrackInfo, dialog, trackSelector, dialogInterface, which);
        dialog.dismissListener = dialogInterface -> player.setPlayWhenReady(true);
        // Pausing before show, together with the dismiss listener above, stops playback only while
        // the dialog is up.
        player.setPlayWhenReady(false);
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onStop() {
        // Releasing here frees the player as soon as the activity stops being visible; onDestroy
        // then finds the field null.
        releasePlayer();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (player != null) {
            // The player is released before the field is nulled, so later calls see null and skip
            // the release.
            player.release();
            player = null;
        }
    }
}
