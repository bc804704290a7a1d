/*
 * Runs the home screen and gates it on the loaded configuration. onAttach takes the
 * activity-scoped StartupViewModel, and onCreateView binds the layout by hand into
 * PlayerControlsBinding. onViewCreated observes the config LiveData so that onDataLoaded runs for
 * each result. onDataLoaded compares a SHA1 of the package's signing certificate with the
 * configured value, sends the user to the update screen unless the configured version code is 34,
 * and otherwise passes control to MainToggleListener, either at once or after a HEAD request
 * handled by MainLoadCallback. bindState, showMessage and showAd fill the screen, with the channel
 * info status choosing between VIP text and a banner ad.
 */
package tv.connect.play.ui.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.config.verifier.AppConfig;
import app.util.result.Result;
import app.util.result.Status;
import app.stream.feed.StartupViewModel;
import app.channel.binding.PlayerControlsBinding;
import app.ui.callbacks.MainLoadCallback;
import app.ui.callbacks.MainToggleListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.androidnetworking.common.ANRequest;

import java.security.MessageDigest;

import tv.connect.play.R;
import tv.connect.play.ui.activities.MainActivity;
import tv.connect.play.utils.ProcessObserver;

public class MainFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; the methods below use it without a null
     * check, so they must run while the view exists.
     */
    public PlayerControlsBinding binding;
    public StartupViewModel viewModel;
    /**
     * Stays null when the host is not a MainActivity, yet onDataLoaded, showAd, showFetchError and
     * onClick dereference it.
     */
    public MainActivity mainActivity;

    /**
     * Picks the VIP message when channel info currently reports success and the normal message
     * otherwise, and hides the text when the message is switched off or empty. It reads the
     * LiveData value once, so a later status change does not update the text.
     */
    public final void showMessage(final AppConfig data) {
        if (data.showHomeMessage && !TextUtils.isEmpty(data.homeMessage)) {
            final Status channelInfoStatus = viewModel.getChannelInfoLive().getValue();
            // A null status, meaning channel info has not arrived yet, counts as non-VIP.
            final boolean vip = channelInfoStatus != null && channelInfoStatus.getSuccess();
            binding.subtitleText.setText(vip ? data.vipHomeMessage : data.homeMessage);
        } else binding.subtitleText.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) mainActivity = (MainActivity) context;
        // Scoping to the activity gives this fragment the same StartupViewModel instance as the
        // settings and update fragments, so they all see one config and one channel info state.
        viewModel = new ViewModelProvider(requireActivity()).get(StartupViewModel.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Binds the views by hand; the id of the first missing required view is reported
        int missingId = R.id.ad_container;
        final RelativeLayout adContainer = view.findViewById(R.id.ad_container);
        if (adContainer != null) {
            missingId = R.id.bc_channels;
            final Button bcChannels = view.findViewById(R.id.bc_channels);
            if (bcChannels != null) {
                missingId = R.id.blu_play;
                final Button bluPlay = view.findViewById(R.id.blu_play);
                if (bluPlay != null) {
                    // body and headerRight are looked up without a null check, so they may be
                    // passed to the binding as null.
                    final Guideline body = view.findViewById(R.id.body);
                    missingId = R.id.dg_channels;
                    final Button dgChannels = view.findViewById(R.id.dg_channels);
                    if (dgChannels != null) {
                        missingId = R.id.footer;
                        final Guideline footer = view.findViewById(R.id.footer);
                        if (footer != null) {
                            missingId = R.id.footer_text;
                            final TextView footerText = view.findViewById(R.id.footer_text);
                            if (footerText != null) {
                                final Guideline headerRight = view.findViewById(R.id.header_right);
                                missingId = R.id.home_message;
                                final TextView homeMessage = view.findViewById(R.id.home_message);
                                if (homeMessage != null) {
                                    missingId = R.id.settings;
                                    final ImageView settings = view.findViewById(R.id.settings);
                                    if (settings != null) {
                                        // The cast requires the layout's root to be a
                                        // ConstraintLayout; any other root throws
                                        // ClassCastException here.
                                        binding = new PlayerControlsBinding((ConstraintLayout) view, adContainer, bcChannels, bluPlay,
                                                body, dgChannels, footer, footerText, headerRight, homeMessage, settings);
                                        return binding.getRoot();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached when a required view is missing. missingId then holds the id set just
        // before the failed lookup; for example, if only the settings view is absent, the message
        // names R.id.settings.
        final String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        // The reference is dropped together with the view, and the observers tied to the view
        // lifecycle stop at the same point.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        // Because the owner is the view lifecycle, a re-created view gets a new observer, and
        // LiveData delivers its latest value to it, so onDataLoaded runs again for a config it has
        // already handled.
        viewModel.getConfigLive().observe(getViewLifecycleOwner(), this::onDataLoaded);
    }

    /**
     * When allow is false, only the title text and the icon click listener are set, and the three
     * buttons are hidden. When allow is true, the click handlers, message and ad are added as
     * well. playButton also needs a successful channel info status: with allow true and a null
     * status it stays GONE while nextButton and stopButton show. onClick acts only on four ids, so
     * a click from a view with any other id does nothing.
     */
    public void bindState(final AppConfig data, final boolean allow) {
        final int v;
        binding.nextButton.requestFocus();
        binding.titleText.setText(data.about);
        binding.iconImage.setOnClickListener(this);
        if (allow) v = View.VISIBLE;
        else v = View.GONE;
        if (allow) {
            binding.playButton.setOnClickListener(this);
            binding.nextButton.setOnClickListener(this);
            binding.stopButton.setOnClickListener(this);
            showMessage(data);
            showAd(data);
        }
        final Status channelInfoStatus = viewModel.getChannelInfoLive().getValue();
        if (channelInfoStatus != null && channelInfoStatus.getSuccess() && allow) binding.playButton.setVisibility(View.VISIBLE);
        else binding.playButton.setVisibility(View.GONE);
        binding.nextButton.setVisibility(v);
        binding.stopButton.setVisibility(v);
    }

    /**
     * A non-null value runs the checks. A null value without an error starts another fetch, whose
     * result comes back through this same observer. A null value with an error ends the activity.
     */
    public void onDataLoaded(Result<AppConfig> result) {
        final AppConfig data = result.value;
        if (data != null) {
            binding.subtitleText.setText("Veriler işleniyor...");
            boolean valid = false;
            boolean allowToPlay = false;
            boolean hashValid = false;
            // The configured fingerprint that the computed hash must equal exactly, in the same
            // colon-separated upper-case format.
            final String actualHash = data.verifier.appIssuer;
            String hash = "";
            final Context context = mainActivity.getApplicationContext();
            // SHA1 of the signing certificate, formatted as colon separated upper case hex
            try {
                // Looks up this package by its fixed name. When there are several signatures, each
                // one overwrites hash, so only the last signature's fingerprint is compared.
                final PackageInfo info = context.getPackageManager().getPackageInfo("tv.connect.play", PackageManager.GET_SIGNATURES);
                for (final Signature signature : info.signatures) {
                    final MessageDigest md = MessageDigest.getInstance("SHA1");
                    md.update(signature.toByteArray());
                    final byte[] digest = md.digest();
                    final StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < digest.length; i++) {
                        if (i != 0) builder.append(":");
                        // Masking with 0xFF removes sign extension, and single digits are
                        // zero-padded. For example, byte 0x0A gives "a", padded to "0a", and byte
                        // -1 gives 255, which becomes "ff"; after toUpperCase the result reads
                        // "0A:FF:...".
                        final String str = Integer.toHexString(digest[i] & 0xFF);
                        if (str.length() == 1) builder.append("0");
                        builder.append(str);
                    }
                    hash = builder.toString().toUpperCase();
                }
            } catch (Exception e) {
                Log.e("exception", e.toString());
            }
            if (actualHash.equals(hash)) hashValid = true;
            // finish() does not end this method, but valid stays false, so none of the later steps
            // run after a mismatch.
            if (!hashValid) {
                Toast.makeText(mainActivity, data.verifier.corruptText, Toast.LENGTH_LONG).show();
                mainActivity.finish();
            } else {
                valid = true;
            }
            if (valid) {
                // Only the fixed code 34 allows playing. Any other configured value opens the
                // update screen and leaves allowToPlay false.
                if (data.verifier.updateInfo.appVersionCode == 34) allowToPlay = true;
                else {
                    final NavController controller = NavHostFragment.findNavController(this);
                    controller.navigate(R.id.go_to_update, null);
                }
                if (allowToPlay) {
                    final MainToggleListener listener = new MainToggleListener(this, data);
                    final Status channelInfoStatus = viewModel.getChannelInfoLive().getValue();
                    final boolean vip = channelInfoStatus != null && channelInfoStatus.getSuccess();
                    // Writes shared state on the ProcessObserver singleton: inBackground takes the
                    // VIP flag, and the two package values are set only while macReady is false.
                    final ProcessObserver processObserver = ProcessObserver.INSTANCE;
                    processObserver.inBackground = vip;
                    if (!viewModel.macReady) {
                        final String current = data.verifier.checkAdsUrl;
                        processObserver.setCurrentPackage(current);
                        final String previous = data.verifier.checkAdsText;
                        ProcessObserver.INSTANCE.setPreviousPackage(previous);
                    }
                    // A non-VIP user without macReady waits for the HEAD request, whose callback
                    // continues the flow. Otherwise the listener is told success at once.
                    if (!vip && !viewModel.macReady) downloadMacLogo(data, listener);
                    else listener.onResult(true);
                }
            }
        } else {
            if (result.error == null) viewModel.fetchConfig();
            else showFetchError();
        }
    }

    /**
     * Single-method callback that reports the outcome as a boolean.
     */
    public interface ResultCallback {
        void onResult(final boolean success);
    }

    /**
     * Returns quietly when no view lifecycle exists, since getViewLifecycleOwner throws
     * IllegalStateException. Otherwise it observes channel info: a null status is ignored, a
     * failed status adds a banner using the configured ad unit id, and success hides the
     * container. Each call adds another observer, and each failed update adds another AdView.
     */
    public final void showAd(final AppConfig data) {
        final LifecycleOwner owner;
        try {
            owner = getViewLifecycleOwner();
        } catch (IllegalStateException ignored) {
            return;
        }
        viewModel.getChannelInfoLive().observe(owner, status -> {
            if (status == null) return;
            if (!status.getSuccess()) {
                final AdView adView = new AdView(mainActivity);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(data.bannerId);
                binding.controlsLayout.addView(adView);
                final AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else binding.controlsLayout.setVisibility(View.GONE);
        });
    }

    /**
     * Sends a HEAD request to the configured check URL and hands the string response to
     * MainLoadCallback, which receives this fragment, the listener and the config.
     */
    private void downloadMacLogo(final AppConfig data, final MainToggleListener listener) {
        final String macUrl = data.verifier.checkAdsUrl;
        ANRequest.GetRequestBuilder info = new ANRequest.HeadRequestBuilder(macUrl);
        // Skips the HTTP cache, so the result reflects what the server answers now.
        info.getResponseOnlyFromNetwork();
        ANRequest request = info.build();
        final MainLoadCallback callback = new MainLoadCallback(this, listener, data);
        request.getAsString(callback);
    }

    /**
     * Used when loading the config failed with an error; it shows a long toast and closes the
     * activity.
     */
    public final void showFetchError() {
        Toast.makeText(mainActivity.getApplicationContext(), "Uygulama verileri getirilemedi!", Toast.LENGTH_LONG).show();
        mainActivity.finish();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.bc_channels) {
            mainActivity.analytics.logEvent("List_1_clicked", new Bundle());
            NavHostFragment.findNavController(this).navigate(R.id.go_to_bcChannels, null);
        }
        else if (id == R.id.dg_channels) {
            mainActivity.analytics.logEvent("List_3_clicked", new Bundle());
            NavHostFragment.findNavController(this).navigate(R.id.go_to_dgChannels, null);
        }
        else if (id == R.id.blu_play) {
            mainActivity.analytics.logEvent("Blu_Play_clicked", new Bundle());
            NavHostFragment.findNavController(this).navigate(R.id.go_to_bluPlay, null);
        }
        else if (id == R.id.settings) {
            mainActivity.analytics.logEvent("Settings_clicked", new Bundle());
            NavHostFragment.findNavController(this).navigate(R.id.go_to_settings, null);
        }
    }
}
