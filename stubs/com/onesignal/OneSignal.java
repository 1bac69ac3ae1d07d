// Stand-in for the push-notification SDK and its service, which can't be had here: init() registers
// this device, keeping its user id in the app's SharedPreferences from one start to the next.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    private static OSPermissionSubscriptionState state = new OSPermissionSubscriptionState(new OSSubscriptionState(null, false));
    private static List<OSSubscriptionObserver> observers = new ArrayList<>();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return state;
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
    }

    public static class Builder {
        private final Context context;
        /**
         * This stub stores the option but never reads it, unlike the SDK, which uses it to choose
         * how a notification appears while the app is in front.
         */
        OSInFocusDisplayOption inFocusDisplaying;
        boolean unsubscribeWhenNotificationsAreDisabled;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplaying = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        // A known device has its id at once; a new one gets it when registration completes.
        public void init() {
            SharedPreferences prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
            boolean subscribed = !unsubscribeWhenNotificationsAreDisabled
                    || context.getSystemService(NotificationManager.class).areNotificationsEnabled();
            state = new OSPermissionSubscriptionState(new OSSubscriptionState(prefs.getString("userId", null), subscribed));
            observers = new ArrayList<>();
            if (state.getSubscriptionStatus().getUserId() != null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                // The user id is a random UUID made on the device, whereas the SDK gets it from
                // its server when registration completes.
                String userId = UUID.randomUUID().toString();
                prefs.edit().putString("userId", userId).apply();
                OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(
                        state.getSubscriptionStatus(), new OSSubscriptionState(userId, subscribed));
                state = new OSPermissionSubscriptionState(changes.getTo());
                for (OSSubscriptionObserver observer : new ArrayList<>(observers)) {
                    observer.onOSSubscriptionChanged(changes);
                }
            });
        }
    }
}
