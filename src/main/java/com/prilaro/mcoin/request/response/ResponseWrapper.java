/*
 * Base for the response wrappers. It stores the raw text and tells whether that text is one of the
 * ApiResponseErrorCode values, which each subclass constructor checks before parsing.
 */
package com.prilaro.mcoin.request.response;

import com.prilaro.mcoin.exception.ApiResponseInvalidErrorCodeException;

public abstract class ResponseWrapper {

    private String mResponse;

    public String getResponse() {
        return this.mResponse;
    }

    public ResponseWrapper(String response) {
        this.mResponse = response;
    }

    /**
     * Unlike hasErrorCode, this throws NumberFormatException for non-numeric text. An integer with
     * no matching constant returns null, so call it only once hasErrorCode is true.
     */
    public ApiResponseErrorCode getErrorCode() {
        int errorCode = Integer.parseInt(this.mResponse);
        ApiResponseErrorCode errorCodeResponse = null;
        try {
            errorCodeResponse = ApiResponseErrorCode.fromInt(errorCode);
        } catch (ApiResponseInvalidErrorCodeException e) {
        }
        return errorCodeResponse;
    }

    /**
     * True only for an integer text that matches a constant, such as "-10". Text like "42" or "OK"
     * gives false.
     */
    public boolean hasErrorCode() {
        boolean hasErrorCode;
        try {
            int errorCode = Integer.parseInt(mResponse);
            ApiResponseErrorCode.fromInt(errorCode);
            hasErrorCode = true;
        } catch (ApiResponseInvalidErrorCodeException | NumberFormatException e) {
            hasErrorCode = false;
        }
        return hasErrorCode;
    }

}
