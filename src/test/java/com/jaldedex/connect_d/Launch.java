/*
 * Builds MainActivity through its full lifecycle, runs the work posted to the main looper, then
 * prints the activity's title and the URL its WebView last loaded.
 */
package com.jaldedex.connect_d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric, its host here: mvn -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this drain, any URL loaded from a task posted during setup would not have
        // happened yet, and the second print would show null.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println(activity.getTitle());
        System.out.println(shadowOf(webView).getLastLoadedUrl());
    }
}
