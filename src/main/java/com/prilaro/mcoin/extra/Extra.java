/*
 * Defines string keys, each under a package-name prefix, for values put into Bundles;
 * ErrorFragment uses two of them for its arguments and its saved state.
 */
package com.prilaro.mcoin.extra;

public class Extra {
    /**
     * Stored as a long by ErrorFragment in both its arguments and its saved state; getLong on a
     * missing key returns 0.
     */
    public static final String CURRENT_WORKFLOW_ID = "com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID";
    /**
     * Each key must differ from every other key here, since a Bundle keeps one value per key and a
     * repeated string would let one value overwrite another.
     */
    public static final String HAS_REQUEST_STARTED = "com.prilaro.mcoin.extra.HAS_REQUEST_STARTED";
    public static final String HAS_REQUEST_FINISHED = "com.prilaro.mcoin.extra.HAS_REQUEST_FINISHED";
    /**
     * STARTED and FINISHED keys come in pairs, one pair per request name, so both states can be
     * stored side by side.
     */
    public static final String HAS_PRICE_POINTS_REQUEST_STARTED = "com.prilaro.mcoin.extra.HAS_PRICE_POINTS_REQUEST_STARTED";
    public static final String HAS_PRICE_POINTS_REQUEST_FINISHED = "com.prilaro.mcoin.extra.HAS_PRICE_POINTS_REQUEST_FINISHED";
    public static final String PRODUCT_ID = "com.prilaro.mcoin.extra.PRODUCT_ID";
    public static final String PRODUCT_NAME = "com.prilaro.mcoin.extra.PRODUCT_NAME";
    public static final String PRODUCT_DESCRIPTION = "com.prilaro.mcoin.extra.PRODUCT_DESCRIPTION";
    public static final String HAS_OPEN_TRANSACTION_REQUEST_STARTED = "com.prilaro.mcoin.extra.HAS_OPEN_TRANSACTION_REQUEST_STARTED";
    public static final String HAS_OPEN_TRANSACTION_REQUEST_FINISHED = "com.prilaro.mcoin.extra.HAS_OPEN_TRANSACTION_REQUEST_FINISHED";
    public static final String HAS_TRANSACTION_MECHANIC_REQUEST_STARTED = "com.prilaro.mcoin.extra.HAS_TRANSACTION_MECHANIC_REQUEST_STARTED";
    public static final String HAS_TRANSACTION_MECHANIC_REQUEST_FINISHED = "com.prilaro.mcoin.extra.HAS_TRANSACTION_MECHANIC_REQUEST_FINISHED";
    public static final String HAS_GET_STATUS_REQUEST_STARTED = "com.prilaro.mcoin.extra.HAS_GET_STATUS_REQUEST_STARTED";
    public static final String HAS_GET_STATUS_REQUEST_FINISHED = "com.prilaro.mcoin.extra.HAS_GET_STATUS_REQUEST_FINISHED";
    public static final String IS_PROCESSING = "com.prilaro.mcoin.extra.IS_PROCESSING";
    public static final String IS_PROCESSING_DONE_WITH_SUCCESS = "com.prilaro.mcoin.extra.IS_PROCESSING_DONE_WITH_SUCCESS";
    public static final String IS_PROCESSING_DONE_WITH_TIMEOUT = "com.prilaro.mcoin.extra.IS_PROCESSING_DONE_WITH_TIMEOUT";
    public static final String PURCHASE_VALUE = "com.prilaro.mcoin.extra.PURCHASE_VALUE";
    public static final String DESTINATION_PHONE_NUMBER = "com.prilaro.mcoin.extra.DESTINATION_PHONE_NUMBER";
    public static final String KEYWORD = "com.prilaro.mcoin.extra.KEYWORD";
    public static final String IS_PRODUCT_DESCRIPTION_VISIBLE = "com.prilaro.mcoin.extra.IS_PRODUCT_DESCRIPTION_VISIBLE";
    public static final String CLIENT_ID = "com.prilaro.mcoin.extra.CLIENT_ID";
    public static final String CLIENT_PASSWORD = "com.prilaro.mcoin.extra.CLIENT_PASSWORD";
    public static final String PARTNER_ROLE_ID = "com.prilaro.mcoin.extra.PARTNER_ROLE_ID";
    public static final String PARTNER_PASSWORD = "com.prilaro.mcoin.extra.PARTNER_PASSWORD";
    public static final String LANGUAGE_CODE = "com.prilaro.mcoin.extra.LANGUAGE_CODE";
    public static final String LARGE_ACCOUNT = "com.prilaro.mcoin.extra.LARGE_ACCOUNT";
    /**
     * Stored as a String by ErrorFragment, read back in onCreate and onCreateView and shown as the
     * error text.
     */
    public static final String ERROR_MESSAGE = "com.prilaro.mcoin.extra.ERROR_MESSAGE";
}
