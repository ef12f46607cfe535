package com.fyber.ads.interstitials.a;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.fyber.utils.StringUtils;

/**
 * Handler callback driving interstitial b's WebView. Message 0 builds the view from a Context, and
 * message 1 loads the stored content interstitial.f.
 */
final class c implements Handler.Callback {

    final b interstitial;

    c(final b interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // create and configure the WebView for the given context
                Context context = (Context) msg.obj;
                interstitial.d = new WebView(context);
                b.access$4400(interstitial, context, interstitial.d);
                interstitial.d.getSettings().setJavaScriptEnabled(true);
                interstitial.d.setWebViewClient(b.access$4700(interstitial));
                interstitial.d.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                interstitial.d.setBackgroundColor(Color.BLACK);
                break;
            case 1:
                // load the pending content only once
                if (StringUtils.notNullNorEmpty(interstitial.f) && interstitial.g.compareAndSet(false, true)) {
                    interstitial.d.loadDataWithBaseURL(null, interstitial.f, null, "UTF-8", null);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }
}
