/*
 * Checks the home screen that MainActivity builds from the served config and the ads check. For a
 * member without VIP it checks the footer, the welcome message and which buttons show; for VIP,
 * the message, the hidden ad container and the BC channel button. It also checks the ways the app
 * ends or hides features. A package signature that doesn't match, an unreachable config, and an
 * ads check that fails when the process returns to the foreground each end the activity with a
 * toast. An ads check that fails at launch only hides the catalog and channel buttons and leaves
 * the activity running.
 */
package tv.connect.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;

import java.io.FileInputStream;
import java.security.KeyStore;

import app.util.result.Status;
import stubserver.StubServer;
import tv.connect.play.ui.activities.BCCreatorActivity;
import tv.connect.play.ui.activities.MainActivity;
import tv.connect.play.ui.fragments.MainFragment;

public class HomeTest extends AppTest {

    @Test
    public void homeIsFilledForAMemberWithoutVip() {
        MainActivity activity = Start.launch();
        assertEquals("Connect Play 3.5.1", text(activity, R.id.footer_text));
        assertEquals("Hoş geldiniz! VIP üyelikle reklamsız izleyin.", text(activity, R.id.home_message));
        assertEquals(View.GONE, activity.findViewById(R.id.bc_channels).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blu_play).getVisibility());
        assertTrue(Start.text(activity).contains("Reklam"));
        // The launch sends the ads check as a HEAD request to /ads, the route the last two tests
        // make unreachable.
        assertTrue(logged("HEAD /ads okhttp/3.14.9") > 0);
    }

    @Test
    public void vipSeesTheVipMessageAndOpensBcChannels() throws Exception {
        MainActivity activity = Start.launch();
        // The home fragment is the first child of the primary navigation fragment. After a VIP
        // Status is set, bindState and showMessage are called directly with the config already
        // loaded, and the assertions read the views those calls update.
        MainFragment home = (MainFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getFragments().get(0);
        activity.viewModel.getChannelInfoLive().setValue(new Status(true, "31.12.2027"));
        home.bindState(activity.viewModel.getConfigLive().getValue().value, true);
        home.showMessage(activity.viewModel.getConfigLive().getValue().value);
        assertEquals("VIP üyeliğiniz için teşekkürler!", text(activity, R.id.home_message));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
        activity.findViewById(R.id.bc_channels).performClick();
        assertEquals(BCCreatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void packageSignedByAnotherCertificateIsRefused() throws Exception {
        // The certificate named server comes from the JKS truststore in StubServer's data folder.
        // Its encoded bytes go to Start.sign before launch, so the check sees a certificate other
        // than the expected one.
        KeyStore keys = KeyStore.getInstance("JKS");
        keys.load(new FileInputStream(StubServer.DATA.resolve("truststore.jks").toFile()), "changeit".toCharArray());
        Start.sign(keys.getCertificate("server").getEncoded());
        MainActivity activity = Start.launch();
        awaitToast("Uygulama imzası geçersiz!");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableConfigEndsTheApp() {
        StubServer.down.add("/config");
        MainActivity activity = Start.launch();
        awaitToast("Uygulama verileri getirilemedi!");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableAdsCheckHidesTheButtons() {
        StubServer.down.add("/ads");
        MainActivity activity = Start.launch();
        awaitToast("Reklam engelleyiciyi kapatınız!");
        assertEquals(View.GONE, activity.findViewById(R.id.blu_play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dg_channels).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adsCheckFailingOnReturnToForegroundEndsTheApp() {
        MainActivity activity = Start.launch();
        // The process lifecycle is driven by hand: ON_STOP and then ON_START stand for leaving the
        // app and coming back. /ads goes down in between, so only the check on return fails.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        StubServer.down.add("/ads");
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        await(activity::isFinishing);
        awaitToast("Reklam engelleyiciyi kapatınız!");
    }
}
