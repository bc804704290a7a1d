// Stand-in for the OneSignal push SDK, which no registry here serves: only the members this app
// calls. There is no push service; init() gives this install a random player id, kept in the
// app's preferences, and reports it subscribed to the observers.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    private static OSSubscriptionState state;
    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(state);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
            SharedPreferences preferences = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
            String userId = preferences.getString("player_id", null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                preferences.edit().putString("player_id", userId).apply();
            }
            OSSubscriptionState from = state == null ? new OSSubscriptionState(null, false) : state;
            state = new OSSubscriptionState(userId, true);
            for (OSSubscriptionObserver observer : new ArrayList<>(observers)) {
                observer.onOSSubscriptionChanged(new OSSubscriptionStateChanges(from, state));
            }
        }
    }
}
