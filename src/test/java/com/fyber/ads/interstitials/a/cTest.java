/*
 * Checks, through the web view shadow, what showing b leaves in field d: JavaScript on, a black
 * background, the given HTML loaded once, and nothing loaded for blank HTML. Each test idles the
 * main looper after show so that posted work has run before the assertions.
 */
package com.fyber.ads.interstitials.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class cTest {

    @Test
    public void buildsWebViewAndLoadsHtmlOnce() {
        b interstitial = new b("<p>ad</p>");
        interstitial.show(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(interstitial.d);
        assertTrue(interstitial.d.getSettings().getJavaScriptEnabled());
        assertSame(b.access$4700(interstitial), interstitial.d.getWebViewClient());
        ShadowWebView webView = shadowOf(interstitial.d);
        // Color.BLACK is opaque black, 0xFF000000.
        assertEquals(Color.BLACK, webView.getBackgroundColor());
        assertEquals("<p>ad</p>", webView.getLastLoadDataWithBaseURL().data);

        // a second message 1 loads nothing, even when the HTML has changed since
        interstitial.f = "<p>other</p>";
        interstitial.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<p>ad</p>", webView.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void blankHtmlIsNotLoaded() {
        // HTML made only of whitespace counts as blank here.
        b interstitial = new b("  ");
        interstitial.show(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(interstitial.d);
        // Null means loadDataWithBaseURL was never called on this web view.
        assertNull(shadowOf(interstitial.d).getLastLoadDataWithBaseURL());
    }
}
