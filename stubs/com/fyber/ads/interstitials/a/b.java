/*
 * Stand-in for the ad SDK's interstitial (an ad service, not rebuilt). It holds only what its
 * handler callback c reads and writes, and drives c through a main-looper Handler: message 0 with
 * a Context builds the WebView, message 1 loads the stored HTML.
 */
package com.fyber.ads.interstitials.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.atomic.AtomicBoolean;

public class b {

    /** The ad's web view, made by c on message 0. */
    WebView d;
    /** The HTML of the ad. */
    String f;
    /** Set once the HTML has been loaded. */
    final AtomicBoolean g = new AtomicBoolean(false);

    private final WebViewClient webViewClient = new WebViewClient();
    private final Handler handler = new Handler(Looper.getMainLooper(), new c(this));

    public b(String html) {
        this.f = html;
    }

    /** Asks for the web view to be built (message 0), then for the HTML to be loaded (message 1). */
    public void show(Context context) {
        handler.sendMessage(handler.obtainMessage(0, context));
        load();
    }

    /** Asks for the HTML to be loaded (message 1). */
    public void load() {
        handler.sendEmptyMessage(1);
    }

    /** Puts the web view in place for the ad: it fills its parent. */
    static void access$4400(b interstitial, Context context, WebView webView) {
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The client the ad's web view uses. */
    static WebViewClient access$4700(b interstitial) {
        return interstitial.webViewClient;
    }
}
