/*
 * Groups small unrelated checks. A connectivity broadcast refreshes App.publicIp.
 * EncryptedStreamStore writes its links to shared preferences without the plain URL and reads them
 * back. MainActivity tracks the push user id only from subscribed states.
 * ReflectiveExceptionWrapper builds an exception through each constructor shape it is given.
 * DGCreatorActivity starts without finishing.
 */
package tv.connect.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.onesignal.OSSubscriptionState;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.model.link.ServerLink;
import stream.storage.EncryptedStreamStore;
import tv.connect.play.ui.activities.DGCreatorActivity;
import tv.connect.play.ui.activities.MainActivity;
import unnamed.ReflectiveExceptionWrapper;

public class SmallJobsTest extends AppTest {

    @Test
    public void networkChangeFetchesThePublicIp() {
        // Clearing the field first means the await can only pass once the fetch started by the
        // broadcast fills it.
        App.publicIp = "";
        Start.launch();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> App.publicIp.equals("127.0.0.1"));
    }

    @Test
    public void streamStoreKeepsItsLinksEncrypted() {
        EncryptedStreamStore store = new EncryptedStreamStore();
        store.streams.put("spor", new ServerLink("Spor", "http://localhost/spor.m3u8", "10.1.2.3", "1700000000"));
        store.save();
        // save() writes under key my_streams in the tv.connect.play preferences, and the stored
        // string must not hold the URL in plain text.
        String saved = App.instance.getSharedPreferences("tv.connect.play", 0).getString("my_streams", "");
        assertFalse(saved.contains("spor.m3u8"));
        // A new store reads the saved entry back. The URL survives, and the expiry string comes
        // back as the long 1700000000.
        ServerLink link = new EncryptedStreamStore().streams.get("spor");
        assertEquals("http://localhost/spor.m3u8", link.getUrl());
        assertEquals(1700000000L, link.getExpireTime());
    }

    @Test
    public void pushUserIdIsTracked() {
        MainActivity activity = Start.launch();
        String id = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        await(() -> id.equals(activity.viewModel.getUserId().getValue()));
        OSSubscriptionState from = new OSSubscriptionState(id, true);
        // A change to an unsubscribed state is ignored, so after a short settle the id is
        // unchanged. The same change to a subscribed state is taken.
        activity.onOSSubscriptionChanged(new OSSubscriptionStateChanges(from, new OSSubscriptionState("other", false)));
        Start.settle(50);
        assertEquals(id, activity.viewModel.getUserId().getValue());
        activity.onOSSubscriptionChanged(new OSSubscriptionStateChanges(from, new OSSubscriptionState("other", true)));
        await(() -> "other".equals(activity.viewModel.getUserId().getValue()));
    }

    @Test
    public void exceptionIsWrappedByEachConstructorVariant() throws Exception {
        IOException cause = new IOException("disk");
        // The int picks the constructor call. As asserted here, 0 passes the cause's message and
        // the cause; 1 passes the cause alone; 2 passes the message while the result still reports
        // the cause; 3 passes nothing, yet the cause is still reported.
        Throwable withBoth = new ReflectiveExceptionWrapper(0, IllegalStateException.class.getConstructor(String.class, Throwable.class)).invoke(cause);
        assertEquals("disk", withBoth.getMessage());
        assertSame(cause, withBoth.getCause());
        assertSame(cause, new ReflectiveExceptionWrapper(1, RuntimeException.class.getConstructor(Throwable.class)).invoke(cause).getCause());
        Throwable withMessage = new ReflectiveExceptionWrapper(2, IllegalStateException.class.getConstructor(String.class)).invoke(cause);
        assertEquals("disk", withMessage.getMessage());
        assertSame(cause, withMessage.getCause());
        assertSame(cause, new ReflectiveExceptionWrapper(3, IllegalStateException.class.getConstructor()).invoke(cause).getCause());
        // a constructor that fails gives no wrapper
        assertNull(new ReflectiveExceptionWrapper(1, IllegalStateException.class.getConstructor(String.class)).invoke(cause));
    }

    @Test
    public void dgCreatorActivityOpens() {
        assertFalse(Robolectric.buildActivity(DGCreatorActivity.class).setup().get().isFinishing());
    }
}
