/*
 * Builds GET requests to the gateway servlets that ServerApi names and queues them for Volley.
 * Each method starts from an endpoint URL and appends the caller's strings as query parameters
 * under ServerApi's names. It wraps the finished URL in a ServerRequest carrying a
 * ServerRequestCode, sets the shared TAG and hands the request to the queue that
 * RequestManager.getInstance supplies. Responses come back as raw strings on the listeners the
 * caller passes in. Each method returns the queued request, so the caller keeps a handle to it and
 * can read its code through getRequestCode.
 */
package com.prilaro.mcoin.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

public class ApiRequest {

	/**
	 * Every request built here carries this one tag, so Volley's tag-based cancel can stop all of
	 * them as a group.
	 */
	public static final String TAG = ApiRequest.class.getSimpleName();

	/**
	 * Sends partner credentials, product, price, operator and country to CHECK_TRANSACTION; the
	 * request is coded CHECK_TRANSACTION_MECHANIC.
	 */
	public static ServerRequest requestCheckTransactionMechanic(Context context,
			String partnerRoleId, String password, String productId, String purchaseValue,
			String operatorId, String countryId, Listener<String> responseListener,
			ErrorListener errorListener) {

		Uri uri = Uri.parse(ServerApi.EndPoint.CHECK_TRANSACTION.get());
		// appendQueryParameter percent-encodes each key and value, so a password such as a&b=c is
		// sent as a%26b%3Dc and cannot split into extra parameters. Parameters appear in the order
		// they are appended here.
		uri = uri.buildUpon().appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID,
				partnerRoleId).appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
				.appendQueryParameter(ServerApi.PARAMETER_PRODUCT_ID, productId)
				.appendQueryParameter(ServerApi.PARAMETER_PURCHASE_VALUE, purchaseValue)
				.appendQueryParameter(ServerApi.PARAMETER_OPERATOR_ID, operatorId)
				.appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId).build();

		String url = uri.toString();

		ServerRequest request = new ServerRequest(url,
				ServerRequestCode.CHECK_TRANSACTION_MECHANIC, responseListener, errorListener);

		request.setTag(TAG);

		// Volley runs queued requests asynchronously and reports to the listeners later, so the
		// returned request has not completed yet.
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	/**
	 * Opens a transaction that names the operator and destination phone number as well as the
	 * client. It shares the OPEN_TRANSACTION endpoint and the OPEN_TRANSACTION_MECHANIC code with
	 * the shorter overload below, so the code alone does not tell the two apart.
	 */
	public static ServerRequest requestOpenTransaction(Context context, String partnerRoleId,
			String password, String productId, String purchaseValue, String clientId,
			String operatorId, String destinationPhoneNumber, String countryId, String direction,
			Listener<String> responseListener, ErrorListener errorListener) {

		Uri uri = Uri.parse(ServerApi.EndPoint.OPEN_TRANSACTION.get());
		// Encoding turns a leading + in destinationPhoneNumber into %2B, so the server does not
		// read it as a space. Here ClientId follows the price, and then come OpId, Destination,
		// CountryId and Direction.
		uri = uri.buildUpon().appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID,
				partnerRoleId).appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
				.appendQueryParameter(ServerApi.PARAMETER_PRODUCT_ID, productId)
				.appendQueryParameter(ServerApi.PARAMETER_PURCHASE_VALUE, purchaseValue)
				.appendQueryParameter(ServerApi.PARAMETER_CLIENT_ID, clientId)
				.appendQueryParameter(ServerApi.PARAMETER_OPERATOR_ID, operatorId)
				.appendQueryParameter(ServerApi.PARAMETER_DESTINATION_PHONE_NUMBER, destinationPhoneNumber)
				.appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId)
				.appendQueryParameter(ServerApi.PARAMETER_DIRECTION, direction).build();

		String url = uri.toString();

		ServerRequest request = new ServerRequest(url,
				ServerRequestCode.OPEN_TRANSACTION_MECHANIC, responseListener, errorListener);

		request.setTag(TAG);

		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	/**
	 * Overload for opening a transaction without an operator or destination: after the price the
	 * query carries only ClientId, CountryId and Direction.
	 */
	public static ServerRequest requestOpenTransaction(Context context, String partnerRoleId,
			String password, String productId, String purchaseValue, String clientId,
			String countryId, String direction, Listener<String> responseListener,
			ErrorListener errorListener) {

		Uri uri = Uri.parse(ServerApi.EndPoint.OPEN_TRANSACTION.get());
		uri = uri.buildUpon().appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID,
				partnerRoleId).appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
				.appendQueryParameter(ServerApi.PARAMETER_PRODUCT_ID, productId)
				.appendQueryParameter(ServerApi.PARAMETER_PURCHASE_VALUE, purchaseValue)
				.appendQueryParameter(ServerApi.PARAMETER_CLIENT_ID, clientId)
				.appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId)
				.appendQueryParameter(ServerApi.PARAMETER_DIRECTION, direction).build();

		String url = uri.toString();

		ServerRequest request = new ServerRequest(url,
				ServerRequestCode.OPEN_TRANSACTION_MECHANIC, responseListener, errorListener);

		request.setTag(TAG);

		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	/**
	 * Checks a client password against an open transaction. The partner's own password goes in the
	 * Password parameter, the client's goes in ClientPass, and TxId names the transaction. The
	 * request is coded CHECK_CLIENT_PASSWORD.
	 */
	public static ServerRequest requestValidateClientPassword(Context context, String partnerRoleId,
			String partnerPassword, String clientPassword, String transactionId, String countryId,
			Listener<String> responseListener, ErrorListener errorListener) {

		Uri uri = Uri.parse(ServerApi.EndPoint.VALIDATE_PASSWORD.get());
		uri = uri.buildUpon().appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID,
				partnerRoleId).appendQueryParameter(ServerApi.PARAMETER_PASSWORD, partnerPassword)
				.appendQueryParameter(ServerApi.PARAMETER_CLIENT_PASSWORD, clientPassword)
				.appendQueryParameter(ServerApi.PARAMETER_TRANSACTION_ID, transactionId)
				.appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId).build();

		String url = uri.toString();

		ServerRequest request = new ServerRequest(url, ServerRequestCode.CHECK_CLIENT_PASSWORD,
				responseListener, errorListener);

		request.setTag(TAG);

		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	/**
	 * Asks CHECK_STATUS about a transaction in a given direction. This overload leaves out the
	 * operator and destination parameters.
	 */
	public static ServerRequest requestStatus(Context context, String partnerRoleId,
			String password, String direction, String transactionId, String countryId,
			Listener<String> responseListener, ErrorListener errorListener) {

		Uri uri = Uri.parse(ServerApi.EndPoint.CHECK_STATUS.get());
		uri = uri.buildUpon().appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID,
				partnerRoleId).appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
				.appendQueryParameter(ServerApi.PARAMETER_DIRECTION, direction)
				.appendQueryParameter(ServerApi.PARAMETER_TRANSACTION_ID, transactionId)
				.appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId).build();

		String url = uri.toString();

		ServerRequest request = new ServerRequest(url, ServerRequestCode.CHECK_STATUS,
				responseListener, errorListener);

		request.setTag(TAG);

		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	/**
	 * Status overload that also sends OpId and Destination, placed before CountryId. Both status
	 * overloads use the CHECK_STATUS code, so listeners sharing one code cannot rely on it to tell
	 * them apart.
	 */
	public static ServerRequest requestStatus(Context context, String partnerRoleId,
			String password, String direction, String transactionId, String operatorId,
			String destinationPhoneNumber, String countryId, Listener<String> responseListener,
			ErrorListener errorListener) {

		Uri uri = Uri.parse(ServerApi.EndPoint.CHECK_STATUS.get());
		uri = uri.buildUpon().appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID,
				partnerRoleId).appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
				.appendQueryParameter(ServerApi.PARAMETER_DIRECTION, direction)
				.appendQueryParameter(ServerApi.PARAMETER_TRANSACTION_ID, transactionId)
				.appendQueryParameter(ServerApi.PARAMETER_OPERATOR_ID, operatorId)
				.appendQueryParameter(ServerApi.PARAMETER_DESTINATION_PHONE_NUMBER, destinationPhoneNumber)
				.appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId).build();

		String url = uri.toString();

		ServerRequest request = new ServerRequest(url, ServerRequestCode.CHECK_STATUS,
				responseListener, errorListener);

		request.setTag(TAG);

		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}

	/**
	 * Fetches price points for a country from GET_PRICE_POINTS; versionId is sent unchanged under
	 * VersionId, next to the partner credentials.
	 */
	public static ServerRequest requestPricePoints(Context context, String partnerRoleId,
			String password, String versionId, String countryId, Listener<String> responseListener,
			ErrorListener errorListener) {

		Uri uri = Uri.parse(ServerApi.EndPoint.GET_PRICE_POINTS.get());
		uri = uri.buildUpon().appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID,
				partnerRoleId).appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
				.appendQueryParameter(ServerApi.PARAMETER_VERSION_ID, versionId)
				.appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId).build();

		String url = uri.toString();

		ServerRequest request = new ServerRequest(url, ServerRequestCode.GET_PRICE_POINTS,
				responseListener, errorListener);

		request.setTag(TAG);

		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}
}
