package tv.connect.play.ui.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OSSubscriptionChangedInternalObserver;
import com.onesignal.OSSubscriptionState;

import app.stream.feed.StartupViewModel;
import app.network.NetworkChangeReceiver;

import g.d.b.c.g.h.h_2;
import g.d.b.c.g.h.o;
import g.d.c.c;
import g.d.c.g.d_2;
import g.d.c.g.e.k.b1;
import g.d.c.g.e.k.n_2;
import g.d.c.g.e.k.u;
import g.e.a2;
import g.e.h2;
import g.e.n1;
import g.e.u1;

import java.lang.ref.WeakReference;

import tv.connect.play.R;
import tv.connect.play.utils.ProcessObserver;

// CHECKSTYLE:OFF
public class MainActivity extends AppCompatActivity implements ProcessObserver.Listener {

    public StartupViewModel viewModel;

    public FirebaseAnalytics analytics;

    /**
     * Skips null or empty ids. The view model update is posted to the UI thread, so callers need
     * not be on it.
     */
    public final void trackUser(String userId) {
        if (!TextUtils.isEmpty(userId)) {

            runOnUiThread(() -> {
                viewModel.getUserId().i(userId);
            });

            // Pass the user id to Firebase Analytics...
            h_2 measurement = analytics.a_5;
            o setUserIdTask = new o(measurement, userId);
            measurement.c.execute(setUserIdTask);

            // Pass the user id to Firebase Crashlytics...
            c firebaseApp = c.b();
            firebaseApp.a();
            d_2 crashlytics = firebaseApp.d.a(d_2.class);
            if (crashlytics == null) {
                // This throw comes after the view model and analytics steps were already handed
                // off.
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            }
            u controller = crashlytics.a.g_4;
            controller.d.a(userId);
            b1 userMetadata = controller.d;
            controller.e.b(new n_2(controller, userMetadata));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        h2.p errorLevel = h2.p.ERROR;
        // The theme is set before super.onCreate so that views created afterwards use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Clean the current package name...
        ProcessObserver.INSTANCE.currentPackage = "";
        ProcessObserver.INSTANCE.listener = this;

        // Add the start up view model....
        viewModel = new ViewModelProvider(this).get(StartupViewModel.class);

        // Create the analytics instance...
        analytics = FirebaseAnalytics.getInstance(this);

        // Register for subscription changes...
        if (h2.e == null) {
            h2.a(errorLevel, "OneSignal.init has not been called. Could not add subscription observer", null);
        } else {
            if (h2.Y == null) {
                h2.Y = new n1<>("onOSSubscriptionChanged", true);
            }
            // Held through a WeakReference, so this entry alone does not keep the activity
            // reachable.
            h2.Y.b.add(new WeakReference(this));

            // Notify the observers when the state differs from the last known one...
            OSSubscriptionState currentState = h2.n(h2.e);
            OSSubscriptionState lastState;
            // h2.e was checked non-null above, so lastState always comes from h2.X here.
            if (h2.e == null) {
                lastState = null;
            } else {
                if (h2.X == null) {
                    h2.X = new OSSubscriptionState(true, false);
                }
                lastState = h2.X;
            }
            // changed stays true unless g_4, h, i and f all match. A null h or i compares equal to
            // an empty string.
            boolean changed = true;
            if (currentState.g_4 == lastState.g_4) {
                String currentUserId = currentState.h == null ? "" : currentState.h;
                String lastUserId = lastState.h == null ? "" : lastState.h;
                if (currentUserId.equals(lastUserId)) {
                    String currentToken = currentState.i == null ? "" : currentState.i;
                    String lastToken = lastState.i != null ? lastState.i : "";
                    if (currentToken.equals(lastToken) && currentState.f == lastState.f) {
                        changed = false;
                    }
                }
            }
            if (changed) {
                // A freshly computed state is passed rather than currentState.
                OSSubscriptionChangedInternalObserver.a(h2.n(h2.e));
            }
        }

        // Check the state of the users subscription...
        u1 state = null;
        // state is filled only when h2.H returns false and h2.e is set.
        if (!h2.H("getPermissionSubscriptionState()")) {
            if (h2.e == null) {
                h2.a(errorLevel, "OneSignal.init has not been called. Could not get OSPermissionSubscriptionState", null);
            } else {
                state = new u1();
                state.a = h2.n(h2.e);
                state.b = h2.m(h2.e);
                state.c = h2.l(h2.e);
            }
        }
        trackUser(state.a.h);
    }

    /**
     * Its name matches the method name given to the observer list in onCreate.
     */
    public void onOSSubscriptionChanged(a2 stateChanges) {
        if (stateChanges.a.b()) {
            trackUser(stateChanges.a.h);
        }
    }

    @Override
    public void onPause() {
        g.c.a.x();

        // Call the parent event...
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // One receiver instance is created lazily and reused on every resume.
        if (networkRececeiver == null) {
            networkRececeiver = new NetworkChangeReceiver();
        }

        registerReceiver(networkRececeiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. It is logged so super.onStop still runs.
        try {
            unregisterReceiver(networkRececeiver);
        } catch (IllegalArgumentException e) {
            Log.d(MainActivity.class.getSimpleName(), "Broadcast receiver unregister error!");
        }
        super.onStop();
    }

    // Receiver for network changes...
    public NetworkChangeReceiver networkRececeiver;

}
