/*
 * Starts an XL airtime charge through the payment library and then polls a result endpoint until
 * it gets a final answer. PulsaXLPayment stores the caller's context, amount, item and app
 * credentials in fields, and initMimoPay builds the library object, starts the charge, shows a
 * blocking progress dialog and schedules the first poll one second later. Each poll runs
 * PingServerTask off the UI thread, and handleResult then does one of two things. It can decode
 * the return code, show it, report it to the context and record successful charges, or it can
 * schedule the next poll five seconds later. Whether the progress dialog is showing is the shared
 * flag that keeps the polling loop alive.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;
import com.mimopay.merchant.Merchant;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class PulsaXL extends Activity
{
	/**
	 * Caller's context, used for every dialog and toast. handleResult casts it to AseandcbResult
	 * and CallWebpageTask casts it to Activity, so it must be an Activity that implements that
	 * interface.
	 */
	public Context CONTEXT;
	public String MESSAGE, AMOUNT, REFERENCE, GAME_NAME, APP_ID, APP_SECRET, statuses, ITEM;
	public String STATUS_CODE, transResult, transID;
	public ProgressDialog progressDialog;
	public Mimopay mMimopay = null;
	public boolean mbGateway = false;
	/**
	 * bGetResult turns true only once a charge has been started, and onResume checks it.
	 */
	public boolean bGetResult = false, isDone = true;
	/**
	 * Counts the polls that did not give a final reply. handleResult compares it with 14500 to
	 * decide on a timeout.
	 */
	public int pingCount = 0;
	
	/**
	 * Runs runPing on the thread that constructed this object. That is why handleResult,
	 * pingServer and the dialog calls stay on one thread.
	 */
	private final Handler handler = new Handler();
	
	private Runnable runPing = new Runnable(){
	    public void run() {
	        pingServer();
	    }
	};
	
	public PulsaXL() {}
	
	/**
	 * Entry point: it must run before anything else, because every later step reads CONTEXT,
	 * AMOUNT, ITEM, APP_ID and APP_SECRET from these fields.
	 */
	public void PulsaXLPayment(Context ctx, String Messages, String Price, String Item, String AppID, String AppSecret)
	{
		this.CONTEXT = ctx;
		this.MESSAGE = Messages;
		this.AMOUNT = Price;
		this.APP_ID = AppID;
		this.APP_SECRET = AppSecret;
		this.ITEM = Item;
		initMimoPay();
	}
	
	public void initMimoPay() {
        // Transaction id is the current time in seconds
        Long timeStamp = System.currentTimeMillis() / 1000;

        String emailOrUserId = "1000000001";
        String merchantCode = "YOUR_MERCHANT_CODE";
        String productName = this.ITEM;
        // Because the id is in seconds, two payments started within the same second get the same
        // id. The poller and the save request both look transactions up by this id.
        String transactionId = timeStamp.toString();

        String secretGateway = null;
        String secretKeyStaging = null;
        // If either call throws, one or both keys stay null. The check below then shows the toast
        // instead of starting a charge.
        try {
            secretKeyStaging = Merchant.get(true, "1QkJCZ7ONPP/SRZ9OPe49V==");
            secretGateway = Merchant.get(false, "BBSZFxHxpmoSXj6ucFohaw==");
        } catch (Exception e) {
            Log.d("staging error", "e: " + e.toString());
        }

        String currency = "IDR";

        if (secretKeyStaging != null && secretGateway != null) {

            mMimopay = new Mimopay(CONTEXT, emailOrUserId,
                    merchantCode, productName, transactionId,
                    secretKeyStaging, secretGateway, currency,
                    new MimopayInterface() {

                        // Logs the raw result and then each requested value with its index, for
                        // example "[0] value". It also joins them into one text. A null list skips
                        // the loop entirely.
                        @Override
                        public void onReturn(String result,
                                             ArrayList<String> requestedValues) {
                            String toastmsg = "";

                            Log.d("MimopayInterface", "onReturn: " + result);

                            if (requestedValues != null) {
                                toastmsg += result + "\n\n";
                                int j = requestedValues.size();
                                for (int i = 0; i < j; i++) {
                                    String s = requestedValues.get(i);
                                    toastmsg += s + "\n";

                                    Log.d("Return String",
                                            String.format("[%d] %s", i, s));
                                }
                            }

                        }


                    });
            // transID must be set before the first poll is scheduled, since pingServer and
            // SaveTransactionAseanDCB both put it in their URLs.
            transID = transactionId;
            mMimopay.enableLog(true);
            bGetResult = true;
            mMimopay.enableGateway(true);
            // Starts the charge with the amount string exactly as the caller passed it.
            mMimopay.executeXLAirtime(AMOUNT);
            
			progressDialog = new ProgressDialog(CONTEXT);
			// With cancel disabled, Back cannot hide the dialog, so the Cancel button below is the
			// only way a user stops polling.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Payment Processing" + "\nWarning: Cancelling this will cancel your payment" + "\nPlease do not cancel if you have made payment");
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Removes only the poll that is waiting. A request already in flight still
						// finishes, and handleResult then ignores it because the dialog is no
						// longer showing.
						handler.removeCallbacks(runPing);
						progressDialog.dismiss(); // Dismiss dialog
					}
				});
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			
			// Clears any poll left over from an earlier payment on this object, so only one poll
			// chain runs.
			handler.removeCallbacks(runPing);
			
			progressDialog.show();
			handler.postDelayed(runPing, 1000);            

        } else {
            Toast.makeText(CONTEXT, "secretKey problem!",
                    Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * A new task is built for each poll because an AsyncTask instance can be executed only once.
	 */
	public void pingServer() {
		PingServerTask pingServerTask = new PingServerTask();
		pingServerTask.applicationContext = this;
		String url = "https://developer.payments.example/API/GetMimopayResult.aspx?trid=" + transID;
		pingServerTask.execute(new String[]{url});
	}
	
	public void handleResult(String result) {
		// Cancel was pressed while this ping was in flight: polling has stopped
		if(!progressDialog.isShowing()) return;
		// The reply counts as final unless it contains "Error" or "Failed Connect". Those are the
		// fallback strings returned by request and getRequest, so network and read failures lead
		// to a retry. A server body that contains "Error" is retried too.
		if(!result.contains("Error") && !result.contains("Failed Connect")) {
			progressDialog.dismiss();
			STATUS_CODE = getResultStatus(result);
			popup("Result", getResultStatus(result));
			// The cast throws ClassCastException if the caller's context does not implement
			// AseandcbResult.
			AseandcbResult resultDisp = (AseandcbResult)CONTEXT;
			resultDisp.AseandcbChargingResult(transID, STATUS_CODE, AMOUNT, "PulsaXL");
			// Only the decoded text "SUCCESS", which comes from code 50000, records the
			// transaction.
			if(STATUS_CODE.equals("SUCCESS"))
				SaveTransactionAseanDCB();
		} else {
			// Up to 14500 further polls at 5 seconds apart, about 72500 seconds, before the
			// Timeout toast appears. Re-posting after removeCallbacks keeps exactly one poll
			// pending.
			if(pingCount < 14500) {
				pingCount++;
				handler.removeCallbacks(runPing);
				handler.postDelayed(runPing, 5000);
			} else {
				Toast.makeText(CONTEXT, "Timeout", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		}
		
	}
	
	/**
	 * Takes the part after the first ';' and the text before its first ':'. For example,
	 * "x;50000:abc" becomes "50000" and then "SUCCESS". A reply without ';' gives an empty code,
	 * and that maps to "Error".
	 */
	public String getResultStatus(String result) {
		String status = "Error";
		String[] resultArray = result.split(";");
		
		String[] statuses = (resultArray.length > 1 ? resultArray[1] : "").split(":");
		String retcode = statuses[0];
		status = decipherRetCode(retcode);
		return status;
	}
	
	/**
	 * Maps a five-digit return code to a message. Any code not listed here, including the empty
	 * string, gives "Error", which handleResult still treats as final once the reply itself is not
	 * an error string.
	 */
	public String decipherRetCode(String _retCode) {
		String retCode = _retCode;
		String status = "Error";

		switch(retCode) {
			case "50000" :
				status = "SUCCESS"; break;

			case "50001" :
				status = "Pending Transaction";break;

			case "50002" :
				status = "Transaction ID invalid";break;

			case "50004" :
				status = "Retry (Only after pending has been resolved)";break;

			case "50005" :
				status = "Reversed (Not applicable to soft pins/ scratch cards )";break;

			case "50006" :
				status = "This topup code is invalid for this product";break;

			case "51001" :
				status = "Invalid Reload Card";break;

			case "51002" :
				status = "Topup code Expired/ QR code expired";break;

			case "51003" :
				status = "Used Reload Card";break;

			case "51004" :
				status = "Insufficient Fund";break;

			case "51005" :
				status = "Invalid Phone Number / Invalid Account Details / Invalid Qr Code";break;

			case "51006" :
				status = "Payment Was Rejected / Charging Failed";break;

			case "51007" :
				status = "Quota Limit Reached";break;

			case "51008" :
				status = "This transactions has been paid";break;

			case "51009" :
				status = "Waiting for confirmation";break;

			case "51999" :
				status = "Reload Failed.Unknown Error";break;

			case "81001" :
				status = "Database Connection Timeout";break;

			case "81002" :
				status = "Database Error";break;

			case "82001" :
				status = "Timeout";break;

			case "10000" :
				status = "USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)";break;

			case "10001" :
				status = "HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)";break;

			default: 
				status = "Error";		
		}
		return status;
	}
	/**
	 * Starts the charge off the UI thread, then runs the one-off result query once it is done.
	 */
	private class paymentTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            mMimopay.executeXLAirtime(AMOUNT);

            return null;
        }

        protected void onPostExecute(Void result) {

			pingServerForResult();

        }
		
    }	
	
	
	public void paymentResult() {
	}
	
	/**
	 * Records a successful charge with the app id, the transaction id and the amount. It is
	 * reached only from handleResult when the status is SUCCESS.
	 */
	public void SaveTransactionAseanDCB() {
		SaveTask saveTask = new SaveTask();
		saveTask.applicationContext = CONTEXT;
		// Uri.encode escapes each value so that characters such as '&' or spaces cannot split the
		// query string.
		String url = "http://203.0.113.10/Game/API/Addtransaction.aspx?forestID=" + Uri.encode(APP_ID) + "&rcode=" + Uri.encode(transID) + "&amount=" + Uri.encode(AMOUNT) + "&cur=IDR&telco=MIMOPAY-PulsaXL&status=Success";
		saveTask.execute(new String[]{url});
	}
	
	
	/**
	 * One-off query whose reply is shown only as a toast. Unlike pingServer, it does not feed
	 * handleResult or schedule further polls.
	 */
	public void pingServerForResult() {
		
		CallWebpageTask task = new CallWebpageTask();
		task.applicationContext = CONTEXT;
		String url = "https://developer.payments.example/API/GetMimopayResult.aspx?trid=testMimo1";

		task.execute(new String[]{url});

	}
	
	/**
	 * Shows a spinner for as long as the save request runs. The spinner closes whatever the reply
	 * is, and the reply is thrown away.
	 */
	private class SaveTask extends AsyncTask<String, Void, String> {
		
		protected Context applicationContext;
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog
				.show(applicationContext, "Initializing", "Please Wait...", true);
		}
		
		
		@Override
		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);
		}
		
		protected void onPostExecute(String result) {
			dialog.cancel();
		}
	}
	
	//get pulsaxl result
	private class CallWebpageTask extends AsyncTask<String, Void, String> {
		
		protected Context applicationContext;
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {

		}
		
		
		@Override
		protected String doInBackground(String... urls){
			String response = getRequest(urls[0]);
			// Writes the shared transResult field from the background thread.
			transResult = response;
			return response;
		}

		/**
		 * onPostExecute already runs on the UI thread, so runOnUiThread runs the toast at once.
		 */
		protected void onPostExecute(final String result) {
			final Activity act = (Activity)CONTEXT;
			act.runOnUiThread(new Runnable() {
					public void run() {
					Toast.makeText(act.getBaseContext(), "ID:" + transID + "\nResult " + result, Toast.LENGTH_SHORT).show();
					}
				});
		}
	}
	
	private class PingServerTask extends AsyncTask<String, Void, String> {
		
		protected Context applicationContext;
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			// Shows the shared dialog again before each request. While the dialog is already up,
			// this changes nothing.
			progressDialog.show();
		}
		
		
		@Override
		protected String doInBackground(String... urls){
			// Both the string returned here and transResult carry the raw reply. handleResult
			// receives the returned copy.
			return ping(urls[0]);
		}
		
		public String ping(String url) {
			String response = getRequest(url);
			transResult = response;
			return response;
		}

		protected void onPostExecute(final String result) {
			handleResult(result);
		}
	}
	
	
	/**
	 * Passes the URL through AdcbHelper.serverUrl before building the GET. Any exception leaves
	 * the "Failed Connect" fallback in place. The finally block shuts down this call's own client,
	 * whether or not the request succeeded.
	 */
	public String getRequest(String Url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
		String sret = "Failed Connect to server!";
		HttpResponse response;
		try {
			response = httpclient.execute(request);
			sret = request(response);
		} catch (Exception e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return sret;
	}
	/**
	 * Reads the whole body line by line and adds "\n" after each line, so a body "a;b" comes back
	 * as "a;b\n". A missing entity or any read failure gives "Error".
	 */
	public static String request(HttpResponse response) {
		String result = "Error";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null) {
				str.append(line + "\n");            
			}
			in.close();
			result = str.toString();
		} catch (Exception ex) {
			result = "Error";
		}
		return result;
	}

	
	/**
	 * Finds the views by the ids 1, 2 and 3 that popUpBuilder assigns. Those ids must stay in step
	 * with that method, or findViewById returns null.
	 */
	protected void popup(String title, String message) {
		
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout dialogLayout = popUpBuilder();
		dialog.setContentView(dialogLayout);

		TextView title_tv = (TextView) dialog.findViewById(1);
		title_tv.setText(title);

		TextView message_tv = (TextView) dialog.findViewById(2);
		message_tv.setText(message);

		Button continue_btn = (Button) dialog.findViewById(3);
		continue_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		dialog.show();
	}
	
	/**
	 * Builds the dialog layout in code: title, message and button stacked vertically. Margins are
	 * converted from dp to pixels with scale.
	 */
	protected LinearLayout popUpBuilder() {

		// Top
		float scale = CONTEXT.getResources().getDisplayMetrics().density;

		TextView title_tv = new TextView(CONTEXT);
		title_tv.setId(1);
		LinearLayout.LayoutParams lparam1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparam1.gravity = Gravity.CENTER_HORIZONTAL;
		title_tv.setLayoutParams(lparam1);
		title_tv.setGravity(Gravity.CENTER);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		title_tv.setText("Title");
		title_tv.setTextColor(Color.BLACK);

		// Middle
		TextView message_tv = new TextView(CONTEXT);
		message_tv.setId(2);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Rounds dp to whole pixels. For example, at density 2.0, 30 dp becomes (int)(60 + 0.5) =
		// 60 px.
		txtParam.setMargins((int)(30*scale+0.5f), (int)(20*scale+0.5f), (int)(30*scale+0.5f), (int)(30*scale+0.5f));
		txtParam.gravity = Gravity.CENTER_HORIZONTAL;
		message_tv.setLayoutParams(txtParam);
		message_tv.setGravity(Gravity.CENTER);
		message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message_tv.setText("This is the message that is going to be displayed");
		message_tv.setTextColor(Color.GRAY);

		// Bottom
		Button continue_btn = new Button(CONTEXT);
		continue_btn.setId(3);
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnParam.setMargins(0, (int)(10*scale+0.5f), 0, (int)(10*scale+0.5f));
		btnParam.gravity = Gravity.CENTER_HORIZONTAL;
		continue_btn.setLayoutParams(btnParam);
		continue_btn.setBackgroundColor(Color.parseColor("#47ae33")); 
		continue_btn.setText("CONTINUE"); 
		continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		continue_btn.setTextColor(Color.WHITE);

		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0, (int)(30*scale+0.5f), 0, (int)(30*scale+0.5f));
		layoutBot.setLayoutParams(lparamz);

		layoutBot.addView(title_tv);
		layoutBot.addView(message_tv);
		layoutBot.addView(continue_btn);

		// Main
		LinearLayout mainLayout = new LinearLayout(CONTEXT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(lparams7);

		mainLayout.addView(layoutBot);

		return mainLayout;
	}
	
	/**
	 * paymentResult runs only after initMimoPay has started a charge.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (bGetResult) 
			paymentResult();

	}

}
