/*
 * Checked exception whose constructor just forwards a detail message to Exception.
 */
package com.prilaro.mcoin.exception;

public class MOBillingPhaseInvalidCodeException extends Exception {
    public MOBillingPhaseInvalidCodeException(String detailMessage) {
        super(detailMessage);
    }
}
