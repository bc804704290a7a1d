package tv.connect.play;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs each test on a host as Start sets it up, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void setUpHost() throws Exception {
        Start.host();
    }

    @After
    public void resetServer() {
        StubServer.files.clear();
        StubServer.down.clear();
        StubServer.held.clear();
        synchronized (StubServer.log) {
            StubServer.log.clear();
        }
    }

    static void await(BooleanSupplier condition) {
        assertTrue("timed out", Start.waitFor(condition));
    }

    static void awaitText(Activity activity, String text) {
        assertTrue("no \"" + text + "\" in:\n" + Start.text(activity), Start.waitFor(() -> Start.text(activity).contains(text)));
    }

    static void awaitToast(String text) {
        assertTrue("no toast " + text, Start.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** How often the stand-in server got the request ("METHOD path?query User-Agent"). */
    static int logged(String request) {
        synchronized (StubServer.log) {
            return Collections.frequency(StubServer.log, request);
        }
    }

    /** The config file with one of its text values replaced. */
    static String config(String from, String to) throws Exception {
        return StubServer.read("config.json").replace(from, to);
    }
}
