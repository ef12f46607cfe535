// Stand-in for the Telkomsel purchase SDK (a billing service, not served by any registry): a plain,
// unpaid stand-in. It keeps what it is given and takes no payment.
package com.telkomsel.duniagamespurchaselib;

import android.content.Context;

public class DuniaGamesPurchase {
    private final Context context;
    private final DuniaGamesPurchaseListener listener;

    public DuniaGamesPurchase(Context context, DuniaGamesPurchaseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void doPurchase(String userId, String password, String programId, String referenceCode, String contentPrice) {
    }
}
