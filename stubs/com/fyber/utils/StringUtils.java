/*
 * Stand-in for the ad SDK's string helper (an ad service's library, not served by any registry).
 * Only what the interstitial handler calls.
 */
package com.fyber.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for a string that holds something other than white space. */
    public static boolean notNullNorEmpty(String string) {
        return string != null && string.trim().length() > 0;
    }
}
