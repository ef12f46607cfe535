/*
 * Queries the server for the status of a locally stored transaction. isTransactionPending follows
 * these steps: it reads the transaction's partner credentials, direction, operator, phone number
 * and country from the Workflow content provider; it builds a CHECK_STATUS URL from them; it
 * performs an HTTP GET with HttpURLConnection; and it maps the response text onto State. The call
 * performs network I/O on the calling thread, so on Android it must run off the main thread.
 */
package com.prilaro.mcoin.restore;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ServerApi;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RestoreTransaction {

	/**
	 * QUERYING_ERROR means the request could not be built, sent or read. FAILED covers a negative
	 * code, an unrecognised response, and a transaction with no local row.
	 */
	public enum State {
		
		ENDED_SUCCESSFULLY,
		PROCESSING,
		FAILED,
		QUERYING_ERROR
	}
	
    public static RestoreTransaction.State isTransactionPending(Context context, final String transactionId) {

    	final String[] DB_COLUMNS = {
            Contract.Workflow.PARTNER_ROLE_ID,
            Contract.Workflow.PARTNER_PASSWORD,
            Contract.Workflow.DIRECTION_ID,
            Contract.Workflow.OPERATOR_ID,
            Contract.Workflow.DESTINATION_PHONE_NUMBER,
            Contract.Workflow.COUNTRY_ID};
        
        // The transaction id is passed as a selection argument rather than concatenated into the
        // where clause. Only the first matching row is used.
        Cursor cursor = context.getApplicationContext().getContentResolver().query(
            Contract.Workflow.CONTENT_URI,
            DB_COLUMNS,
            Contract.Workflow.TRANSACTION_ID + "=?",
            new String[]{transactionId},
            null);
        if (cursor.moveToFirst()) {
            String partnerRoleId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PARTNER_ROLE_ID));
            String partnerPassword = cursor.getString(cursor.getColumnIndex(Contract.Workflow.PARTNER_PASSWORD));
            // The direction is stored as an integer column and sent as its decimal text.
            String direction = String.valueOf(cursor.getInt(cursor.getColumnIndex(Contract.Workflow.DIRECTION_ID)));
            String operatorId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.OPERATOR_ID));
            String destinationPhoneNumber = cursor.getString(cursor.getColumnIndex(Contract.Workflow.DESTINATION_PHONE_NUMBER));
            String countryId = cursor.getString(cursor.getColumnIndex(Contract.Workflow.COUNTRY_ID));
            
            String checkStatusRequestUrl = Uri.parse(ServerApi.EndPoint.CHECK_STATUS.get()).buildUpon()
                    .appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID, partnerRoleId)
                    .appendQueryParameter(ServerApi.PARAMETER_PASSWORD, partnerPassword)
                    .appendQueryParameter(ServerApi.PARAMETER_DIRECTION, direction)
                    .appendQueryParameter(ServerApi.PARAMETER_TRANSACTION_ID, transactionId)
                    .appendQueryParameter(ServerApi.PARAMETER_OPERATOR_ID, operatorId)
                    .appendQueryParameter(ServerApi.PARAMETER_DESTINATION_PHONE_NUMBER, destinationPhoneNumber)
                    .appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId).build().toString();
            // The cursor is closed as soon as its values are copied and before any network work,
            // so the early returns below cannot leave it open. The no-row branch closes it
            // separately.
            cursor.close();
    		URL url;
    		try {
    			url = new URL(checkStatusRequestUrl);
    		} catch (MalformedURLException e) {
    			return State.QUERYING_ERROR;
    		}
    
    		InputStream checkStatusResponseInputStream;
    		HttpURLConnection urlConnection;
    		try {
    			// openConnection does not connect. getInputStream sends the request and throws
    			// IOException both for connection failures and for HTTP status 400 or above, and
    			// every such failure becomes QUERYING_ERROR.
    			urlConnection = (HttpURLConnection) url.openConnection();	
    			checkStatusResponseInputStream = new BufferedInputStream(urlConnection.getInputStream());
    		} catch(IOException e) {
    			return State.QUERYING_ERROR;
    		}
    
    		StringBuilder checkStatusResponseStringBuilder = new StringBuilder();
    		// Decodes with the platform default charset. Line breaks are dropped while joining, so
    		// a multi-line body becomes one string.
    		BufferedReader checkStatusResponseBufferedReader = new BufferedReader(new InputStreamReader(checkStatusResponseInputStream));
    		String line;
    		try {
    			while ((line = checkStatusResponseBufferedReader.readLine()) != null) {
    				checkStatusResponseStringBuilder.append(line);
    			}
    		} catch (IOException e) {
    			return State.QUERYING_ERROR;
    		} finally {
    			try {
    				checkStatusResponseBufferedReader.close();
    			} catch (IOException e) {
    				// Nothing is left to release
    			}
    			// Runs after both a full read and a read failure, so the connection is released
    			// before either return.
    			urlConnection.disconnect();
    		}
    
    		String checkStatusResponse =  checkStatusResponseStringBuilder.toString();
    		
    		// "4" means finished, negative values are error codes, 200/202/203 are phases still in progress
    		if (checkStatusResponse.equals("4")) {
    			return State.ENDED_SUCCESSFULLY;
    		} else if (checkStatusResponse.startsWith("-")) {
    			return State.FAILED;
    		} else if (checkStatusResponse.startsWith("200") || checkStatusResponse.startsWith("202") || checkStatusResponse.startsWith("203")) {
    			return State.PROCESSING;
    		} else {
    			return State.FAILED;
    		}
        } else {
            // A missing local row is reported as FAILED rather than QUERYING_ERROR, and no request
            // is made.
            cursor.close();
            return State.FAILED;
        }
    }
    
}
