// Stand-in for the push-notification SDK: told when this device's subscription changes.
package com.onesignal;

public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
