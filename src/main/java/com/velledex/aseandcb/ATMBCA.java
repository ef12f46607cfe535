/*
 * Starts an ATM payment through the Mimopay library, then polls a result endpoint until the
 * endpoint returns a usable answer or a retry limit is reached. AtmBcaPayment stores the caller's
 * values and calls initMimoPay, which builds the Mimopay object, launches the payment, shows a
 * progress dialog and schedules runPing. Each runPing calls pingServer, which runs a
 * PingServerTask. That task fetches the result with getRequest off the main thread and passes the
 * body to handleResult. handleResult either decodes the return code, reports it to CONTEXT and
 * saves the transaction, or schedules another ping. The polling chain shares transID,
 * progressDialog, pingCount and handler.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * State comes from AtmBcaPayment, not from lifecycle callbacks. CONTEXT, not this activity, hosts
 * every dialog and toast in the payment flow and receives the results. It must implement
 * AseandcbResult for handleResult and ATMBCAResult for paymentResult.
 */
class ATMBCA extends Activity{
	public String MESSAGE;
	public String STATUS_CODE;	
	public String REFERENCE; 
	public String AMOUNT;	
	public String APP_ID;
	public String APP_SECRET;
	public Context CONTEXT;
	public String GAME_NAME;
	public String ITEM;
	/**
	 * Holds the raw body of the most recent ping. It is written on the AsyncTask background
	 * thread.
	 */
	public String transResult;
	AdcbHelper helper;
	public Mimopay mMimopay = null;
	/**
	 * Set in initMimoPay from the seconds timestamp. It is sent both as the trid query value when
	 * polling and as transactionid when saving.
	 */
	public String transID;
	public boolean mbGateway = false;
	public boolean bGetResult = false;
	public ProgressDialog progressDialog;
	public String statuses;
	/**
	 * Counts retries after failed pings. Only handleResult increments it, and nothing shown resets
	 * it.
	 */
	public int pingCount = 0;
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates this object. runPing
	 * therefore runs there, and each PingServerTask is started from that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * A single Runnable instance lets removeCallbacks cancel whichever ping is currently pending.
	 */
	private Runnable runPing = new Runnable(){
	    @Override
	    public void run() {
	    	pingServer();
	    }
	}; 

	/**
	 * Entry point: it copies the arguments into fields and then starts the payment at once. ctx
	 * must be able to host dialogs and must implement the result interfaces that later casts
	 * expect.
	 */
	public void AtmBcaPayment(Context ctx, String Price, String Messages, String Item, String AppID, String AppSecret,AdcbHelper help){
	CONTEXT = ctx;
	this.MESSAGE 	= Messages;
	this.AMOUNT		= Price;
	this.APP_ID    	= AppID;
	this.APP_SECRET = AppSecret;
	this.ITEM = Item;
	this.helper = help;
	initMimoPay();
	}
	
	
	public void initMimoPay(){

		//Seconds since 1970, also used as the transaction id
		Long timeStamp = System.currentTimeMillis()/1000;
		
		String mUserId = "1385479814";
		String mMerchantCode = "YOUR_MERCHANT_CODE";
		String mProduct = ITEM;
		String mTransId = timeStamp.toString();
		String decryptedStagingKey = null;
		String decryptedLiveKey = null;
		//decrypting liveKeys and stagingKeys
		  try
		  {   	  			
			 // The first result is stored as the staging key and the second as the live key. If
			 // either call throws, that key stays null and the else branch below shows a toast
			 // instead of starting the payment.
			 decryptedStagingKey = Merchant.get(true, "1QvNRZ7WLFR/FHA4NVf96Q==");
			 decryptedLiveKey = Merchant.get(false, "BBSZFxHxpmoSXj6ucFohaw==");
		  }
		  catch(Exception e){
			  Log.d("staging error","e: "+e.toString());
		  }
		 
		 String mCurrency = "IDR";
		  
		  // Both keys are required. Without them no Mimopay object exists, so no payment starts
		  // and no polling is scheduled.
		  if (decryptedStagingKey != null 
				  && decryptedLiveKey != null ) {
			  mMimopay = new Mimopay(CONTEXT, mUserId, 
					  mMerchantCode, mProduct, mTransId, 
					  decryptedStagingKey, decryptedLiveKey, 
					  mCurrency, new MimopayInterface() {
				      @Override
	                  public void onReturn(String info, ArrayList<String> params) {
		                  String s = "";			                  
		                  Log.d("MimopayInterface", "onReturn: "+info);		                  
			              if(null != params){			            	  
			            	  s += info + "\n\n";			            	  
			                  int ires = params.size();
			                  for(int i=0;i<ires;++i)
			                  {
			                	  String item = params.get(i);	
			                	  s += item + "\n";
			                      Log.d("Return String", String.format("[%d] %s", i, item));
			                  }
			              }
	                  }
			     });			  
			  // transID is assigned before the first ping is posted, so the trid query value is
			  // never null while polling.
			  transID = mTransId;
			  mMimopay.enableLog(true); 
			  bGetResult = true;
			  
			   mMimopay.enableGateway(true);			  
			  
				  mMimopay.executeATMs("atm_bca", AMOUNT);	 
				  helper.logger("ATMBCA: MIMOPAY Launched");
				  progressDialog = new ProgressDialog(CONTEXT);
				    progressDialog.setCancelable(false);
				    progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment"); 
				    // Cancel removes any pending ping and dismisses the dialog. A ping already
				    // running still finishes, but handleResult then sees the dialog hidden and
				    // ignores the result.
				    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	 handler.removeCallbacks(runPing);
				        	 progressDialog.dismiss();
				        	    }
				    });
				    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				    progressDialog.setProgress(0);   
				  
				  //Start pinging the server to check for the result of the payment
				  handler.removeCallbacks(runPing);
				  progressDialog.show();
		    	  // The first check runs after one second; later retries are spaced five seconds
		    	  // apart by handleResult.
		    	  handler.postDelayed(runPing, 1000);	
			        
		  } else {			  
			  Toast.makeText(getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
			  
		  }	
	}
		
	//Function that Calls the AsyncTask
	public void pingServer(){	
		// Each ping needs a fresh task because an AsyncTask instance can be executed only once.
		PingServerTask task = new PingServerTask();
	    task.applicationContext = this;
	    String url = "https://developer.paygate.example/API/GetMimopayResult.aspx?trid="+transID;
	    task.execute(new String[] { url});       		      
	}

		
	//Function that is Called After AsyncTask has been completed
	public void handleResult(String result) {
		// Cancel was pressed while this ping was in flight: polling has stopped
		if(!progressDialog.isShowing()) return;
		// A result counts as final only if it lacks both failure markers: "Error" from request and
		// "Failed Connect" from getRequest. Any other body ends polling, whatever code it carries.
		if(!result.contains("Error") && !result.contains("Failed Connect")){
			//RESULT RECEIVED
			helper.logger("ATMBCA: Callback Result Received: "+result);
			
			Toast.makeText(CONTEXT,"Result :"+result,Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			// STATUS_CODE must be set before SaveTransactionAseanDCB runs, because the save URL
			// encodes it.
			STATUS_CODE = getResultStatus(result);			
			popup("Result", getResultStatus(result));
			
			// Throws ClassCastException if CONTEXT does not implement AseandcbResult.
			AseandcbResult main = (AseandcbResult)CONTEXT;
			main.AseandcbChargingResult(transID, getResultStatus(result), AMOUNT,"ATMBCA");	
			SaveTransactionAseanDCB();
		}
		else{		
			//Retry every 5 seconds until the ping limit is reached
			if(pingCount < 14500){
				helper.logger("ATMBCA: Pinging Count: "+pingCount);
				pingCount++;
				handler.removeCallbacks(runPing);
				handler.postDelayed(runPing, 5000);	    			    		
			}
			else{
				helper.logger("ATMBCA: Timeout");
				Toast.makeText(CONTEXT,"Timeout",Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();			
			}
			
		}		
	}	
	
	protected void popup(String title, String message){
		// Builds a fresh AdcbHelper from CONTEXT instead of using the helper field.
		AdcbHelper helper = new AdcbHelper(CONTEXT);
		helper.popup(title, message);		
	}
	
	//Template for Alert Dialogs
	protected LinearLayout popUpBuilder(){
		float scale = CONTEXT.getResources().getDisplayMetrics().density;
		
		TextView title_tv = new TextView(CONTEXT);
		title_tv.setId(1);
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lparams1.gravity = Gravity.CENTER_HORIZONTAL;
		title_tv.setLayoutParams(lparams1);
	    title_tv.setGravity(Gravity.CENTER);
	    title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	    title_tv.setText("Title");
	    title_tv.setTextColor(Color.BLACK);
	    
	    TextView message_tv = new TextView(CONTEXT);
		message_tv.setId(2);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Adding 0.5 before the int cast rounds dp to pixels. At density 2.0, 30 dp gives 60.5,
		// which truncates to 60 px.
		txtParam.setMargins((int) (30 * scale + 0.5f),(int) (20 * scale + 0.5f),(int) (30 * scale + 0.5f), (int) (30 * scale + 0.5f));
		txtParam.gravity = Gravity.CENTER_HORIZONTAL;
		message_tv.setLayoutParams(txtParam);
	    message_tv.setGravity(Gravity.CENTER);
	    message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	    message_tv.setText("This is the message that is going to be displayed");
	    message_tv.setTextColor(Color.GRAY);
	    
	    Button continue_btn = new Button(CONTEXT);
		continue_btn.setId(3);
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		btnParam.setMargins(0,(int) (10 * scale + 0.5f),0,(int) (10 * scale + 0.5f));
		btnParam.gravity = Gravity.CENTER_HORIZONTAL;
		continue_btn.setLayoutParams(btnParam);
	    continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
	    continue_btn.setText("CONTINUE");
	    continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	    continue_btn.setTextColor(Color.WHITE);
	    
	    LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(
	    		LayoutParams.WRAP_CONTENT,
	    		LayoutParams.WRAP_CONTENT);
	    lparamz.setMargins(0, (int) (30 * scale + 0.5f),0,(int) (30 * scale + 0.5f));
		layoutBot.setLayoutParams(lparamz);
		layoutBot.addView(title_tv);
		layoutBot.addView(message_tv);
	    layoutBot.addView(continue_btn);
		
	    LinearLayout mainLayout = new LinearLayout(CONTEXT);
	    mainLayout.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);		
		mainLayout.setLayoutParams(lparams7);
	    mainLayout.addView(layoutBot);			
	    
	    return mainLayout;
	}	
	
	//Function for Sending a HTTP GET Request
	public String getRequest(String Url) {
	    // A new client is created for each call, and the URL passes through AdcbHelper.serverUrl
	    // before it is requested.
	    HttpClient httpClient = new DefaultHttpClient(); // Create HTTP Client 
	    HttpGet httpget = new HttpGet(AdcbHelper.serverUrl(Url)); // Set the action you want to do 
	    String sret = "";	    
	    try {	        
	        HttpResponse response = httpClient.execute(httpget); // Execute it
	        sret = request(response); 
	    } catch (Exception e) {
	    	// Any exception, including a network failure, becomes this string, which handleResult
	    	// treats as a reason to retry.
	    	sret = "Failed Connect to server!";
	    }
	    
	    return sret;
	}

	//Function Used for GET Request
	public static String request(HttpResponse response) {
	    // Stays "Error" if the body cannot be read. That value also makes handleResult retry.
	    String result = "Error";
	    try {	        
	        InputStream in = response.getEntity().getContent(); // Get the data in the entity
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	        StringBuilder builder = new StringBuilder();
	        String line;

		        while ((line = reader.readLine()) != null) {
		            // Every line, including the last, gets a trailing newline, so a non-empty body
		            // always ends with one.
		            builder.append(line + "\n");
	        }
		            	        
	        in.close();	        
	        result = builder.toString();

	    } catch (Exception e) {
	    	
	    }
	    
	    return result;
	}	
	
	//Parsing Result
	public String getResultStatus(String result){
		// Worked case: "x;50000:15000\n" splits on ';' to "50000:15000\n", then on ':' to "50000",
		// which decodes to "OK". A body with no ':' after the ';' keeps the newline in the code
		// and decodes to "Error".
		String[] split1 = result.split(";");
		// With no ';' in the body, an empty string is split, giving an empty code that falls to
		// the default "Error".
		String[] split2 = (split1.length > 1 ? split1[1] : "").split(":");
		String retcode = split2[0];		
		
		return decipherRetCode(retcode);
	}	
	
	//Parsing Result
	public String getResultAmount(String result){
		String[] split1 = result.split(";");
		// From "x;50000:15000\n" this returns "15000\n", trailing newline included.
		String[] split2 = split1[1].split(":");
		
		return split2[1];
	}	
	
	//Translate the Result return code
	public String decipherRetCode(String retCode){
		// Any code not listed, including an empty one, maps to "Error".
		String result = "";
		switch (retCode) {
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
		default:
			result = "Error";	        	
		}
		
		return result;
	}	

	/**
	 * Builds the AddTransaction query with every value URL-encoded as UTF-8, then sends it through
	 * SaveTask.
	 */
	public void SaveTransactionAseanDCB(){
		SaveTask saveTask = new SaveTask();				
		saveTask.applicationContext = CONTEXT;		

		String url = "";
		
		String userId = null;
	    try{
	      // If reading the IMSI fails, the user sees a popup and userId stays null. The msisdn is
	      // then sent as an empty value.
	      userId = helper.getImsi();
	    } 
	    catch (Exception e) {
	      e.printStackTrace();
	      helper.logger("ATMBCA: Error Detecting SIM");
	      popup("ATM BCA", "Error Detecting SIM\nPlease insert a SIM Card");	      
	    }	    
		
		try {
			url = "http://203.0.113.10/PaymentAPI/Request/AddTransaction.aspx?" +
					"forestid="+URLEncoder.encode(APP_ID,"UTF-8") +
					"&transactionid="+URLEncoder.encode(transID,"UTF-8") +
					"&msisdn="+URLEncoder.encode(userId == null ? "" : userId,"UTF-8") +
					"&amount="+URLEncoder.encode(AMOUNT,"UTF-8") +
					"&description="+URLEncoder.encode("MIMOPAY","UTF-8") +
					"&status="+URLEncoder.encode(STATUS_CODE,"UTF-8") +
					"&telco="+URLEncoder.encode("ATMBCA","UTF-8");
		} catch (UnsupportedEncodingException e) {
			popup("ATM BCA", "Error Saving Transaction");
		}
	    saveTask.execute(new String[] { url});       		      
	}

	/**
	 * Runs the save request in the background with a blocking dialog. The server's reply is
	 * discarded once the dialog closes.
	 */
	private class SaveTask extends AsyncTask<String, Void, String> {	

	    protected Context applicationContext;			    
	    private ProgressDialog dialog;	    
	    
		@Override
		protected void onPreExecute() {	    	
	    	// The indeterminate dialog is shown on applicationContext, which is set to CONTEXT
	    	// before execute.
	    	dialog = ProgressDialog.show(applicationContext, "Initializing","Please Wait...", true); 				
			}

		@Override
		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);	
			}

		@Override
		protected void onPostExecute(String result) {	    	
	    	dialog.cancel();
			}
	}
	
	private class PingServerTask extends AsyncTask<String, Void, String> {	

	    protected Context applicationContext;			    
	    private ProgressDialog dialog;	    
	    
		@Override
		protected void onPreExecute() {	    	
	    	// Shows the shared payment dialog again before each ping. During normal polling it is
	    	// already visible.
	    	progressDialog.show();
			}

		@Override
		protected String doInBackground(String... urls) {
			return ping(urls[0]);
			}
		
		public String ping(String url) {  
	        String response = getRequest(url);
	        // Written on the background thread; handleResult receives the same string on the main
	        // thread.
	        transResult = response;
	       return response;
		  }
		

		@Override
		protected void onPostExecute(String result) {	    	
			// onPostExecute runs on the main thread, so handleResult can touch dialogs and toasts.
			handleResult(result);
			}
		}
	
	//GET MIMOPAY RESULT
	public void paymentResult(){
		String s = "";
		String[] sarr = mMimopay.getLastResult();
        if(null != sarr){
            int ires = sarr.length;
            for(int i=0;i<ires;++i)
            {
                s+=sarr[i]+"\n";
            }
        }
        
        ATMBCAResult main = (ATMBCAResult)CONTEXT;
		main.ATMBCAChargingResult(s);	
	}
	
	//Runs the ATM BCA payment in the background
	private class paymentTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mMimopay.executeATMs("atm_bca", AMOUNT);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}
	
	
}
