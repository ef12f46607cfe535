package com.prilaro.mcoin.service;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ServerApi;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckStatusIntentService extends IntentService {

	public static final String ACTION_PURCHASE_SUCCESS = "com.prilaro.mcoin.action.PURCHASE_SUCCESS";
	public static final String ACTION_PURCHASE_ERROR = "com.prilaro.mcoin.action.PURCHASE_ERROR";

	public CheckStatusIntentService() {
		super(CheckStatusIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		long workflowId = intent.getLongExtra("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0);

		Cursor cursor = getContentResolver().query(
				ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, workflowId),
				new String[] { "partner_role_id",
						"partner_password", "direction_id",
						"transaction_id", "operator_id",
						"destination_phone_number",
						"country_id" }, null, null, null);

		String urlStatus = null;

		if (cursor.moveToFirst()) {
			String partnerRoleId = cursor.getString(cursor
					.getColumnIndex("partner_role_id"));
			String password = cursor.getString(cursor
					.getColumnIndex("partner_password"));
			String direction = String.valueOf(cursor.getInt(cursor
					.getColumnIndex("direction_id")));
			String transactionId = cursor.getString(cursor
					.getColumnIndex("transaction_id"));
			String operatorId = cursor.getString(cursor
					.getColumnIndex("operator_id"));
			String destinationPhoneNumber = cursor.getString(cursor
					.getColumnIndex("destination_phone_number"));
			String countryId = cursor.getString(cursor
					.getColumnIndex("country_id"));

			urlStatus = Uri.parse(ServerApi.EndPoint.CHECK_STATUS.get()).buildUpon()
					.appendQueryParameter("PartnerRoleId", partnerRoleId)
					.appendQueryParameter("Password", password)
					.appendQueryParameter("Direction", direction)
					.appendQueryParameter("TxId", transactionId)
					.appendQueryParameter("OpId", operatorId)
					.appendQueryParameter("Destination", destinationPhoneNumber)
					.appendQueryParameter("CountryId", countryId).build()
					.toString();
		}

		cursor.close();

		int tries = 6;
		HttpURLConnection urlConnection = null;
		boolean successfullCheck = false;

		while (tries > 0) {
			if (successfullCheck) {
				return;
			}

			tries--;

			try {
				URL url = new URL(urlStatus);
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());

				StringBuilder sb = new StringBuilder();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				String line = null;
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
					Thread.sleep(10000);
				}
			} catch (Exception e) {
				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(new Intent(ACTION_PURCHASE_ERROR));

				return;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		if (successfullCheck) {
			return;
		}

		LocalBroadcastManager.getInstance(
				getApplicationContext()).sendBroadcast(
				new Intent(ACTION_PURCHASE_ERROR));

	}

}
