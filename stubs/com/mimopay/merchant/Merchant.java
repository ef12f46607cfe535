// Stand-in for the Mimopay SDK's key helper (a billing service, not served by any registry).
// It decodes nothing: it hands back the key it is given.
package com.mimopay.merchant;

public class Merchant {
    public static String get(boolean staging, String key) {
        return key;
    }
}
