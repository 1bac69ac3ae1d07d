// Stand-in for the push-notification SDK: what it knows of this device's subscription.
package com.onesignal;

public class OSPermissionSubscriptionState {
    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
