// Stand-in for the Mimopay payment SDK (a billing service, not served by any registry): a plain,
// unpaid stand-in. It records the payments asked of it and takes no payment; it shows
// nothing and reports no result (the app asks the merchant's gateway for the result).
package com.mimopay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Mimopay {
    private final String transactionId;
    // every payment asked of the SDK in this JVM, as "<transactionId> <call> <channel>[ <amount>]"
    private static final List<String> asked = new ArrayList<>();

    public static synchronized List<String> asked() {
        return new ArrayList<>(asked);
    }

    public Mimopay(Context context, String userId, String merchantCode, String product, String transactionId,
                   String stagingKey, String gatewayKey, String currency, MimopayInterface callback) {
        this.transactionId = transactionId;
    }

    public void enableLog(boolean enable) {
    }

    public void enableGateway(boolean enable) {
    }

    public void executeATMs(String channel, String amount) {
        synchronized (Mimopay.class) {
            asked.add(transactionId + " executeATMs " + channel + " " + amount);
        }
    }

    public void executeTopup(String channel) {
        synchronized (Mimopay.class) {
            asked.add(transactionId + " executeTopup " + channel);
        }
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
