/*
 * Maps the numeric error codes a response can carry to enum constants, each paired with an Android
 * string resource id for its message. fromInt finds a constant by linear search over values().
 * ResponseWrapper uses it both to decide whether a raw response is an error and to turn that
 * response into a constant. getDescription resolves the message text through a Context.
 */
package com.prilaro.mcoin.request.response;

import android.content.Context;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.exception.ApiResponseInvalidErrorCodeException;

public enum ApiResponseErrorCode {

    GENERIC                     (     0, R.string.mcoin_error_code_generic),

    INVALID_DESTINATION         (    -1, R.string.mcoin_error_code_invalid_destination),
    INVALID_OPERATOR            (    -2, R.string.mcoin_error_code_invalid_destination),
    INVALID_PARTNER_PASSWORD    (    -3, R.string.mcoin_error_code_invalid_partner_password),
    INVALID_PRICE_POINT         (    -4, R.string.mcoin_error_code_invalid_price_point),
    INVALID_PRODUCT_ID          (    -6, R.string.mcoin_error_code_invalid_product_id),
    INVALID_COUNTRY_ID          (    -7, R.string.mcoin_error_code_invalid_country_id),
    INVALID_DIRECTION           (    -8, R.string.mcoin_error_code_invalid_direction),
    INVALID_CLIENT_PASSWORD     (    -9, R.string.mcoin_error_code_invalid_client_password),
    INVALID_TRANSACTION_ID      (   -10, R.string.mcoin_error_code_invalid_transaction_id),
    INVALID_PURCHASE_VALUE      (   -11, R.string.mcoin_error_code_invalid_purchase_value),
    BLOCKED_DESTINATION         (   -12, R.string.mcoin_error_code_blocked_destination),
    MISSING_PARTNER_TRANSACTION_ID(  -13, R.string.mcoin_error_code_missing_partner_transaction_id),
    INVALID_TRANSACTION_CODE    (   -14, R.string.mcoin_error_code_invalid_transaction_code),;

    /**
     * Numeric code that fromInt compares with the integer parsed from a response.
     */
    private final int mErrorCode;
    /**
     * Android string resource id rather than the text itself; it is resolved only in
     * getDescription.
     */
    private final int mResourceString;

    ApiResponseErrorCode(int errorCode,  int resourceString) {
        this.mErrorCode = errorCode;
        this.mResourceString = resourceString;
    }

    /**
     * Scans every constant and returns the one whose code equals errorCode. For example, -10 gives
     * INVALID_TRANSACTION_ID. Any value without a constant, such as 5, throws the checked
     * exception instead of returning null.
     */
    public static ApiResponseErrorCode fromInt(final int errorCode) throws ApiResponseInvalidErrorCodeException {
        for (ApiResponseErrorCode errorResponse : ApiResponseErrorCode.values()) {
            if (errorCode == errorResponse.mErrorCode) {
                return errorResponse;
            }
        }
        throw new ApiResponseInvalidErrorCodeException("Invalid error code");
    }

    public final int getErrorCode() {
        return this.mErrorCode;
    }

    /**
     * Resolves the stored resource id through the given Context, so the text follows that
     * Context's current locale configuration.
     */
    public final String getDescription(final Context context) {
        return context.getString(this.mResourceString);
    }
}
