// Stand-in for the Telkomsel purchase SDK's listener (a billing service, not served by any registry).
package com.telkomsel.duniagamespurchaselib;

public interface DuniaGamesPurchaseListener {
    void onPurchase(String statusCode, String statusDescription);
}
