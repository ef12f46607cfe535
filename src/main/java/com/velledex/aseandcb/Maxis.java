package com.velledex.aseandcb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class Maxis {

	public Context CONTEXT;
	public String ITEM, MSISDN, APPS_NAME, AMOUNT, APP_ID, STATUS_CODE;
	AdcbHelper helper;

	public void MaxisPay(Context ctx, String Item, String Msisdn, String AppsName, int Amount, String AppID, AdcbHelper help){
		CONTEXT = ctx;
		ITEM = Item;
		MSISDN = Msisdn;
		APPS_NAME = AppsName;
		AMOUNT = String.valueOf(Amount);
		APP_ID = AppID;
		helper = help;
		loadDialog();
	}

	// confirm dialog built from AdcbHelper's layout: item, game name and price, then CONTINUE charges
	public void loadDialog(){
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(helper.DialogLayout());
		((TextView) dialog.findViewById(1)).setText(ITEM + " (" + APPS_NAME + ")    ");
		((TextView) dialog.findViewById(3)).setText("RM " + (Integer.parseInt(AMOUNT) / 100.0));
		((TextView) dialog.findViewById(4)).setText("Charge to your Maxis bill?");
		dialog.findViewById(5).setVisibility(View.GONE);
		dialog.findViewById(10).setVisibility(View.GONE);
		LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				doCharging();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	protected void doCharging(){
		chargingTask task = new chargingTask((AseandcbResult) CONTEXT);
		task.applicationContext = CONTEXT;
		String url = "";
		try {
			url = "http://203.0.113.10/AseanDCBAPI/Maxis/Payment.aspx?forestid="+URLEncoder.encode(APP_ID,"UTF-8")+"&msisdn="+URLEncoder.encode(MSISDN,"UTF-8")+"&amount="+URLEncoder.encode(AMOUNT,"UTF-8")+"&description="+URLEncoder.encode(ITEM,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			helper.logger("Maxis: Exception: "+e.toString());
		}
		task.execute(url);
	}

	protected void passToMaxisResult(String cResult){
		STATUS_CODE = cResult;
		if (getStatusCode().equals("0")){
			helper.popup("Maxis", "Billing Successful");
			helper.logger("Maxis: Charging Successful");
		} else {
			helper.popup("Maxis", "Billing Failed");
			helper.logger("Maxis: Charging Unsuccessful");
		}
		SaveTransactionAseanDCB();
	}

	public void SaveTransactionAseanDCB(){
		saveTask task = new saveTask();
		String url = "";
		try {
			url = "http://203.0.113.10/AseanDCBAPI/Request/AddTransaction.aspx?forestid="+URLEncoder.encode(APP_ID,"UTF-8")+"&transactionid="+URLEncoder.encode(getTransactionID(),"UTF-8")+"&msisdn="+URLEncoder.encode(MSISDN,"UTF-8")+"&amount="+URLEncoder.encode(AMOUNT,"UTF-8")+"&description="+URLEncoder.encode(ITEM,"UTF-8")+"&status="+URLEncoder.encode(getStatusCode(),"UTF-8")+"&telco="+URLEncoder.encode("Maxis","UTF-8");
		} catch (UnsupportedEncodingException e) {
			helper.logger("Maxis: Exception: "+e.toString());
		}
		task.execute(url);
	}

	public String getRequest(String Url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
		String sret = "Failed Connect to server!";
		try {
			HttpResponse response = client.execute(request);
			sret = Aseandcb.request(response);
		} catch (Exception e) {
			helper.logger("Maxis: Exception: "+e.toString());
		}
		return sret;
	}

	// STATUS_CODE holds the charging reply as "status,transactionId"
	public String getStatusCode(){
		return STATUS_CODE.split(",")[0].trim();
	}

	public String getTransactionID(){
		String[] parts = STATUS_CODE.split(",");
		return parts.length > 1 ? parts[1].trim() : "";
	}

	private class chargingTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;
		AseandcbResult aseandcbresult;

		chargingTask(AseandcbResult result){
			aseandcbresult = result;
		}

		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			helper.logger("Maxis: Charging Initiated");
		}

		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);
		}

		protected void onPostExecute(String result) {
			dialog.cancel();
			helper.logger("Maxis: Charging Completed: "+result);
			passToMaxisResult(result);
			aseandcbresult.AseandcbChargingResult(getTransactionID(), getStatusCode(), AMOUNT, "Maxis");
		}
	}

	private class saveTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);
		}

		protected void onPostExecute(String result) {
			helper.logger("Maxis: Save Transaction Completed: "+result);
		}
	}
}
