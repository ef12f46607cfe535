/*
 * Holds the gateway endpoint URLs and the query parameter names that ApiRequest sends. BASE_PATH
 * reads the mcoin.server system property, with a fixed fallback. Each other constant appends its
 * servlet path to BASE_PATH when the enum is initialised, so the property has to be set before
 * EndPoint is first used; changing it later has no effect.
 */
package com.prilaro.mcoin.request;

public class ServerApi {

	public enum EndPoint {

		/**
		 * This constant has to stay first: the later constants receive it as an argument and read
		 * its path in their constructors.
		 */
		BASE_PATH(System.getProperty("mcoin.server", "http://mb.gateway.example/neo-mb-facade")),
		GET_PRICE_POINTS(BASE_PATH, "/inAppGetPricePointsServlet"),
		CHECK_TRANSACTION(BASE_PATH, "/inAppTransactionMechanicServlet"),
		OPEN_TRANSACTION(BASE_PATH, "/inAppOpenTransactionServlet"),
		CHECK_STATUS(BASE_PATH, "/inAppGetStatusServlet"),
		VALIDATE_PASSWORD(BASE_PATH, "/inAppCheckPasswordServlet");

		private final String mPath;

		private EndPoint(String path) {
			mPath = path;
		}

		private EndPoint(EndPoint basePath, String path) {
			// Concatenates directly, so the servlet path must start with "/" and the base must not
			// end with one.
			mPath = basePath.get() + path;
		}

		public final String get() {
			return mPath;
		}
	}

	public static final String PARAMETER_PARTNER_ROLE_ID = "PartnerRoleId";
	public static final String PARAMETER_PASSWORD = "Password";
	public static final String PARAMETER_VERSION_ID = "VersionId";
	public static final String PARAMETER_COUNTRY_ID = "CountryId";
	public static final String PARAMETER_PRODUCT_ID = "ProductId";
	public static final String PARAMETER_PURCHASE_VALUE = "PurchaseValue";
	public static final String PARAMETER_OPERATOR_ID = "OpId";
	public static final String PARAMETER_CLIENT_ID = "ClientId";
	public static final String PARAMETER_DESTINATION_PHONE_NUMBER = "Destination";
	public static final String PARAMETER_DIRECTION = "Direction";
	public static final String PARAMETER_TRANSACTION_ID = "TxId";
	public static final String PARAMETER_CLIENT_PASSWORD = "ClientPass";

}
