/*
 * Runs a phone-billed purchase as a chain of HTTP GET round trips. Each round trip is started by
 * an AsyncTask whose onPostExecute hands the reply to the next step on the UI thread. DialogPay
 * fetches the game title, AppName opens a phone-number dialog, requestVerificationCode asks the
 * server to send a code, loadVerificationDialog collects that code, checkVerificationCode checks
 * it, and doCharging bills the number. passtoDialogResult then records the outcome through
 * SaveTransactionAseanDCB, and chargingTask reports it to the AseandcbResult callback. The steps
 * share state through public fields filled along the way, so PHONE_NUMBER and STATUS_CODE must be
 * set before the steps that read them run.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Although it extends Activity, every view, dialog and toast here is built on CONTEXT, the Context
 * handed to DialogPay, so that context must be able to show dialogs; doCharging also casts it to
 * AseandcbResult.
 */
class AxiataDialog extends Activity{

	/**
	 * Last logo bitmap decoded by LoadImage, kept as a field so it outlives a single task.
	 */
	Bitmap bitmap;
	/**
	 * Logo view of the most recently built dialog, filled by LoadImage once its download finishes.
	 */
	ImageView img;
	public Context CONTEXT;
	/**
	 * Request state shared across steps: MESSAGE, AMOUNT, ITEM, APP_ID and APP_SECRET come from
	 * DialogPay, GAME_NAME from AppName, PHONE_NUMBER from requestVerificationCode, and
	 * STATUS_CODE and REFERENCE from passtoDialogResult.
	 */
	public String MESSAGE, AMOUNT, ITEM, GAME_NAME, APP_ID, APP_SECRET, STATUS_CODE, statuses, REFERENCE, PHONE_NUMBER;
	/**
	 * Kept from DialogPay; the tasks and the error paths write their progress lines through it.
	 */
	AdcbHelper helper;


	/**
	 * Entry point: stores the purchase details, then starts GetAppNameTask on the title lookup,
	 * and nothing else runs until that reply reaches AppName. The id and secret are
	 * percent-encoded with Uri.encode so reserved characters in them cannot alter the query.
	 */
	public void DialogPay(Context ctx,String Messages, String Price, String Item,String AppID, String AppSecret, AdcbHelper help){
		CONTEXT = ctx;
		MESSAGE = Messages;
		AMOUNT = Price;
		APP_ID = AppID;
		APP_SECRET = AppSecret;
		ITEM = Item;
		helper = help;

		GetAppNameTask nameTask = new GetAppNameTask();
		// The context must be set before execute, because onPreExecute uses it to show the
		// progress dialog.
		nameTask.applicationContext = ctx;

		String url = "http://203.0.113.10/Game/API/GetTitle.aspx?forestID=" + Uri.encode(APP_ID) + "&forestKey=" + Uri.encode(APP_SECRET);
		nameTask.execute(new String[] { url });
	}


	/**
	 * Blocking GET used by every task's doInBackground, so it must stay off the main thread. The
	 * URL is passed through AdcbHelper.serverUrl before sending. Any exception is swallowed and
	 * the sentinel text below is returned, which AppName detects with contains("Failed Connect").
	 */
	public String getRequest(String Url){

		String sret = "Failed Connect to server!";
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
		try
		{	
			HttpResponse response = client.execute(request);
			sret = request(response);
		}catch (Exception e)
		{
		}
		return sret;
	}
	/**
	 * Reads the whole body line by line and appends a newline after each line, so a one-line reply
	 * of OK comes back as OK plus a newline; callers trim or use contains for that reason. A
	 * failure while reading returns the sentinel Error.
	 */
	public static String request(HttpResponse response) {
		String result = "Error";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();
			result = str.toString();
		} catch (Exception ex) {}
		return result;
	}

	/**
	 * Handles the title reply. The checks use contains and run in order, so a reply holding the
	 * text Error anywhere takes the second branch. Otherwise the second ';'-separated field
	 * becomes GAME_NAME: a reply of 7;My Game followed by a newline yields My Game after trim.
	 */
	public void AppName(String app){
		String[] splited = app.split(";");
		if(app.contains("Failed Connect")){
			Toast.makeText(CONTEXT, app, Toast.LENGTH_SHORT).show();
		}
		else if(app.contains("Error")){
			Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
		}
		else if(app.contains("Game not Exist")){
			Toast.makeText(CONTEXT, "Game does not Exist", Toast.LENGTH_SHORT).show();
		}
		else{
			// Only index 1 is used; index 0 and any later fields are ignored, and with a single
			// field GAME_NAME keeps its earlier value.
			for(int i = 0; i < splited.length; i++){
				if(i==0) {} 
				else if(i==1){GAME_NAME=splited[i].trim();}
			}
			// The phone-number dialog opens only after a reply that passed all three error checks.
			loadDialog(CONTEXT);
		}
	}
	
	/**
	 * First user step: a dialog built by DialogLayout and filled with item, game name and price,
	 * whose continue button validates the phone number and then starts requestVerificationCode.
	 */
	public void loadDialog(final Context ctx){
		

Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
	
		
		// DialogLayout builds fresh views on each call, and the findViewById lookups below depend
		// on the ids it assigns (1, 3, 5, 21, 210).
		dialog.setContentView(DialogLayout());
		
		WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		
		// Only the rotation decides the width rule; ROTATION_180 matches neither branch and keeps
		// the theme's default window size.
		int orientation = mDisplay.getRotation();
	
		
		if(orientation == Surface.ROTATION_0){
			LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);}
		
		
		
		else if(orientation ==  Surface.ROTATION_90 || orientation == Surface.ROTATION_270){
		
		//LANDSCAPE
		LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// Integer math multiplies before dividing: a 1920-pixel-wide screen gives 1920*2/3 = 1280
		// pixels.
		int dialogWidth = (CONTEXT.getResources().getDisplayMetrics().widthPixels * 2/3); 
		lp.width = dialogWidth;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
		}
			
		
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ScaleType.FIT_START);
		// The logo loads asynchronously and is set on img when it arrives, so the dialog shows
		// without it until then.
		new LoadImage().execute("http://images.example/wp-content/uploads/2014/07/logo-axiata-300x100.png");
		
		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		final EditText poNum = (EditText) dialog.findViewById(5);
		poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		
		
		// Replaces the initial text that DialogLayout put into these views.
		appTitle.setText(ITEM+" ("+GAME_NAME+")    ");
		appPrice.setText("LKR "+AMOUNT);
		
		LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks run in order, and the first failure shows a toast and leaves the dialog
				// open. For example, 0771234567 fails the 94 prefix, 9477123 (7 characters) fails
				// the 11-to-13 length rule, and 94771234567 (11 characters) passes. The + check
				// can only catch a + after the prefix, because the prefix check already rejects a
				// leading one.
				if(poNum.getText().toString().equals("")){
					Toast.makeText(CONTEXT, "Please Input Your Phone Number", Toast.LENGTH_SHORT).show();
				}else if(!poNum.getText().toString().startsWith("94") ){
					Toast.makeText(CONTEXT, "Please Start with 94xxx", Toast.LENGTH_SHORT).show();
				}else if(poNum.getText().toString().contains("+")){
					Toast.makeText(CONTEXT, "Please Start with 94xxx", Toast.LENGTH_SHORT).show();
				}else if(poNum.getText().toString().length()<11 || poNum.getText().toString().length()>13){
					Toast.makeText(CONTEXT, "Please Check Your Number", Toast.LENGTH_SHORT).show();
				}else{
					// Closing first means the button cannot be tapped again while the request
					// runs.
					dialog.dismiss();
					requestVerificationCode(poNum.getText().toString());
				}

			}
		});
		
		// Cancelable here, so Back abandons the purchase before any request other than the title
		// lookup has been sent.
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Builds the shared dialog body in code: a title and price row, an info line, an input field,
	 * and a bottom row with the logo and the continue button. Both loadDialog and
	 * loadVerificationDialog look views up by the ids set here, so changing an id means changing
	 * those lookups too.
	 */
	public LinearLayout DialogLayout(){
		//Layout 1
		TextView appTitle = new TextView(CONTEXT);
		appTitle.setId(1);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		appTitle.setLayoutParams(lparams);
		appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		appTitle.setText("Apps Name");
		appTitle.setTextColor(Color.BLACK);

		//Layout Title
		LinearLayout layout1 = new LinearLayout(CONTEXT);
		layout1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		// These margins are raw pixels, not dp, so their visual size varies with screen density;
		// only the logo size below is density-scaled.
		lparams1.setMargins(30, 20, 0, 0);
		layout1.setLayoutParams(lparams1);
		layout1.addView(appTitle);

		TextView itemPrice = new TextView(CONTEXT);
		itemPrice.setId(3);
		LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lparams2.setMargins(5, 20, 30, 0);
		itemPrice.setLayoutParams(lparams2);
		itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		// This initial text is overwritten by loadDialog and loadVerificationDialog with LKR and
		// AMOUNT.
		itemPrice.setText("RM 2");
		itemPrice.setTextColor(Color.parseColor("#47ae33"));

		LinearLayout layout2 = new LinearLayout(CONTEXT);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams3.setMargins(0, 0, 0, 10);
		layout2.setLayoutParams(lparams3);
		layout2.addView(layout1);
		layout2.addView(itemPrice);


		TextView txtinfo = new TextView(CONTEXT);
		// Id 4 lets loadVerificationDialog swap the prompt text.
		txtinfo.setId(4);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		txtParam.setMargins(30, 0, 0, 70);
		
		txtinfo.setLayoutParams(txtParam);
		txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtinfo.setText("Please Input Your Mobile Number Below");
		txtinfo.setTextColor(Color.GRAY);

		EditText poNum = new EditText(CONTEXT);
		// Id 5 is the input that both continue handlers read.
		poNum.setId(5);
		LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		etParam.setMargins(30, 0, 30, 30);

		poNum.setLayoutParams(etParam);
		poNum.setHint("94xxx");
		poNum.setGravity(Gravity.CENTER);

		ImageView aseanLogo = new ImageView(CONTEXT);
		aseanLogo.setId(210);
		
		final float scale = CONTEXT.getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 1.5, 63 dp gives (int)(94.5 + 0.5) = 95
		// pixels and 20 dp gives 30.
		final int widthpix = (int) (63 * scale + 0.5f);
		final int heightpix = (int) (20 * scale + 0.5f);
		
		LinearLayout.LayoutParams aseanLogoParam = new LinearLayout.LayoutParams(
				
				widthpix , heightpix, 1.0f);
		aseanLogoParam.setMargins(30, 0, 0, 0);

		aseanLogo.setLayoutParams(aseanLogoParam);

		TextView btContinue = new TextView(CONTEXT);
		LinearLayout.LayoutParams btConParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		btConParam.setMargins(0, 10, 0, 10);
		btContinue.setLayoutParams(btConParam);
		btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btContinue.setText("CONTINUE");
		btContinue.setTextColor(Color.WHITE);

		LinearLayout btn_continue = new LinearLayout(CONTEXT);
		// Id 21 marks the clickable container; the click listener goes on this LinearLayout rather
		// than on the inner TextView.
		btn_continue.setId(21);
		btn_continue.setOrientation(LinearLayout.VERTICAL);
		btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		btnParams.setMargins(5, 0, 30, 0);
		btn_continue.setLayoutParams(btnParams);
		btn_continue.setGravity(Gravity.CENTER);
		btn_continue.addView(btContinue);

		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0, 0, 0, 30);
		layoutBot.setLayoutParams(lparamz);
		layoutBot.setGravity(Gravity.CENTER);
		layoutBot.addView(aseanLogo);
		layoutBot.addView(btn_continue);

		LinearLayout layout4 = new LinearLayout(CONTEXT);
		layout4.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout4.setLayoutParams(lparams7);
		layout4.addView(layout2);
		layout4.addView(txtinfo);
		layout4.addView(poNum);
		layout4.addView(layoutBot);
		
	
		
		
	return layout4;
	}
	
	/**
	 * Stores the number for the later verify and charge steps, then asks the server to send a code
	 * to it. The username and number are URL-encoded so characters such as + or & cannot change
	 * the query.
	 */
	public void requestVerificationCode(String phoneNumber){
		PHONE_NUMBER = phoneNumber;
		requestCodeTask requestTask = new requestCodeTask();
		requestTask.applicationContext = CONTEXT;

		String url = "";
		try {
			url = "http://203.0.113.10/AseanDCBAPI/"+URLEncoder.encode("Dialog", "UTF-8")+"/Notification.aspx?username="+URLEncoder.encode("dcbuser", "UTF-8")+"&password=PASSWORD_PLACEHOLDER&msisdn="+URLEncoder.encode(PHONE_NUMBER, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("AxiataDialog: Request Verification Exception: "+e.toString());
			popup("Axiata Dialog", "Error\nPlease try again");
		}

		requestTask.execute(new String[] { url });
	}
	/**
	 * The reply is matched by substring with OK checked first, so any reply containing OK opens
	 * the code dialog. The connection-failure sentinel contains Failed, not FAIL, and has no
	 * comma, so it lands in the last branch and is shown whole after Error:.
	 */
	public void requestVerificationResult(String verResult){

		String[] split = verResult.split(",");

		if(verResult.contains("OK")){
			loadVerificationDialog();
		}else if(verResult.contains("FAIL")){
			popup("Axiata Dialog","Server Error\nPlease try again");
		}else{
			popup("Axiata Dialog","Error: "+split[0]);
		}

	}
	/**
	 * Second user step: reuses DialogLayout, rewording the prompt and the hint for the code, then
	 * passes the entered code to checkVerificationCode. It is not cancelable, so the user leaves
	 * it only through the continue button.
	 */
	public void loadVerificationDialog(){
		
		Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
	
		
		dialog.setContentView(DialogLayout());
		
		WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		
		int orientation = mDisplay.getRotation();
	
		
		if(orientation == Surface.ROTATION_0){
			LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);}
		
		
		
		else if(orientation ==  Surface.ROTATION_90 || orientation == Surface.ROTATION_270){
		
		//LANDSCAPE
		LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		int dialogWidth = (CONTEXT.getResources().getDisplayMetrics().widthPixels * 2/3); 
		lp.width = dialogWidth;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
		}
			
		
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ScaleType.FIT_START);
		new LoadImage().execute("http://images.example/wp-content/uploads/2014/07/logo-axiata-300x100.png");
		
		TextView appTitle = (TextView) dialog.findViewById(1);
		TextView appPrice = (TextView) dialog.findViewById(3);
		TextView title = (TextView) dialog.findViewById(4);
		title.setText("Please Input Verification Code Below");
		final EditText poNum = (EditText) dialog.findViewById(5);
		poNum.setHint("Verification Code");
		// Codes are typed as free text, so letters are accepted.
		poNum.setInputType(InputType.TYPE_CLASS_TEXT);

		appTitle.setText(ITEM+" ("+GAME_NAME+")    ");
		appPrice.setText("LKR "+AMOUNT);
		
		LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
		btnContinue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty code is not rejected here; it is sent as is and judged by the server.
				dialog.dismiss();
				checkVerificationCode(poNum.getText().toString());
			}
		});
		
		dialog.setCancelable(false);
		dialog.setTitle("Enter Verification Code");
		dialog.show();
	}
	/**
	 * Sends the code together with the stored PHONE_NUMBER, so requestVerificationCode must have
	 * run first.
	 */
	public void checkVerificationCode(String vCode){
		checkVerificationTask task = new checkVerificationTask();
		task.applicationContext = CONTEXT;
		String url = "";
		try {
			url = "http://203.0.113.10/AseanDCBAPI/"+"Dialog"+"/VerifyCode.aspx?username="+URLEncoder.encode("dcbuser", "UTF-8")+"&password=PASSWORD_PLACEHOLDER&code="+URLEncoder.encode(vCode, "UTF-8")+"&msisdn="+URLEncoder.encode(PHONE_NUMBER, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("AxiataDialog: Verification Code Check Exception: "+e.toString());
			popup("Axiata Dialog", "Error\nPlease try again");
		}

		task.execute(new String[] { url });
	}

	/**
	 * Trimming removes the newline that request() appends, so VALID followed by a newline still
	 * matches, and equalsIgnoreCase also accepts valid. Only VALID moves on to charging; the three
	 * known failure words each show a popup, and any other reply ends the flow with no message.
	 */
	public void verificationResult(String vResult){
		
		String temp_result = vResult.trim();
	
		if(temp_result.equalsIgnoreCase("VALID")){
			//perform charging
			doCharging();
			
		}else if(temp_result.equalsIgnoreCase("INVALID")){
			popup("Axiata Dialog","Error: Invalid Verification Code\nPlease try again");
		}else if(temp_result.equalsIgnoreCase("EXPIRED")){
			popup("Axiata Dialog","Error: Verification Code Expired\nPlease try again");
		}else if(temp_result.equalsIgnoreCase("NOTDELIVER")){
			popup("Axiata Dialog","Error: Verification Code was not delivered\nPlease try again");
		}

	}

	/**
	 * Bills the stored number. APP_ID, APP_SECRET, PHONE_NUMBER, AMOUNT and MESSAGE must all be
	 * non-null, because URLEncoder.encode does not accept null.
	 */
	public void doCharging(){

		//do charging here
		chargingTask task = new chargingTask((AseandcbResult)CONTEXT);
		// The cast above requires the context given to DialogPay to implement AseandcbResult;
		// chargingTask reports the outcome there.
		task.applicationContext = CONTEXT;

		String url = "";
		try {
			url = "http://203.0.113.10/AseanDCBAPI/Dialog/Payment.aspx?forestid="+URLEncoder.encode(APP_ID, "UTF-8")+"&forestkey="+URLEncoder.encode(APP_SECRET, "UTF-8")+"&msisdn="+URLEncoder.encode(PHONE_NUMBER, "UTF-8")+"&amount="+URLEncoder.encode(AMOUNT, "UTF-8")+"&username="+URLEncoder.encode("dcbuser", "UTF-8")+"&password=PASSWORD_PLACEHOLDER&description="+URLEncoder.encode(MESSAGE, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("AxiataDialog: doCharging Exception: "+e.toString());
			popup("Axiata Dialog", "Error Occured\nPlease try again");
		}

		task.execute(new String[] { url });


	}//end of DoCharging

	/**
	 * Keeps the raw reply in STATUS_CODE first, because getStatusCode and getTransactionId parse
	 * that field. Each of the three outcomes sets REFERENCE, shows a popup and saves the
	 * transaction, so saving happens whatever the status; the match ignores case, so ok also
	 * counts as success.
	 */
	public void passtoDialogResult(String cResult){
		
			STATUS_CODE = cResult;

			if(getStatusCode().equalsIgnoreCase("OK")){
				REFERENCE = "User has been successfully charged";
				popup("Axiata Dialog","Billing Successful");
				SaveTransactionAseanDCB();

			}else if(getStatusCode().equalsIgnoreCase("FAIL")){
				REFERENCE = "Failed to charge user due to insufficient balance, security issues, etc";
				popup("Axiata Dialog","Billing Failed, Check Balance");
				SaveTransactionAseanDCB();

			}else{
				REFERENCE = "Failed to Charge User";
				popup("Axiata Dialog","Billing Failed");
				SaveTransactionAseanDCB();

			}
		


	}

	/**
	 * Records the charge using the status and transaction id parsed from STATUS_CODE, with a fixed
	 * value sent as telco.
	 */
	public void SaveTransactionAseanDCB(){

		saveTransactionTask task = new saveTransactionTask();
		task.applicationContext = CONTEXT;

		String url = "";

		try {
			url = "http://203.0.113.10/AseanDCBAPI/Request/AddTransaction.aspx?forestid="+URLEncoder.encode(APP_ID, "UTF-8")+"&transactionid="+URLEncoder.encode(getTransactionId(), "UTF-8")+"&msisdn="+URLEncoder.encode(PHONE_NUMBER, "UTF-8")+"&amount="+URLEncoder.encode(AMOUNT, "UTF-8")+"&description="+URLEncoder.encode(MESSAGE, "UTF-8")+"&status="+URLEncoder.encode(getStatusCode(), "UTF-8")+"&telco="+URLEncoder.encode("Dialog", "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			helper.logger("AxiataDialog: Saving Transaction Exception: "+e1.toString());
			popup("Axiata Dialog","Failed to save transaction");

		}

		task.execute(new String[] { url });

	}

	/**
	 * Upload task whose server reply is discarded; onPostExecute only closes the progress dialog.
	 */
	private class saveTransactionTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext; 

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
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

	/**
	 * Shows a message through a new AdcbHelper built on CONTEXT rather than through the helper
	 * field.
	 */
	protected void popup(String title,String message){

		AdcbHelper helper = new AdcbHelper(CONTEXT);
		helper.popup(title, message);

	}

	/**
	 * Builds a centred column of title, message and button for a message box. Unlike DialogLayout,
	 * it converts every margin from dp to pixels with the same rounding, so 15 dp at density 2.0
	 * becomes (int)(30.5) = 30 pixels.
	 */
	protected LinearLayout popUpBuilder (){

		// Screen density for dp to pixel conversion
		final float scale = this.CONTEXT.getResources().getDisplayMetrics().density;

		//Create and populate each part of the TextView - Title
		TextView title_tv = new TextView(CONTEXT);
		// Ids 1, 2 and 3 repeat ids used in DialogLayout, but they sit in a separate view tree, so
		// lookups within each tree do not collide.
		title_tv.setId(1);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		lparams.setMargins((int) (15 * scale + 0.5f), 0, (int) (15 * scale + 0.5f), 0);
		title_tv.setLayoutParams(lparams);
		title_tv.setGravity(Gravity.CENTER);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		title_tv.setText("Title");
		title_tv.setTextColor(Color.BLACK);

		// Create the paragraph - Main Text
		TextView message_tv = new TextView(CONTEXT);
		message_tv.setId(2);
		LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtParam.setMargins((int) (30 * scale + 0.5f), (int) (20 * scale + 0.5f), (int) (30 * scale + 0.5f), (int) (30 * scale + 0.5f));
		txtParam.gravity = Gravity.CENTER_HORIZONTAL;
		message_tv.setLayoutParams(txtParam);
		message_tv.setGravity(Gravity.CENTER);
		message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message_tv.setText("This is the message that is going to be displayed");
		message_tv.setTextColor(Color.GRAY);

		// Button to continue
		Button continue_btn = new Button(CONTEXT);
		continue_btn.setId(3);
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParam.setMargins(0, (int) (10 * scale + 0.5f), 0, (int) (10 * scale + 0.5f));
		btnParam.gravity = Gravity.CENTER_HORIZONTAL;
		continue_btn.setLayoutParams(btnParam);
		continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
		continue_btn.setText("CONTINUE");
		continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		continue_btn.setTextColor(Color.WHITE);


		LinearLayout layoutBot = new LinearLayout(CONTEXT);
		layoutBot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparamz.setMargins(0, (int) (30 * scale + 0.5f), 0, (int) (30 * scale + 0.5f));
		layoutBot.setLayoutParams(lparamz);
		layoutBot.addView(title_tv);
		layoutBot.addView(message_tv);
		layoutBot.addView(continue_btn);



		LinearLayout mainLayout = new LinearLayout(CONTEXT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(lparams7);
		mainLayout.addView(layoutBot);



		return mainLayout;

	}




	/**
	 * Takes the first comma-separated field of the charge reply: OK,12345 followed by a newline
	 * gives OK. With no comma, the whole trimmed reply is returned.
	 */
	public String getStatusCode(){
		String res = STATUS_CODE.split(",")[0].trim();
		return res;
	}

	/**
	 * Takes the second field, 12345 in the example above; it expects STATUS_CODE to hold at least
	 * two comma-separated fields.
	 */
	public String getTransactionId(){
		String res = STATUS_CODE.split(",")[1].trim();
		return res;
	}

	/**
	 * Returns the outcome text set by passtoDialogResult, or null before any charge has completed.
	 */
	public String getReferenceCode(){
		return REFERENCE;
	}

	/**
	 * Runs the payment request. onPostExecute must call passtoDialogResult before the callback,
	 * because that call stores STATUS_CODE, which getTransactionId and getStatusCode read.
	 */
	private class chargingTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext; 

		private ProgressDialog dialog;
		AseandcbResult aseandcbresult;

		/**
		 * Holds the callback that doCharging obtained by casting CONTEXT.
		 */
		chargingTask(AseandcbResult result){
			aseandcbresult = result;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			helper.logger("AxiataDialog: Charging Initialized");

		}

		@Override
		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.cancel();
			helper.logger("AxiataDialog: Charging Completed: "+ result);
			
			passtoDialogResult(result);
			// The callback receives the same parsed id and status that SaveTransactionAseanDCB
			// just sent, plus AMOUNT and the telco value.
			aseandcbresult.AseandcbChargingResult(getTransactionId(), getStatusCode().trim(), AMOUNT, "Dialog");
		}

	}

	/**
	 * Sends the code check and hands the reply to verificationResult, which may start charging;
	 * the log line is written only after that call returns.
	 */
	private class checkVerificationTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext; 

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			helper.logger("AxiataDialog: Check Verification Code Initialized");
		}

		@Override
		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.cancel();

			verificationResult(result);
			helper.logger("AxiataDialog: Check Verification Code Completed: "+result);
		}

	}

	/**
	 * Requests that a code be sent and routes the reply to requestVerificationResult. An AsyncTask
	 * instance can execute only once, so each request builds a new task.
	 */
	public class requestCodeTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext; 

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			helper.logger("AxiataDialog: Request Verification Code Initialized");
		}

		@Override
		protected String doInBackground(String... urls) {
			return getRequest(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.cancel();
			requestVerificationResult(result);
			helper.logger("AxiataDialog: Request Verification Code Completed: "+result);

		}

	}

	/**
	 * Downloads and decodes the logo off the UI thread, then sets it on img in onPostExecute, or
	 * logs instead when no bitmap is available.
	 */
	@SuppressWarnings("deprecation")
	private class LoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				// Assigns the field, not a local, so if this line throws, the bitmap from an
				// earlier load is returned instead of null.
				bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {

			if(image != null){
				img.setImageBitmap(image);
			}else{
				helper.logger("AxiataDialog: Error Retrieving Image");
			}
		}
	}
	
	/**
	 * First task of the flow: shows a progress dialog, fetches the title, and passes the reply to
	 * AppName, which either toasts an error or opens the phone-number dialog.
	 */
	public class GetAppNameTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext; 
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			helper.logger("AxiataDialog: Get App Name Initialized");
		}

		@Override
		protected String doInBackground(String... urls) {

			return getRequest(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.cancel();
			helper.logger("AxiataDialog: Get App Name Complete: " + result);
			AppName(result);

		}

	}


}
