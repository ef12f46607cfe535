// Stand-in for the Telkomsel purchase SDK (a billing service, not served by any registry): a plain,
// unpaid stand-in. It takes no payment: each purchase answers the listener's onPurchase with an unpaid
// status ("0") unless a caller has asked, through payNext(), for the next one to be paid ("1").
package com.telkomsel.duniagamespurchaselib;

import android.content.Context;

public class DuniaGamesPurchase {
    private static boolean nextPaid;
    private final DuniaGamesPurchaseListener listener;

    public DuniaGamesPurchase(Context context, DuniaGamesPurchaseListener listener) {
        this.listener = listener;
    }

    /** The next purchase is paid. Only a caller may ask this; the default is unpaid. */
    public static synchronized void payNext() {
        nextPaid = true;
    }

    public void doPurchase(String userId, String password, String programId, String referenceCode, String contentPrice) {
        boolean paid;
        synchronized (DuniaGamesPurchase.class) {
            paid = nextPaid;
            nextPaid = false;
        }
        listener.onPurchase(paid ? "1" : "0", paid ? "Purchase successful" : "Purchase not paid");
    }
}
