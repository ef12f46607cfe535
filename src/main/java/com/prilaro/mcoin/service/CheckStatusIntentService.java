/*
 * Polls the purchase-status endpoint for one workflow and reports the result as a local broadcast.
 * onHandleIntent reads the workflow row named by the intent's id from the content provider. It
 * builds the status URL from that row's partner, transaction, operator, phone and country columns,
 * then requests the URL up to six times. A body of exactly "4" sends ACTION_PURCHASE_SUCCESS,
 * while an exception or six answers without "4" send ACTION_PURCHASE_ERROR.
 */
package com.prilaro.mcoin.service;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.prilaro.mcoin.extra.Extra;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ServerApi;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckStatusIntentService extends IntentService {

	/**
	 * Local broadcast actions. Receivers register for them with LocalBroadcastManager, and the
	 * intents sent carry no extras.
	 */
	public static final String ACTION_PURCHASE_SUCCESS = "com.prilaro.mcoin.action.PURCHASE_SUCCESS";
	public static final String ACTION_PURCHASE_ERROR = "com.prilaro.mcoin.action.PURCHASE_ERROR";

	public CheckStatusIntentService() {
		super(CheckStatusIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A missing extra yields id 0, which is queried like any other row id.
		long workflowId = intent.getLongExtra(Extra.CURRENT_WORKFLOW_ID, 0);

		Cursor cursor = getContentResolver().query(
				ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, workflowId),
				new String[] { Contract.Workflow.PARTNER_ROLE_ID,
						Contract.Workflow.PARTNER_PASSWORD, Contract.Workflow.DIRECTION_ID,
						Contract.Workflow.TRANSACTION_ID, Contract.Workflow.OPERATOR_ID,
						Contract.Workflow.DESTINATION_PHONE_NUMBER,
						Contract.Workflow.COUNTRY_ID }, null, null, null);

		// Stays null when the cursor has no row. new URL(null) then throws inside the loop, so the
		// first try ends in an error broadcast.
		String urlStatus = null;

		if (cursor.moveToFirst()) {
			String partnerRoleId = cursor.getString(cursor
					.getColumnIndex(Contract.Workflow.PARTNER_ROLE_ID));
			String password = cursor.getString(cursor
					.getColumnIndex(Contract.Workflow.PARTNER_PASSWORD));
			String direction = String.valueOf(cursor.getInt(cursor
					.getColumnIndex(Contract.Workflow.DIRECTION_ID)));
			String transactionId = cursor.getString(cursor
					.getColumnIndex(Contract.Workflow.TRANSACTION_ID));
			String operatorId = cursor.getString(cursor
					.getColumnIndex(Contract.Workflow.OPERATOR_ID));
			String destinationPhoneNumber = cursor.getString(cursor
					.getColumnIndex(Contract.Workflow.DESTINATION_PHONE_NUMBER));
			String countryId = cursor.getString(cursor
					.getColumnIndex(Contract.Workflow.COUNTRY_ID));

			// appendQueryParameter encodes each key and value, so a password or phone number
			// containing '+' or '&' reaches the server as written.
			urlStatus = Uri.parse(ServerApi.EndPoint.CHECK_STATUS.get()).buildUpon()
					.appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID, partnerRoleId)
					.appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
					.appendQueryParameter(ServerApi.PARAMETER_DIRECTION, direction)
					.appendQueryParameter(ServerApi.PARAMETER_TRANSACTION_ID, transactionId)
					.appendQueryParameter(ServerApi.PARAMETER_OPERATOR_ID, operatorId)
					.appendQueryParameter(ServerApi.PARAMETER_DESTINATION_PHONE_NUMBER, destinationPhoneNumber)
					.appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId).build()
					.toString();
		}

		cursor.close();

		// Each answer other than "4" is followed by a 10-second sleep, so six such answers add up
		// to 60 seconds of waiting before the error broadcast.
		int tries = 6;
		HttpURLConnection urlConnection = null;
		boolean successfullCheck = false;

		while (tries > 0) {
			// This is true only when the previous pass succeeded; it stops the loop before another
			// request is made.
			if (successfullCheck) {
				return;
			}

			tries--;

			// Any failure ends polling at once with no further tries. This includes an HTTP error
			// status that makes getInputStream throw, an unreadable body and an interrupted sleep.
			try {
				URL url = new URL(urlStatus);
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());

				StringBuilder sb = new StringBuilder();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				String line = null;
				// readLine drops line breaks, so a body of "4\n" still compares equal to "4".
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				String responseString = sb.toString();

				// "4" is the status of a completed purchase
				if (responseString.equals("4")) {
					LocalBroadcastManager.getInstance(
							getApplicationContext()).sendBroadcast(
							new Intent(ACTION_PURCHASE_SUCCESS));
					successfullCheck = true;
				} else {
					// Sleeps the worker thread. IntentService handles intents one at a time, so
					// later intents wait behind this poll.
					Thread.sleep(10000);
				}
			} catch (Exception e) {
				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(new Intent(ACTION_PURCHASE_ERROR));

				return;
			} finally {
				// Runs on every pass, on the success and exception paths too, so each connection
				// is released before the next request.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		// Covers a success on the sixth try: tries is then 0, so the loop exits before the check
		// at its top can return.
		if (successfullCheck) {
			return;
		}

		LocalBroadcastManager.getInstance(
				getApplicationContext()).sendBroadcast(
				new Intent(ACTION_PURCHASE_ERROR));

	}

}
