package tv.connect.play;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import tv.connect.play.ui.activities.MainActivity;

/**
 * The app's host: starts the stand-in server and MainActivity under Robolectric, lets the home
 * screen fill, then performs the taps of -Dtaps (a view id name such as blu_play, list_id#row for
 * a RecyclerView row, search=query for the toolbar search, back), printing the screen's visible
 * texts and writing a PNG of it (target/screens) after each step. -Dconfig=file serves another
 * app config.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static int step;

    /**
     * What a device gives the app before it runs: the servers, the stand-in TLS certificate in
     * the trust store (set by -Djavax.net.ssl.trustStore), the package's signing certificate and
     * the H.264 and AAC decoders.
     */
    public static void host() throws Exception {
        StubServer.start();
        Security.setProperty("ssl.TrustManagerFactory.algorithm", "SunX509");
        sign(Files.readAllBytes(StubServer.DATA.resolve("signing.cer")));
        CodecProfileLevel avc = new CodecProfileLevel();
        avc.profile = CodecProfileLevel.AVCProfileMain;
        avc.level = CodecProfileLevel.AVCLevel51;
        decoder("c2.android.avc.decoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080),
                new CodecProfileLevel[]{avc}, new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible});
        decoder("c2.android.aac.decoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2),
                new CodecProfileLevel[0], null);
        // the content providers of the manifest, which a device creates as the app starts; a device
        // starts each run in a new process, so the file roots FileProvider cached in an earlier one go
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private static void decoder(String name, MediaFormat format, CodecProfileLevel[] levels, int[] colorFormats) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setProfileLevels(levels).setColorFormats(colorFormats).build()).build());
    }

    /** Installs the package as signed with the given certificate. */
    public static void sign(byte[] certificate) throws Exception {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("tv.connect.play");
        info.signatures = new Signature[]{new Signature(certificate)};
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds (or 10 s pass); returns
     * the condition.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets background work and the main looper run for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static MainActivity launch() {
        return launch(Robolectric.buildActivity(MainActivity.class));
    }

    /** Brings MainActivity up through the given controller and waits for its first screen. */
    public static MainActivity launch(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.setup().get();
        waitFor(() -> activity.isFinishing() || filled(activity, R.id.footer_text) || filled(activity, R.id.update_title));
        return activity;
    }

    private static boolean filled(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view != null && view.getText().length() > 0;
    }

    /** The texts of the visible TextViews on the activity's screen, then in a showing dialog, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = showingDialog();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The dialog on top of the screen, if one is showing. */
    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String text(Activity activity) {
        return String.join("\n", texts(activity));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Taps a view id name (in a showing dialog first), a RecyclerView row or another view's child
     * (id#n), the toolbar search (search=q) or back.
     */
    public static void tap(Activity activity, String tap) {
        if (tap.equals("back")) {
            activity.onBackPressed();
        } else if (tap.startsWith("search=")) {
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(tap.substring(7), true);
        } else if (tap.contains("#")) {
            String[] parts = tap.split("#");
            View view = find(activity, parts[0]);
            int row = Integer.parseInt(parts[1]);
            if (view instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view;
                list.scrollToPosition(row);
                waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
                list.findViewHolderForAdapterPosition(row).itemView.performClick();
            } else {
                ((ViewGroup) view).getChildAt(row).performClick();
            }
        } else {
            find(activity, tap).performClick();
        }
    }

    /** The view of that id name in a showing dialog, else on the activity's screen. */
    private static View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = showingDialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    /** The activity that the current one started, if any, brought up as the host would. */
    public static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) System.out.println("  [started] " + intent);
        if (intent == null || intent.getComponent() == null) return activity;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity, String what) throws Exception {
        step++;
        System.out.println("=== " + step + ". " + what + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : texts(activity)) System.out.println("  " + text);
        if (ShadowToast.getLatestToast() != null) System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + step + "-" + what.replaceAll("[^A-Za-z0-9_#=-]", "_") + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screen] " + file);
    }

    @Test
    public void run() throws Exception {
        host();
        // -Dconfig=file serves that app config instead of stubs/data/config.json
        String config = System.getProperty("config");
        if (config != null) StubServer.files.put("config.json", new String(Files.readAllBytes(Paths.get(config)), StandardCharsets.UTF_8));
        // the user allows the storage permission when the update asks for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = launch();
        show(activity, "home");
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) continue;
            ShadowToast.reset();
            tap(activity, tap);
            settle(1500);
            activity = next(activity);
            settle(500);
            show(activity, tap);
        }
        for (String request : StubServer.log) System.out.println("[server] " + request);
    }
}
