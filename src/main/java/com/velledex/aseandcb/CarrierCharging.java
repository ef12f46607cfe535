/*
 * A subclass's pay method calls pay, which stores the charge in the shared fields and opens the
 * confirm dialog; CONTINUE runs doCharging, whose AsyncTask sends the GET on a background thread
 * and, back on the main thread, calls passToResult and then the host callback. The fields belong
 * to the object, and every later step reads them, so a second pay on the same object overwrites
 * the first. CONTEXT must implement AseandcbResult, since doCharging casts it.
 */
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

/**
 * The charge that Maxis, M1, CodapayPhilippines and AIS share: a confirm dialog with the item, game
 * name and price, a charge request to /AseanDCBAPI/<service>/Payment.aspx (reply
 * "status,transactionId"), the Billing Successful / Billing Failed popup, the AddTransaction save and
 * the host's AseandcbChargingResult under the service's name.
 */
abstract class CarrierCharging {

	public Context CONTEXT;
	public String ITEM, MSISDN, APPS_NAME, AMOUNT, APP_ID, STATUS_CODE;
	AdcbHelper helper;
	/**
	 * SERVICE names the URL path, the telco sent with the save and the service passed to the host;
	 * TITLE only labels popups and log lines.
	 */
	private final String SERVICE, TITLE;

	CarrierCharging(String Service, String Title){
		SERVICE = Service;
		TITLE = Title;
	}

	// the price as the confirm dialog shows it
	protected abstract String priceLabel();

	// the question the confirm dialog asks
	protected abstract String question();

	// the charging status AdcbHelper.checkPayment accepts for this service
	protected boolean isPaid(String status){
		// Base rule: only an exact 0 status counts as paid; AIS overrides it.
		return status.equals("0");
	}

	protected void pay(Context ctx, String Item, String Msisdn, String AppsName, String Amount, String AppID, AdcbHelper help){
		CONTEXT = ctx;
		ITEM = Item;
		MSISDN = Msisdn;
		APPS_NAME = AppsName;
		AMOUNT = Amount;
		APP_ID = AppID;
		helper = help;
		loadDialog();
	}

	// confirm dialog built from AdcbHelper's layout: item, game name and price, then CONTINUE charges
	public void loadDialog(){
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(helper.DialogLayout());
		((TextView) dialog.findViewById(1)).setText(ITEM + (APPS_NAME == null ? "" : " (" + APPS_NAME + ")") + "    ");
		((TextView) dialog.findViewById(3)).setText(priceLabel());
		((TextView) dialog.findViewById(4)).setText(question());
		// The shared layout's field (5) and list (10) are hidden, because this dialog only
		// confirms.
		dialog.findViewById(5).setVisibility(View.GONE);
		dialog.findViewById(10).setVisibility(View.GONE);
		LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissed first so the confirm dialog is gone before the progress dialog shows.
				dialog.dismiss();
				doCharging();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	protected void doCharging(){
		// Fails with ClassCastException if CONTEXT does not implement AseandcbResult.
		chargingTask task = new chargingTask((AseandcbResult) CONTEXT);
		task.applicationContext = CONTEXT;
		String url = "";
		try {
			// For example Maxis with no MSISDN, APP_ID forest-1, AMOUNT 100 and ITEM 100 Gems
			// gives
			// .../AseanDCBAPI/Maxis/Payment.aspx?forestid=forest-1&amount=100&description=100+Gems.
			url = "http://203.0.113.10/AseanDCBAPI/"+SERVICE+"/Payment.aspx?forestid="+URLEncoder.encode(APP_ID,"UTF-8")+msisdnParameter()+"&amount="+URLEncoder.encode(AMOUNT,"UTF-8")+"&description="+URLEncoder.encode(ITEM,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			helper.logger(TITLE+": Exception: "+e.toString());
		}
		task.execute(url);
	}

	private String msisdnParameter() throws UnsupportedEncodingException {
		// A null MSISDN, as AIS and Codapay pass, leaves the parameter out of both URLs.
		return MSISDN == null ? "" : "&msisdn="+URLEncoder.encode(MSISDN,"UTF-8");
	}

	protected void passToResult(String cResult){
		// Stored first because isPaid and the save both read it through the getters.
		STATUS_CODE = cResult;
		if (isPaid(getStatusCode())){
			helper.popup(TITLE, "Billing Successful");
			helper.logger(TITLE+": Charging Successful");
		} else {
			helper.popup(TITLE, "Billing Failed");
			helper.logger(TITLE+": Charging Unsuccessful");
		}
		// The transaction is saved whether the charge was paid or not.
		SaveTransactionAseanDCB();
	}

	public void SaveTransactionAseanDCB(){
		saveTask task = new saveTask();
		String url = "";
		try {
			url = "http://203.0.113.10/AseanDCBAPI/Request/AddTransaction.aspx?forestid="+URLEncoder.encode(APP_ID,"UTF-8")+"&transactionid="+URLEncoder.encode(getTransactionID(),"UTF-8")+msisdnParameter()+"&amount="+URLEncoder.encode(AMOUNT,"UTF-8")+"&description="+URLEncoder.encode(ITEM,"UTF-8")+"&status="+URLEncoder.encode(getStatusCode(),"UTF-8")+"&telco="+URLEncoder.encode(SERVICE,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			helper.logger(TITLE+": Exception: "+e.toString());
		}
		task.execute(url);
	}

	public String getRequest(String Url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
		// Returned when the request throws; it has no comma, so the status becomes the whole text,
		// the transaction id is empty and the charge counts as failed.
		String sret = "Failed Connect to server!";
		try {
			HttpResponse response = client.execute(request);
			sret = Aseandcb.request(response);
		} catch (Exception e) {
			helper.logger(TITLE+": Exception: "+e.toString());
		}
		return sret;
	}

	// STATUS_CODE holds the charging reply as "status,transactionId"
	public String getStatusCode(){
		// For example a reply of 0, TX7 gives status 0, and getTransactionID gives TX7.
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
			// Indeterminate and shown on the main thread before the request; onPostExecute cancels
			// it.
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			helper.logger(TITLE+": Charging Initiated");
		}

		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);
		}

		protected void onPostExecute(String result) {
			dialog.cancel();
			helper.logger(TITLE+": Charging Completed: "+result);
			// passToResult sets STATUS_CODE, so it must run before the callback reads the status
			// and transaction id.
			passToResult(result);
			aseandcbresult.AseandcbChargingResult(getTransactionID(), getStatusCode(), AMOUNT, SERVICE);
		}
	}

	private class saveTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);
		}

		protected void onPostExecute(String result) {
			// The save reply is only logged; nothing else depends on it.
			helper.logger(TITLE+": Save Transaction Completed: "+result);
		}
	}
}
