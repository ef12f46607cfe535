/*
 * Shows the interstitial on the test application, sends it a load, runs the main looper, then
 * prints what the web view in field d holds: its HTML, its JavaScript setting, its background
 * colour and the value in g.
 */
package com.fyber.ads.interstitials.a;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Plays the ad SDK's part: gives the interstitial HTML and lets it send messages 0, 1 and 1 again. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialExample {

    @Test
    public void run() {
        b interstitial = new b("<html><body><h1>Ad</h1></body></html>");
        interstitial.show(RuntimeEnvironment.getApplication());
        interstitial.load();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowWebView webView = shadowOf(interstitial.d);
        System.out.println("loaded: " + webView.getLastLoadDataWithBaseURL().data);
        System.out.println("JavaScript enabled: " + interstitial.d.getSettings().getJavaScriptEnabled());
        // %08X prints all eight ARGB hex digits, so opaque black prints #FF000000.
        System.out.printf("background colour: #%08X%n", webView.getBackgroundColor());
        System.out.println("loaded once: " + interstitial.g.get());
    }
}
