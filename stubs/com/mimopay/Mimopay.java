// Stand-in for the Mimopay payment SDK (a billing service, not served by any registry): a plain,
// unpaid stand-in. It keeps what it is given and takes no payment; no result is ever reported.
package com.mimopay;

import android.content.Context;

public class Mimopay {
    private final Context context;
    private final String userId, merchantCode, product, transactionId, currency;
    private final MimopayInterface callback;
    private boolean log, gateway;

    public Mimopay(Context context, String userId, String merchantCode, String product, String transactionId,
                   String stagingKey, String gatewayKey, String currency, MimopayInterface callback) {
        this.context = context;
        this.userId = userId;
        this.merchantCode = merchantCode;
        this.product = product;
        this.transactionId = transactionId;
        this.currency = currency;
        this.callback = callback;
    }

    public void enableLog(boolean enable) {
        log = enable;
    }

    public void enableGateway(boolean enable) {
        gateway = enable;
    }

    public void executeATMs(String channel, String amount) {
    }

    public void executeTopup(String channel) {
    }

    public void executeXLAirtime(String amount) {
    }

    public void executeXLHrn() {
    }

    // unpaid: there is never a result
    public String[] getLastResult() {
        return null;
    }
}
