/*
 * Builds the settings screen from R.xml.settings and fills it from the activity-scoped
 * StartupViewModel once the view exists. When no config is loaded, onViewCreated leaves the screen
 * with navigateUp. Otherwise it observes channel info for the membership rows and the device id
 * LiveData for a copyable id, sets a fixed version summary, removes the category keyed "prp", and
 * wires the web, bug-report and caption rows to outside activities. Below KitKat the player
 * settings category is removed instead of wiring the caption row.
 */
package tv.connect.play.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import app.config.verifier.AppConfig;
import app.util.result.Result;
import app.util.result.Status;
import app.stream.feed.StartupViewModel;

import tv.connect.play.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    public StartupViewModel viewModel;

    /**
     * Static, and it acts only on success. A failed or non-VIP status changes nothing, so the rows
     * keep their values from the XML and the expiry row keeps its initial visibility.
     */
    public static void updateUserPreference(final Preference type, final Preference expire, final Status status) {
        if (type == null || status == null) return;
        if (status.getSuccess()) {
            type.setSummary("VIP Üyelik");
            type.setIcon(R.drawable.ic_user_vip);
            if (expire != null) {
                // Shows the expiry preference and lets the adapter refresh its list
                expire.setVisible(true);
                // The summary is a fixed "23:59, " prefix followed by the status message; a
                // message "M" shows as "23:59, M".
                expire.setSummary(new StringBuilder().append("23:59, ").append(status.getMessage()).toString());
            }
        }
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
    }

    @Override
    public RecyclerView onCreateRecyclerView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        // With no item or layout animations, rows whose visibility or summary changes from an
        // observer redraw without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        return recyclerView;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        viewModel = new ViewModelProvider(requireActivity()).get(StartupViewModel.class);
    }

    /**
     * A null or empty id leaves the row untouched. Each new non-empty value replaces both the
     * summary and the click listener, so a click copies the latest id.
     */
    public void bindDeviceId(final Preference deviceId, final String mac) {
        if (!TextUtils.isEmpty(mac)) {
            deviceId.setSummary(mac);
            deviceId.setOnPreferenceClickListener(p -> copyDeviceId(mac, p));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the config once, with no observer. If it is not loaded, the else branch leaves the
        // screen.
        final Result<AppConfig> configResult = viewModel.getConfigLive().getValue();
        if (configResult != null && configResult.value != null) {
            final Preference type = findPreference("user_type");
            final Preference expire = findPreference("user_expire");
            // The observers are bound to the view lifecycle, so they stop when the view is
            // destroyed and are added again when it is re-created.
            viewModel.getChannelInfoLive().observe(getViewLifecycleOwner(), status -> updateUserPreference(type, expire, status));
            final Preference deviceId = findPreference("device_identity");
            if (deviceId != null) viewModel.getMacAddressLive().observe(getViewLifecycleOwner(), mac -> bindDeviceId(deviceId, mac));
            final Preference version = findPreference("app_version");
            if (version != null) version.setSummary("3.5.1");
            final PreferenceScreen rootScreen = findPreference("cp_settings");
            final PreferenceCategory rateUs = findPreference("prp");
            if (rootScreen != null && rateUs != null) rootScreen.removePreference(rateUs);
            final Preference webPage = findPreference("web_page");
            if (webPage != null) webPage.setOnPreferenceClickListener(p -> {
                try {
                    // Any exception, such as no activity being able to handle the link, is caught
                    // and shown as a toast, and the click still counts as handled.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://homepage.example")));
                }
                catch (Exception e) {
                    Toast.makeText(requireContext(), "Site açılamıyor! Cihazınızda  bir web tarayıcının yüklü olduğundan emin olunuz!", Toast.LENGTH_LONG).show();
                }
                return true;
            });
            final Preference bugReport = findPreference("bug_report");
            if (bugReport != null) bugReport.setOnPreferenceClickListener(p -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.gle/FORM_ID")));
                }
                catch (Exception e) {
                    Toast.makeText(requireContext(), "Site açılamıyor! Cihazınızda  bir web tarayıcının yüklü olduğundan emin olunuz!", Toast.LENGTH_LONG).show();
                }
                return true;
            });
            // ACTION_CAPTIONING_SETTINGS first exists in API 19, so older devices lose the player
            // settings category instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final Preference subtitle = findPreference("subtitle_settings");
                if (subtitle != null) subtitle.setOnPreferenceClickListener(p -> {
                    try {
                        startActivity(new Intent(Settings.ACTION_CAPTIONING_SETTINGS));
                    }
                    catch (Exception e) {
                        Toast.makeText(requireContext(), "Cihazınızdaki altyazı ayarlar ekranı açılamadı!", Toast.LENGTH_LONG).show();
                    }
                    return true;
                });
            } else {
                final PreferenceScreen rootScreen2 = findPreference("cp_settings");
                final PreferenceCategory playerSettings = findPreference("player_config");
                if (rootScreen2 != null && playerSettings != null) rootScreen2.removePreference(playerSettings);
            }
        } else NavHostFragment.findNavController(this).navigateUp();
    }

    /**
     * Always returns true, so the click is consumed. requireContext throws IllegalStateException
     * when the fragment is detached, and that case is swallowed with no toast.
     */
    public boolean copyDeviceId(final String value, final Preference p) {
        try {
            final ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clip = ClipData.newPlainText("CP", value);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(requireContext(), "Cihaz kimliği kopyalandı!", Toast.LENGTH_SHORT).show();
            }
        } catch (IllegalStateException ignored) {}
        return true;
    }
}
