package com.jaldedex.connect_d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Only a prefix: the loaded URL is PORTAL followed by the device's user id.
     */
    private static final String PORTAL = "https://portal.example/lms5/293-CONNECTD-";

    private MainActivity activity;
    private WebView webView;

    /**
     * Runs only create(), unlike setup(), so start and resume never run. Calling it twice in one
     * test builds a second activity; the app's SharedPreferences survive between the two, so the
     * second sees the user id the first one stored.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        webView = activity.findViewById(R.id.webView);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetched fresh on each call, because the activity can install a different client during the
     * test.
     */
    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    // A request as the WebView hands it to its client.
    private static WebResourceRequest request(String url) {
        // getUrl returns the parsed URL, and every other method returns true. Only boolean methods
        // such as isForMainFrame may be called; a method of any other return type would fail with
        // a ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : true);
    }

    @Test
    public void startOpensTheWebViewAndStartsThePushSdk() {
        start();
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(webView.getSettings().getUseWideViewPort());
        assertTrue(((RoboWebSettings) webView.getSettings()).getAppCacheEnabled());
        // A new device has no user id yet, so nothing has been loaded before the posted
        // registration runs.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        idle();
        String userId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        assertEquals(PORTAL + userId, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void returningDeviceLoadsThePortalAtOnce() {
        start();
        idle();
        String firstUrl = shadowOf(webView).getLastLoadedUrl();
        Dialog firstLoader = ShadowDialog.getLatestDialog();
        // This second start finds the stored user id, so the portal loads during create without
        // idle(). The unchanged latest dialog shows that it opened no new loader.
        start();
        assertEquals(firstUrl, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertSame(firstLoader, ShadowDialog.getLatestDialog());
    }

    @Test
    public void newDeviceShowsOneLoaderAndLoadsWhenSubscribed() {
        start();
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // A second call while a loader is showing must not open another dialog.
        activity.progressDialogStart();
        assertSame(loader, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(webView).getLastLoadedUrl());
        idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(PORTAL));
    }

    @Test
    public void newDeviceWithNotificationsOffLoadsToo() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .setNotificationsEnabled(false);
        start();
        idle();
        assertFalse(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getSubscribed());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(PORTAL));
    }

    @Test
    public void firstPageLoadShowsALoaderThenHandsLinksOn() {
        start();
        Dialog startLoader = ShadowDialog.getLatestDialog();
        idle();
        WebViewClient pageClient = client();
        // The first resource load opens a second loader, separate from the one shown at start.
        pageClient.onLoadResource(webView, "https://portal.example/app.js");
        Dialog pageLoader = ShadowDialog.getLatestDialog();
        assertNotSame(startLoader, pageLoader);
        assertTrue(pageLoader.isShowing());
        // Half a second of looper time is enough for the start loader to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(startLoader.isShowing());
        // Finishing the page closes its loader and installs a MyCustomWebViewClient. pageClient
        // still holds the earlier client, and a later resource load through it must not open a new
        // dialog.
        pageClient.onPageFinished(webView, PORTAL);
        assertFalse(pageLoader.isShowing());
        assertTrue(client() instanceof MainActivity.MyCustomWebViewClient);
        pageClient.onLoadResource(webView, "https://portal.example/next.js");
        assertSame(pageLoader, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pageFinishedWithoutALoaderKeepsTheClient() {
        start();
        idle();
        WebViewClient pageClient = client();
        // With no page loader showing, finishing a page leaves the installed client in place.
        pageClient.onPageFinished(webView, PORTAL);
        assertSame(pageClient, client());
    }

    @Test
    public void linksBeforeTheFirstPageReloadThePortal() {
        start();
        idle();
        String portal = shadowOf(webView).getLastLoadedUrl();
        // Before any page has finished, a link to another host is consumed, and the WebView's last
        // URL is still the portal.
        assertTrue(client().shouldOverrideUrlLoading(webView, request("https://other.example/page")));
        assertEquals(portal, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksAfterTheFirstPageOpenOutside() {
        start();
        idle();
        client().onLoadResource(webView, PORTAL);
        client().onPageFinished(webView, PORTAL);
        // After a full load cycle, a link is handed to an ACTION_VIEW intent carrying its URL.
        assertTrue(client().shouldOverrideUrlLoading(webView, request("https://other.example/page")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://other.example/page"), intent.getData());
        // From here Robolectric throws ActivityNotFoundException when no activity resolves an
        // intent. The unresolvable "nothing:here" must still return true, so the client has to
        // cope with that failure.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(webView, request("nothing:here")));
    }

    @Test
    public void loadErrorShowsTheBundledPage() throws Exception {
        start();
        idle();
        // A host-lookup error, such as an offline device, makes the activity fall back to the
        // bundled page.
        client().onReceivedError(webView, request(PORTAL), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        });
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws IOException if index.html is not bundled, hence the throws
        // clause.
        activity.getAssets().open("index.html").close();
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        start();
        // With history, back steps once and the activity keeps running; without history, back
        // finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
