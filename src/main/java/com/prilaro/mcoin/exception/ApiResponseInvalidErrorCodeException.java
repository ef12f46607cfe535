/*
 * Checked exception that only hands its detail message to Exception.
 */
package com.prilaro.mcoin.exception;

public class ApiResponseInvalidErrorCodeException extends Exception {
    public ApiResponseInvalidErrorCodeException(String detailMessage) {
        super(detailMessage);
    }
}
