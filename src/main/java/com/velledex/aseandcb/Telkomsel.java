/*
 * Buys content through the DuniaGamesPurchase library after fetching purchase credentials from a
 * game-info endpoint, then records and reports the outcome. TelkomselPay stores the ID, amount,
 * context and helper and runs CallWebPageTasks. Its reply goes to passToTelkomsel, which splits
 * out the credentials and calls payTelkomSel. The library answers through onPurchase, which saves
 * the transaction with CallWebPageTask10. It then passes the reference code, status code and
 * amount to the context as an AseandcbResult. The public fields below carry this state between the
 * steps.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telkomsel.duniagamespurchaselib.DuniaGamesPurchase;
import com.telkomsel.duniagamespurchaselib.DuniaGamesPurchaseListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class Telkomsel extends Activity implements DuniaGamesPurchaseListener{
	
	AseandcbResult aseandcbResult;
	private AdcbHelper helper;
	public String x,y;
	
	/**
	 * ForestID selects the credentials fetched below and is later sent as forestid when saving;
	 * the context must implement AseandcbResult for onPurchase.
	 */
	public void TelkomselPay(Context ctx, String ForestID, String ForestKey, String amounts, AdcbHelper help){		
		ID = ForestID;
		amount = amounts;
		con = ctx;
		helper = help;
		CallWebPageTasks task = new CallWebPageTasks();
		task.applicationContext = ctx;
		
		String url = "http://203.0.113.10/Game/API/GetInfo.aspx?telco=telkomsel&forestID="+ForestID;
		task.execute(new String[] { url });
	}
	
	/**
	 * Fields are taken by position from the ';'-separated reply: "s;u;p;w" sets statuses "s",
	 * userID "u", programID "p" and password "w". Extra fields are ignored and missing ones keep
	 * their earlier values. A failed fetch gives one field, so only statuses changes.
	 */
	public void passToTelkomsel(String res){
		String[] splited = res.split(";");	 
		for(int i=0;i<splited.length;i++){
			if(i==0){
				statuses = splited[i];
			} else if(i==1){
				userID = splited[i];
			} else if(i==2){
				programID = splited[i];
			} else if(i==3){
				password = splited[i];
			}
		}
		
		payTelkomSel(getContext(), getUserID(), getPassword(), getProgramID(), getAmount());
	}
	
   public void payTelkomSel(Context ctx, String userID, String password, String programID, String contentPrice){	
	   	// The reference code is "T" plus the local time to the second, with the month abbreviated
	   	// in the default locale, so it changes at most once a second.
	   	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyHHmmss");
		Calendar cal = Calendar.getInstance();
		String time = sdf.format(cal.getTime());   
		referenceCode = "T"+time;
		helper.logger("Telkomsel: DuniaGamesPurchase Initializing");
		// This instance is passed as the listener, so the library reports back through onPurchase.
		DuniaGamesPurchase bayar = new DuniaGamesPurchase(ctx,this);
		bayar.doPurchase(userID,password,programID,getReferenceCode().toString(),contentPrice);
		
	}	
   
   @Override
	public void onPurchase(String statusCode, String statusDescription) {
	   helper.logger("Telkomsel: onPurchase Callback: "+statusCode+"\n"+statusDescription);
	   	x = statusCode;
	   	y = statusDescription;
	   	if(statusCode.equals("1"))
	   	{
	   		SaveTransactions();
	   	}else{
	   		SaveTransactions();
	   	}  	
	   	// con must implement AseandcbResult or this cast throws; the raw status code is reported,
	   	// not the OK/FAILED text.
	   	aseandcbResult = (AseandcbResult)con;
    	aseandcbResult.AseandcbChargingResult(referenceCode,getStatusCode(), amount, "Telkomsel");
	}

   public void SaveTransactions(){      
       CallWebPageTask10 task10 = new CallWebPageTask10();
       task10.applicationContext = con;
		
		String url10 = "";
		String userId = null;
		// If the IMSI cannot be read, userId stays null and URLEncoder throws on it. The exception
		// is logged and the task runs with an empty url10.
		try{
			userId = helper.getImsi();
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(con, "Error Detecting SIM", Toast.LENGTH_SHORT).show();
			helper.logger("Telkomsel: Exception: "+e.toString());
		}
		try {
			url10  = "http://203.0.113.10/BillingAPI/Request/AddTransaction.aspx?forestid="+ URLEncoder.encode(ID, "UTF-8")+"&transactionid="+URLEncoder.encode(referenceCode, "UTF-8")+"&msisdn="+URLEncoder.encode(userId, "UTF-8")+"&amount="+URLEncoder.encode(amount, "UTF-8")+"&description="+ URLEncoder.encode("Dunia Games", "UTF-8")+"&status="+URLEncoder.encode(getStatus(), "UTF-8")+"&telco="+URLEncoder.encode("TelkomSel", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			helper.logger("Telkomsel: Exception: "+e.toString());
		} catch (Exception e) {
			helper.logger("Telkomsel: Exception: "+e.toString());
		}
		task10.execute(new String[] { url10 });
   }
   
   /**
    * Fetches the credentials behind a modal dialog, then passes the reply on even when it is the
    * failure text.
    */
   private class CallWebPageTasks extends AsyncTask<String, Void, String> {
	    private ProgressDialog dialog;
	    protected Context applicationContext;
		
	    @Override
	    protected void onPreExecute() {
	    	dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
	    	helper.logger("Telkomsel: Get Game Name Initialized");
	    }

		@Override
		protected String doInBackground(String... urls) {
			String response = getRequest(urls[0]);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			// the response carries the purchase credentials, so it is not logged
			helper.logger("Telkomsel: Get Game Name Completed");
			passToTelkomsel(result);
		}

	}
   
/**
 * Sends the save request without a dialog and only logs the reply.
 */
private class CallWebPageTask10 extends AsyncTask<String, Void, String> {
    protected Context applicationContext;
	
    @Override
    protected void onPreExecute() {
    	helper.logger("Telkomsel: Save Transaction Initialized");
    }

	@Override
	protected String doInBackground(String... urls) {
		String response = getRequest(urls[0]);
		return response;
	}
	
	@Override
	protected void onPostExecute(String result) {
		helper.logger("Telkomsel: Save Transaction Completed: "+result);
	}

}
   
   /**
    * Works like Smartfren.getRequest: a new client for each call, shut down in finally, with the
    * fixed failure text left when anything throws.
    */
   public String getRequest(String Url){
	   	  HttpClient client = new DefaultHttpClient();
	      HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
	      HttpResponse response;
	      String sret = "Failed Connect to server!";
	  	  try {
	        response = client.execute(request);
	        sret = request(response);
	  	  } catch (Exception e) {
	  	  } finally {
	  	      client.getConnectionManager().shutdown();
	  	  }
	        return sret;
	}

    /**
     * Reads the body line by line, ending each line with a newline, and returns "Error" if reading
     * fails.
     */
    public static String request(HttpResponse response){
	   String result = "Error";
	   try{
		   InputStream in = response.getEntity().getContent();
		   BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		   StringBuilder builder = new StringBuilder();
		   String line = null;
		   while ((line = reader.readLine()) != null) {
		          builder.append(line + "\n");
		   }
		   in.close();
		   result = builder.toString();
	   }catch (Exception e){}
	   		return result;
	}
   public String getStatusCode(){
	   return x;
   }
   
   public String getStatus(){
	   	if(x.equalsIgnoreCase("1")){
		   return "OK";
		   } else {
			   return "FAILED";
		   }
	   }
   public String getStatusCodeDescription(){
	   return y;
   }
 
   public String getUserID(){
	   return userID;
   }
   public String getStatuses(){
	   return statuses;
   }
   public String getPassword(){
	   return password;
   }
   public String getProgramID(){
	   return programID;
   }
   public String getContentPrice(){
	   return contentPrice;
   }
   
   public String getReferenceCode(){
	   return referenceCode;
   }
   public String getID(){
	   return ID;
   }
   public String getAmount(){
	   return amount;
   }
   public Context getContext(){
	   return con;
   }
   
   public String userID;
   public String statuses;
   public String password;
   public String programID;
   public String contentPrice;
   public String referenceCode;
   public String ID;
   public String amount;
   public Context con;
	
	
}
