/*
 * Covers the update card and the settings screen of MainActivity. launchUpdate serves a config
 * whose app_version_code goes from 34 to 35, and the home then shows the new version and its
 * notes. The download needs WRITE_EXTERNAL_STORAGE; with it, the app saves app.apk in its external
 * files folder and starts the package installer, and without it the app only asks for the
 * permission. The settings tests read preference summaries and visibility for a member with and
 * without VIP, and copy the device identity to the clipboard.
 */
package tv.connect.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.util.result.Status;
import stubserver.StubServer;
import tv.connect.play.ui.activities.MainActivity;

public class UpdateSettingsTest extends AppTest {

    private MainActivity launchUpdate() throws Exception {
        StubServer.files.put("config.json", config("\"app_version_code\": 34", "\"app_version_code\": 35"));
        MainActivity activity = Start.launch();
        awaitText(activity, "Yeni sürüm: 3.6.0");
        assertTrue(Start.text(activity).contains("Daha hızlı kanal listesi"));
        return activity;
    }

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity activity = launchUpdate();
        // The permission is granted before the click, so the download starts at once instead of
        // prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.download).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(activity.getExternalFilesDir(null), "app.apk");
        // The saved file must have the served APK's byte count. The progress text must read %100,
        // with the percent sign first.
        assertEquals(Files.size(StubServer.DATA.resolve("app.apk")), apk.length());
        assertEquals("%100", text(activity, R.id.progress_text));
    }

    @Test
    public void updateWithoutStoragePermissionAsksForItFirst() throws Exception {
        MainActivity activity = launchUpdate();
        activity.findViewById(R.id.download).performClick();
        // Without the grant, the click only requests the permission and no file is written.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(new File(activity.getExternalFilesDir(null), "app.apk").exists());
    }

    private PreferenceFragmentCompat openSettings(MainActivity activity) {
        activity.findViewById(R.id.settings).performClick();
        // Opening settings takes a moment, so the test settles before it reads the nested primary
        // navigation fragment.
        Start.settle(200);
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void settingsShowAMemberWithoutVip() {
        MainActivity activity = Start.launch();
        PreferenceFragmentCompat settings = openSettings(activity);
        assertEquals("Standart Üyelik", settings.findPreference("user_type").getSummary());
        assertFalse(settings.findPreference("user_expire").isVisible());
        assertEquals("3.5.1", settings.findPreference("app_version").getSummary());
        // No preference with key prp exists for this member.
        assertNull(settings.findPreference("prp"));
        Preference deviceId = settings.findPreference("device_identity");
        // Setting the MAC live value updates the device_identity summary while the screen is open.
        // Clicking the preference copies the same value to the clipboard.
        activity.viewModel.getMacAddressLive().setValue("AA:BB:CC:00:11:22");
        assertEquals("AA:BB:CC:00:11:22", deviceId.getSummary());
        deviceId.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AA:BB:CC:00:11:22", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void settingsShowTheVipExpiry() {
        MainActivity activity = Start.launch();
        PreferenceFragmentCompat settings = openSettings(activity);
        activity.viewModel.getChannelInfoLive().setValue(new Status(true, "31.12.2027"));
        assertEquals("VIP Üyelik", settings.findPreference("user_type").getSummary());
        assertTrue(settings.findPreference("user_expire").isVisible());
        // The expiry summary puts the time 23:59 before the date carried by the Status.
        assertEquals("23:59, 31.12.2027", settings.findPreference("user_expire").getSummary());
    }
}
