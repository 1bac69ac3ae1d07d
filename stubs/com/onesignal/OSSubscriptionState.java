// Stand-in for the push-notification SDK: a device with a user id is subscribed unless its
// notifications are off and the app asked to unsubscribe then.
package com.onesignal;

public class OSSubscriptionState {
    private final String userId;
    private final boolean subscribed;

    OSSubscriptionState(String userId, boolean subscribed) {
        this.userId = userId;
        this.subscribed = userId != null && subscribed;
    }

    public boolean getSubscribed() {
        return subscribed;
    }

    public String getUserId() {
        return userId;
    }
}
