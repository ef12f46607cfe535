/*
 * Starts a voucher top-up through a Mimopay object and shows a spinner dialog that cannot be
 * dismissed by tapping outside it. It then polls a result URL keyed by the transaction ID until a
 * reply parses as a result or the retry cap is reached. Polling runs as a loop: handler posts
 * runPing, pingServer starts a PingServerTask, its background GET hands the reply to handleResult,
 * and failure reposts runPing. A decoded result is shown, passed to CONTEXT as AseandcbResult and
 * recorded by a second GET. SevelinVoucherPayment must run first, since it sets CONTEXT, helper
 * and the dialog that every later step uses.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shared state lives in public fields: initMimoPay writes transID and progressDialog, handleResult
 * writes STATUS_CODE and AMOUNT, and SaveTransactionAseanDCB reads both.
 */
class Sevelin extends Activity{
	/*ATTRIBUTES*/
	//Mimopay
	public Mimopay mMimopay = null;
	public boolean mbGateway = false;
	public boolean bGetResult = false;
	/**
	 * Seconds-since-epoch string from initMimoPay, used as the trid for polling and as
	 * transactionid when saving.
	 */
	public String transID;
	public String transResult;
	/**
	 * Counts rescheduled polls; handleResult stops retrying once it reaches 14500.
	 */
	public int pingCount = 0;
	public ProgressDialog progressDialog;
	public String GAME_NAME;
	public String REFERENCE;
	public String ITEM;
	public String AMOUNT;
	public Dialog progDialog;
	public String statuses;
	public String MESSAGE;
	public String APP_ID;
	public String APP_SECRET;
	/**
	 * Holds the decoded status text from decipherRetCode, not the raw numeric code, so the saved
	 * status is text such as "OK".
	 */
	public String STATUS_CODE;
	public Context CONTEXT;
	//Handler Runnable
	private final Handler handler = new Handler();
	/**
	 * Each run starts one background poll; handleResult decides whether to post it again.
	 */
	private Runnable runPing = new Runnable(){
	    public void run() {
	       pingServer();
	    }
	};
	private AdcbHelper helper;
	
	public Sevelin(){
		
	}
	/**
	 * Stores the caller's context, item, app ID and helper before starting the payment, because
	 * initMimoPay and every later callback read these fields.
	 */
	public void SevelinVoucherPayment(Context ctx,String Messages,String Item, String AppID,String AppSecret,AdcbHelper help){
		
		this.CONTEXT = ctx;
		this.MESSAGE = Messages;
		this.APP_ID = AppID;
		this.APP_SECRET = AppSecret;
		this.ITEM = Item;
		this.helper=help;
		initMimoPay();
	}
	//INITIALIZE MIMOPAY
		public void initMimoPay(){
			// The transaction ID is the current time in whole seconds, e.g. 1700000000123 ms
			// becomes "1700000000", so two payments started within the same second share an ID.
			Long timeStamp = (System.currentTimeMillis()/1000);
			String emailOrUserID = "YOUR_USER_ID";
			String merchantCode="YOUR_MERCHANT_CODE";
			String product = ITEM;
			String transactionID = timeStamp.toString();
			String secretKeyStaging = null;
			String secretKeyGateway = null;
			
			transID = transactionID;
			// If Merchant.get throws, the exception is only logged and the keys stay null, which
			// routes to the "secretKey problem!" branch below.
			try {
				secretKeyStaging = Merchant.get(true, "1QkJCZ7ONPP/SRZ9OPe49V==");
				secretKeyGateway = Merchant.get(false, "BBSZFxHxpmoSXj6ucFohaw==");
			} catch (Exception e) {
				helper.logger("Sevelin: Exception: "+e.toString());;
			}
			String currency = "IDR";
	
			//check if the secret keys are ready at this point, if NULL, cancel the operation
			if((secretKeyStaging != null) && (secretKeyGateway != null)){
				mMimopay = new Mimopay(CONTEXT, emailOrUserID, merchantCode, product, transactionID, secretKeyStaging, 
				secretKeyGateway, currency, new MimopayInterface()
			{
			// Joins caller and each result line into a local message and logs each line with its
			// index, e.g. "[0] first line".
			@Override
			public void onReturn(String caller, ArrayList<String> results) {
				
				String toastmsg="";
				Log.d("MimopayInterface","onReturn: "+caller);
				
				if (results != null){
					toastmsg += caller+"\n\n";
					int j = results.size();
					//debugging messages only to LogCat
					for(int i=0; i<j; i++){
						String s = results.get(i);
						toastmsg += s + "\n";
						Log.d("Return String",String.format("[%d] %s",i,s));
					}
				}
			}
		});
				transID = transactionID;
		//enable to test in GATEWAY environment
			mMimopay.enableGateway(true);
			
			//enable device logging, for debugging only
			mMimopay.enableLog(true);
			
			// The top-up is started before the dialog is built, so the spinner appears only after
			// executeTopup returns.
			bGetResult = true;
			mMimopay.executeTopup("sevelin");

			progressDialog = new ProgressDialog(CONTEXT);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
	        // Cancel removes any pending poll and hides the dialog; a poll already in flight is
	        // stopped by the isShowing check in handleResult.
	        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        handler.removeCallbacks(runPing);
	                        progressDialog.dismiss();
	                    }
	                });
			// Clearing callbacks first keeps at most one poll pending; the first poll fires after
			// 1 second.
			handler.removeCallbacks(runPing); 
			progressDialog.show();
			handler.postDelayed(runPing, 1000);
		}else{
			Toast.makeText(getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
			helper.logger("Sevelin: Secret Key Problem");
		}
	}
	
	//PING SERVER FOR RESULTS
	public void pingServer(){
		// Each poll builds a fresh task because an AsyncTask instance can only be executed once.
		PingServerTask task = new PingServerTask();
		task.applicationContext = this;
		StringBuilder builder = new StringBuilder();
		builder.append("https://developer.dcbgateway.example/API/GetMimopayResult.aspx?trid=").append(transID);
		String url = builder.toString();
		task.execute(new String[] { url });
	}
	
	//HANDLE RESULT
		public void handleResult(String result){
			helper.logger("Sevelin: Ping Server Completed: "+result);
			// Cancel was pressed while this ping was in flight: polling has stopped
			if(!progressDialog.isShowing()) return;
			// Replies containing "Error" (from request) or "Failed Connect" (from getRequest) mean
			// no result yet, so the poll is retried; any other reply is treated as final.
			if(!result.contains("Error") && !result.contains("Failed Connect")){
				progressDialog.dismiss();
				// STATUS_CODE and AMOUNT must be set before SaveTransactionAseanDCB, which reads
				// these fields rather than its argument for the URL.
				STATUS_CODE = getResultStatus(result);
				AMOUNT = getResultAmount(result);
				popup("Result",getResultStatus(result));
				// CONTEXT must implement AseandcbResult or this cast throws ClassCastException.
				AseandcbResult aseandcbResult = (AseandcbResult) CONTEXT;
				aseandcbResult.AseandcbChargingResult(transID, getResultStatus(result), getResultAmount(result), "Sevelin");
				SaveTransactionAseanDCB(getResultAmount(result));
			}else{
				// Retries every 5 seconds, so the cap of 14500 allows about 72500 seconds of
				// polling before "Timeout".
				if(pingCount < 14500){
					pingCount++;
					handler.removeCallbacks(runPing); 
					handler.postDelayed(runPing, 5000);
				}else{
					Toast.makeText(CONTEXT, "Timeout", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
			}
		}
	//SHOW REUSABLE DIALOG
		protected void popup(String title, String message) {
			helper.popup(title,message);
		}
	
	/**
	 * Builds a vertical title, message and button layout; ids 1, 2 and 3 let a caller find the
	 * views and replace the sample text. The button has no listener here.
	 */
	protected LinearLayout popUpBuilder(){
		//Popup starts here
		float scale = CONTEXT.getResources().getDisplayMetrics().density;

		/*TITLE*/
		TextView title_tv = new TextView(CONTEXT);
		title_tv.setId(1);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		title_tv.setLayoutParams(lparams);
		title_tv.setGravity(Gravity.CENTER);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		title_tv.setText("Title");
		title_tv.setTextColor(Color.BLACK);
		
		/*MESSAGE*/
		TextView message_tv = new TextView(CONTEXT);
		message_tv.setId(2);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Converts dp to pixels with rounding: at density 2.0, 30 * 2.0 + 0.5 = 60.5, cast to 60.
		txtParam.setMargins((int) (30 * scale + 0.5f), (int) (20 * scale + 0.5f), (int) (30 * scale + 0.5f), (int) (30 * scale + 0.5f));
		txtParam.gravity = Gravity.CENTER_HORIZONTAL;
		message_tv.setLayoutParams(txtParam);
		message_tv.setGravity(Gravity.CENTER);
		message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		message_tv.setText("This is the message that is going to be displayed");
		message_tv.setTextColor(Color.GRAY);
		
		/*BUTTON*/
		Button continue_btn = new Button(CONTEXT);
		continue_btn.setId(3);
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnParam.setMargins(0, (int) (10 * scale + 0.5f), 0, (int) (10 * scale + 0.5f));
		btnParam.gravity = Gravity.CENTER_HORIZONTAL;
		continue_btn.setLayoutParams(btnParam);
		continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
		continue_btn.setText("CONTINUE");
		continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		continue_btn.setTextColor(Color.WHITE);
		
		/*BOTTOM LAYOUT*/
		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutBotParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutBotParams.setMargins(0, (int) (30 * scale + 0.5f),0,(int) (30 * scale + 0.5f));
		layoutBot.setLayoutParams(layoutBotParams);
		layoutBot.addView(title_tv);
		layoutBot.addView(message_tv);
		layoutBot.addView(continue_btn);
		
		/*MAIN LAYOUT*/
		LinearLayout mainLayout = new LinearLayout(CONTEXT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainParams);
		mainLayout.addView(layoutBot);
		
		return mainLayout;
	}
	//METHODOGY METHODS
	public String getResultStatus(String result){
		String finalret="";
		String ab[] = result.split(";");
		String abc[] = (ab.length > 1 ? ab[1] : "").split(":");
		finalret = abc[0];
		return decipherRetCode(finalret);
	}
	/**
	 * Same split as getResultStatus but returns the part after ':', e.g. "x;50000:10000\n" gives
	 * "10000"; trim strips the newline that request appends.
	 */
	public String getResultAmount(String result){
		String[] ab = result.split(";");
		String abc[] = (ab.length > 1 ? ab[1] : "").split(":");

		return abc.length > 1 ? abc[1].trim() : "";
	}
	/**
	 * Maps a numeric status string to its message; any code not listed, including "", returns
	 * "Error".
	 */
	public String decipherRetCode(String retCode){
		String result = "Error";
		switch(retCode){
        case "50000":
			result = "OK";
		  break;
        case "50001":
			result = "Pending Transaction";
			break;
        case "50002":
			result = "Transaction ID invalid";
			break;
        case "50004":
			result = "Retry (Only after pending has been resolved)";
			break;
        case "50005":
			result = "Reversed (Not applicable to soft pins/ scratch cards )";
			break;
        case "50006":
			result = "This topup code is invalid for this product";
			break;
        case "51001":
			result = "Invalid Reload Card";
			break;
        case "51002":
  			result = "Topup code Expired/ QR code expired";
            break;
        case "51003":
			result = "Used Reload Card";
			break;
        case "51004":
			result = "Insufficient Fund";
			break;
        case "51005":
			result = "Invalid Phone Number / Invalid Account Details / Invalid Qr Code";
			break;
        case "51006":
			result = "Payment Was Rejected / Charging Failed";
			break;
        case "51007":
			result = "Quota Limit Reached";
			break;
		case "51008":
			result = "This transactions has been paid";
			break;
		case "51009":
			result = "Waiting for confirmation";
			break;
        case "51999":
			result = "Reload Failed.Unknown Error";
			break;
        case "81001":
			result = "Database Connection Timeout";
			break;
        case "81002":
			result = "Database Error";
			break;
        case "82001":
            result = "Timeout";
            break;
        case "10000":
        	result = "USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)";
        	break;
        case "10001":
        	result = "HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)";
        	break;
		}
		return result;
	}
	/**
	 * Sends the decoded status, amount, app ID and subscriber ID as URL-encoded query parameters
	 * through a SaveTask GET.
	 */
	public void SaveTransactionAseanDCB(String amt){
		SaveTask save = new SaveTask();
		save.applicationContext = CONTEXT;
		StringBuilder builder = new StringBuilder();
		String userid = null;
		// If reading the IMSI fails, the user is shown a SIM popup and msisdn is sent as an empty
		// value.
		try {
            userid = helper.getImsi();
		} catch (Exception e) {
			popup("Sevelin","Error Detecting SIM\nPlease insert a SIM Card");
			helper.logger("Sevelin: Exception: "+e.toString());
		}
		
		try {
			builder.append("http://203.0.113.10/AseanDCBAPI/Request/AddTransaction.aspx?")
			.append("forestid=").append(URLEncoder.encode(this.APP_ID,"UTF-8"))
			.append("&transactionid=").append(URLEncoder.encode(transID,"UTF-8"))
			.append("&msisdn=").append(URLEncoder.encode(userid == null ? "" : userid,"UTF-8"))
			.append("&amount=").append(URLEncoder.encode(AMOUNT,"UTF-8"))
			.append("&description=").append(URLEncoder.encode("MIMOPAY","UTF-8"))
			.append("&status=").append(URLEncoder.encode(STATUS_CODE,"UTF-8"))
			.append("&telco=").append(URLEncoder.encode("Sevelin","UTF-8"));
		} catch (UnsupportedEncodingException e) {
			popup("Sevelin","Error Saving Transaction");
			helper.logger("Sevelin: Exception: "+e.toString());
		}
		String url = builder.toString();
		save.execute(new String[] { url });
	}
	/**
	 * Builds a title, message and "Finish" button column with ids 1, 2 and 3; margins use the same
	 * dp-to-pixel rounding as popUpBuilder.
	 */
	public LinearLayout ResultDialogBuilder(){
		float scale = CONTEXT.getResources().getDisplayMetrics().density;
	
		TextView titleTxt = new TextView(CONTEXT);
		LinearLayout.LayoutParams titleTxtParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTxtParams.setMargins((int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f));
		titleTxt.setLayoutParams(titleTxtParams);
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleTxt.setText("Title");
		titleTxt.setId(1);
		
		TextView messageTxt = new TextView(CONTEXT);
		LinearLayout.LayoutParams messageTxtParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageTxtParams.setMargins((int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f));
		messageTxt.setLayoutParams(messageTxtParams);
		messageTxt.setText("This will be the result");
		messageTxt.setId(2);
		
		Button closeBtn = new Button(CONTEXT);
		LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeBtn.setLayoutParams(closeBtnParams);
		closeBtn.setText("Finish");
		closeBtn.setId(3);
		
		LinearLayout contLayout = new LinearLayout(CONTEXT);
		contLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contLayout.setLayoutParams(contParam);
		contLayout.addView(titleTxt);
		contLayout.addView(messageTxt);
		contLayout.addView(closeBtn);
		
		return contLayout;
	}
	//CALLBACK
		private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
		{ @Override 
		    public void onReceive(Context context, Intent intent)
		    {	passToInterface(intent);
		    }
		};
		
	//PASS RESULTS TO INTERFACE
	private void passToInterface(Intent intent){
		String result = intent.getStringExtra("result");
		String amount = intent.getStringExtra("amount");
		SevelinResult sevelinResult = (SevelinResult) CONTEXT;
		sevelinResult.SevelinChargingResult(result,amount);
	}
	/**
	 * Polls with the fixed trid "sevelin1" rather than transID, then toasts transID with the
	 * reply.
	 */
	public void pingServerForResult(){
		CallWebpageTask task = new CallWebpageTask();
		task.applicationContext = CONTEXT;
        StringBuilder builder = new StringBuilder();
        builder.append("https://developer.dcbgateway.example/API/GetMimopayResult.aspx?trid=").append("sevelin1");
        String url = builder.toString();
        task.execute(new String[] { url });
	}
	/**
	 * Blocking GET; here it is only called from AsyncTask background threads. Any exception leaves
	 * the default "Failed Connect to server!" text, which handleResult treats as retryable.
	 */
	public String getRequest(String Url){
	    HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
		String sret = "Failed Connect to server!";

		try {
			HttpResponse response = client.execute(request);
			sret = request(response);
		}catch(Exception e){
		}
		  
		return sret;
	}
	private class CallWebpageTask extends AsyncTask<String, Void, String>
    {
        protected Context applicationContext;
        private ProgressDialog dialog;

		@Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... urls) 
        {
           String gotmessage=getRequest(urls[0]);
           // Writes the shared transResult field from the background thread.
           transResult = gotmessage;
           return gotmessage;
        }

		protected void onPostExecute(final String result)
        {
			final Activity act = (Activity) CONTEXT;
			act.runOnUiThread(new Runnable(){
				  public void run() {
					  Toast.makeText(act.getBaseContext(), "ID:"+transID+"\nResult "+result, Toast.LENGTH_SHORT).show();
				  }
			});
        }
    }
	/**
	 * Runs executeTopup off the UI thread and returns nothing, so results must be read later
	 * through mMimopay.
	 */
	private class paymentTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) 
        {
			//payment has been processed without return values
			mMimopay.executeTopup("sevelin");
		
			return null;
        }

		protected void onPostExecute(Void result)
        {
        
        }
    }
	private class SaveTask extends AsyncTask<String, Void, String>
    {
        protected Context applicationContext;
        private ProgressDialog dialog;

		@Override
        protected void onPreExecute()
        {
        	// applicationContext must be set before execute, since this indeterminate dialog is
        	// shown with it; onPostExecute cancels it.
        	dialog = ProgressDialog.show(applicationContext,"Initializing", "Please Wait...", true);
        	helper.logger("Sevelin: Save Transaction Initiated");
        }

        @Override
        protected String doInBackground(String... urls) 
        {
        	String gotmessage=getRequest(urls[0]);
           return gotmessage;
     
        }

		protected void onPostExecute(final String result)
        {
			dialog.cancel();
			helper.logger("Sevelin: Save Transaction Completed: "+result);
        }
    }
	private class PingServerTask extends AsyncTask<String, Void, String>
    {
        protected Context applicationContext;
        private ProgressDialog dialog;

		@Override
        protected void onPreExecute()
        {
        	// Re-shows the shared progressDialog before every poll, so initMimoPay must have
        	// created it.
        	progressDialog.show();
        	helper.logger("Sevelin: Ping Server Initiated");
        }

        @Override
        protected String doInBackground(String... urls) 
        {
           String result = ping(urls[0]);
           return result;
     
        }
		public String ping(String Url){
		    String res = getRequest(Url);
		    // Also stores the reply in transResult, like CallWebpageTask.
		    transResult = res;
			return res;
		}
		protected void onPostExecute(String result)
        {
			// Runs on the UI thread, so handleResult can touch dialogs and toasts directly.
			handleResult(result);
        }
    }
	/**
	 * Reads the whole body line by line and appends "\n" to each line, so a non-empty reply always
	 * ends with a newline. Any failure returns "Error", which handleResult retries on.
	 */
	public static String request(HttpResponse response){
		   String result = "Error";
		   try{
		      InputStream in = response.getEntity().getContent();
		      BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		      StringBuilder str = new StringBuilder();
		      String line = null;
		      while((line = reader.readLine()) != null){
		         str.append(line + "\n");
		      }
		      in.close();
		      result = str.toString();
		   }catch(Exception e){
		   }
		   return result;
		}
		
		/**
		 * Joins every line of mMimopay.getLastResult into a local string, one per line; a null
		 * result leaves it empty.
		 */
		public void paymentResult() {

			String s = "";
			String results[] = mMimopay.getLastResult();
			if(results != null) {
				
				int size = results.length;
				for(int i=0; i<size; i++) {
					s += results[i] + "\n";
				}
			}
		}
		
}
