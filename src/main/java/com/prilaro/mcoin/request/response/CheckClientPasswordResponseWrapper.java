/*
 * Stores the raw response as the check value when it does not parse to a known error code;
 * otherwise getCheck returns null.
 */
package com.prilaro.mcoin.request.response;

public class CheckClientPasswordResponseWrapper extends ResponseWrapper {

    private String mCheck;

    public String getCheck() {
        return this.mCheck;
    }

    public CheckClientPasswordResponseWrapper(String response) {
        super(response);

        if (!this.hasErrorCode()) {
            this.mCheck = response;
        }
    }

}
