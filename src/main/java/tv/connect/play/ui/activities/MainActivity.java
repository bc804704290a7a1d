package tv.connect.play.ui.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.androidnetworking.AndroidNetworking;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import app.stream.feed.StartupViewModel;
import app.network.NetworkChangeReceiver;

import tv.connect.play.R;
import tv.connect.play.utils.ProcessObserver;

// CHECKSTYLE:OFF
public class MainActivity extends AppCompatActivity implements ProcessObserver.Listener, OSSubscriptionObserver {

    public StartupViewModel viewModel;

    public FirebaseAnalytics analytics;

    /**
     * Skips null or empty ids. The view model update is posted to the UI thread, so callers need
     * not be on it.
     */
    public final void trackUser(String userId) {
        if (!TextUtils.isEmpty(userId)) {

            runOnUiThread(() -> {
                viewModel.getUserId().setValue(userId);
            });

            // Pass the user id to Firebase Analytics...
            analytics.setUserId(userId);

            // Pass the user id to Firebase Crashlytics...
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views created afterwards use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Clean the current package name...
        ProcessObserver.INSTANCE.setCurrentPackage("");
        ProcessObserver.INSTANCE.listener = this;

        // Add the start up view model....
        viewModel = new ViewModelProvider(this).get(StartupViewModel.class);

        // Create the analytics instance...
        analytics = FirebaseAnalytics.getInstance(this);

        // Register for subscription changes...
        OneSignal.addSubscriptionObserver(this);

        // Check the state of the users subscription...
        trackUser(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId());
    }

    /**
     * Its name matches the method name given to the observer list in onCreate.
     */
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        if (stateChanges.getTo().getSubscribed()) {
            trackUser(stateChanges.getTo().getUserId());
        }
    }

    @Override
    public void onDestroy() {
        AndroidNetworking.cancelAll();
        if (ProcessObserver.INSTANCE.listener == this) ProcessObserver.INSTANCE.listener = null;

        // Call the parent event...
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // One receiver instance is created lazily and reused on every resume.
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }

        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. It is logged so super.onPause still runs.
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(MainActivity.class.getSimpleName(), "Broadcast receiver unregister error!");
        }
        super.onPause();
    }

    // Receiver for network changes...
    public NetworkChangeReceiver networkReceiver;

}
