/*
 * Holds the views of one inflated layout so callers reach them through fields instead of repeated
 * lookups. The constructor receives every view, keeps most of them under new field names, and
 * getRoot returns the layout's root.
 */
package app.channel.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

/**
 * The views of fragment_main, bound by MainFragment in the style of a generated view binding.
 */
public final class PlayerControlsBinding {

    private final ConstraintLayout rootView;
    public final RelativeLayout controlsLayout;
    public final Button playButton;
    public final Button nextButton;
    public final Button stopButton;
    public final TextView titleText;
    public final TextView subtitleText;
    public final ImageView iconImage;

    /**
     * The three Guideline parameters are accepted but not stored. Every other view goes into the
     * field assigned below, so bcChannels becomes playButton and footerText becomes titleText.
     * Callers must therefore pass views in parameter order, not field order.
     */
    public PlayerControlsBinding(ConstraintLayout rootView, RelativeLayout adContainer, Button bcChannels, Button bluPlay,
                                 Guideline body, Button dgChannels, Guideline footer, TextView footerText,
                                 Guideline headerRight, TextView homeMessage, ImageView settings) {
        this.rootView = rootView;
        this.controlsLayout = adContainer;
        this.playButton = bcChannels;
        this.nextButton = bluPlay;
        this.stopButton = dgChannels;
        this.titleText = footerText;
        this.subtitleText = homeMessage;
        this.iconImage = settings;
    }

    public View getRoot() {
        return rootView;
    }
}
