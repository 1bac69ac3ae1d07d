// Stand-in for the push-notification SDK: a device is subscribed once it has a user id.
package com.onesignal;

public class OSSubscriptionState {
    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public boolean getSubscribed() {
        return userId != null;
    }

    public String getUserId() {
        return userId;
    }
}
