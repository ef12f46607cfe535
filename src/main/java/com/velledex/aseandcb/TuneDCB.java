/*
 * Runs a carrier-billing purchase flow that is driven by dialogs and by background HTTP requests
 * run one after another. TuneDCBPay stores the amount, item and app credentials, then an app-info
 * request supplies the display name. The SIM's subscriber ID is checked against a fixed numeric
 * range and compared with the ID saved in private preferences, which decides between a
 * registration dialog and a PIN dialog. Registration is validated by the server and saved before
 * the PIN step; the PIN step asks the server to send a PIN, keeps the PIN returned in that reply,
 * and compares the user's entry with it locally. A matching PIN starts the payment request, whose
 * comma-separated reply is split into a status code and a reference code and passed to the
 * context's AseandcbResult callback, while the fields carry state between the otherwise separate
 * task callbacks.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Although it extends Activity, this class is used as a plain object: it is built around a
 * caller's Context and shows its dialogs and reads preferences through CONTEXT rather than through
 * itself.
 */
public class TuneDCB extends Activity{

	/**
	 * Written by LoadImage on its background thread and returned from doInBackground;
	 * onPostExecute uses the returned value, not this field.
	 */
	Bitmap bitmap;
	/**
	 * Logo view of the dialog most recently built by RegisterUser or CheckPin;
	 * LoadImage.onPostExecute draws into whichever view this holds when the download finishes.
	 */
	ImageView img;
    /**
     * Receives progress and error messages from the outer methods and from every inner task, so it
     * must be set before any flow starts.
     */
    AdcbHelper helper;
    /**
     * Context for dialogs, toasts and preferences, reassigned by TuneDCBPay and CheckSim.
     * DoCharging casts it to AseandcbResult, so the context passed in must implement that
     * interface or charging throws ClassCastException.
     */
    private Context CONTEXT;
    /**
     * Flow state shared between the dialogs and the asynchronous callbacks: AMOUNT, ITEM, APP_ID
     * and APP_SECRET come from TuneDCBPay, APP_NAME from the app-info reply, the USER_ fields from
     * the registration form, VERIFICATION_STATUS and PIN from the PIN-request reply, and
     * CHARGING_STATUS_CODE and REFERENCE_CODE from the payment reply. Values persist across runs
     * on the same instance, so a reply that lacks a field leaves the earlier value in place.
     */
    private String AMOUNT, ITEM, APP_ID, APP_SECRET, USER_MSISDN, VERIFICATION_STATUS, PIN, USER_IC, USER_NAME, VERIFICATION_TAG, APP_NAME, CHARGING_STATUS_CODE, REFERENCE_CODE , IMSI, CHECK_USER_PIN, CHECK_REGISTERED_USER_STATUS, RESULT;

    /**
     * Only stores the context and helper; TuneDCBPay must still be called, because the dialogs and
     * request URLs read AMOUNT and the app credentials.
     */
    public TuneDCB (Context ctx, AdcbHelper help){
    	CONTEXT = ctx;
    	helper = help;
    }
    
    /**
     * Entry point: records the purchase parameters, replacing those of any earlier run, then
     * starts the chain with the app-info request. It returns at once; the rest of the flow happens
     * in task callbacks on the main thread.
     */
    public void TuneDCBPay(Context context, String amount, String item, String appID, String appSecret,AdcbHelper help)
    {
    	CONTEXT = context;
    	AMOUNT = amount;
    	ITEM = item;
    	APP_ID = appID;
    	APP_SECRET = appSecret;
        helper = help;
        GetAppName();
    }
    
    /**
     * Builds the app-info URL with both credentials URL-encoded and runs it in CallWebPageTas,
     * whose onPostExecute passes the reply to AppName.
     */
    public void GetAppName()
    {
        CallWebPageTas tas = new CallWebPageTas();
        // onPreExecute shows a ProgressDialog with applicationContext, so this must be assigned
        // before execute() is called.
        tas.applicationContext = CONTEXT;
        String url = null;
        try {
            url = "http://203.0.113.10/Game/API/TuneDCB/GetInfo.aspx?appsid="+URLEncoder.encode(APP_ID, "UTF-8")+"&appssecret="+URLEncoder.encode(APP_SECRET,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch exists to
            // satisfy the checked exception rather than for a case expected at run time.
            e.printStackTrace();
            helper.logger("TuneDCB: Exception: "+e.toString());
        }
        tas.execute(url);
    }

    /**
     * Interprets the app-info reply. The checks match by substring, so they also catch the
     * fallback texts from getRequest ("Failed Connect to server!") and from request ("Error"), as
     * well as any reply that merely contains those words.
     */
    public void AppName(String app)
    {
        String s_array[] = app.split(";");

        if(app.contains("Failed Connect"))
        {
            popup("Error!",app);
        }else if(app.contains("Error"))
        {
            popup("Error!",app);
        }else if(app.contains("Game not Exist"))
        {
            // The message here is fixed and does not include the server's text.
            popup("Service Unavailable","Invalid ForestID and ForestKey");
        }else{
            // Only the second ';'-separated field is kept: "1;My Game;x" gives APP_NAME "My Game".
            // With fewer than two fields APP_NAME keeps its earlier value and the flow still
            // proceeds. trim strips spaces and, when this is the last field, the newline that
            // request() appends.
            for(int i=0; i<s_array.length;i++ )
            {
                if(i==1)
                {
                    APP_NAME = s_array[i].trim();
                }
            }
            // Reached only when none of the error substrings matched.
            TuneDCBPayProceed();

        }

    }

    /**
     * Chooses the next dialog. A saved registration counts only while the saved subscriber ID
     * equals the current one, so a different SIM sends the user back to registration. Example:
     * registered "1" with matching IDs opens CheckPin; matching IDs with a registered value other
     * than "0" or "1" open nothing.
     */
    public void TuneDCBPayProceed()
    {
        SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("TunetalkData",Context.MODE_PRIVATE);
        // With no saved data both defaults are "0"; an in-range ID can never equal "0", so a first
        // run goes to RegisterUser through the mismatch branch.
        String registered = sharedPreferences.getString("registered", "0");
        String imsi = sharedPreferences.getString("imsi", "0");
    	
    	// CheckSim also overwrites CONTEXT and the IMSI field as a side effect.
    	String sim = CheckSim(CONTEXT);
    	if(sim.equals("1"))
    	{
            // getIMSI is called again instead of reusing the IMSI field; both read the same
            // TelephonyManager value.
            if(imsi.equals(getIMSI(CONTEXT)))
            {
        		if(registered.equals("0"))
                {
                    helper.logger("TuneDCB: User needs to register");
            		RegisterUser();
                }else if(registered.equals("1"))
                {
                    helper.logger("TuneDCB: Registered User");
            		CheckPin();
                }
            }else
            {
                helper.logger("TuneDCB: User needs to register");
                RegisterUser();
            }
			
		}else if(sim.equals("0"))
		{
            helper.logger("TuneDCB: TuneTalk not available");
			popup("Service not Available","This service is for TuneTalk user only.");
			
		}else if(sim.equals("2"))
		{
            helper.logger("TuneDCB: No SIM detected");
			popup("No SIM detected","Please insert SIM Card.");
		}
		
	}
	
	/**
	 * Returns TelephonyManager.getSubscriberId(), which is null when no subscriber ID is available
	 * and needs the phone-state permission; a SecurityException from a missing permission is not
	 * caught here.
	 */
	public String getIMSI(Context context)
	  {
		  TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		  return telephonyManager.getSubscriberId();
	  }
	
	/**
	 * Classifies the SIM by its subscriber ID: "2" when it is null or empty, "1" when its numeric
	 * value lies within the two inclusive bounds, "0" otherwise. Example: 502195512345678 lies
	 * between the bounds and gives "1"; 502196000000000 is above the upper bound and gives "0".
	 */
	public String CheckSim(Context context)
	{	
		CONTEXT = context;
		IMSI = getIMSI(CONTEXT);
		long imsiMin,imsiMax;
		String result;
		imsiMin =502195500000000L;
		imsiMax = 502195599999999L;
		
		if(IMSI == null || IMSI.equals(null) || IMSI.equals(""))
		{
			result = "2" ; //NO SIM
		}else
		{
			// A value with non-digit characters or beyond the long range makes parseLong throw
			// NumberFormatException, which leaves this method uncaught.
			if(Long.parseLong(IMSI) >= imsiMin && Long.parseLong(IMSI) <= imsiMax)
			{
				result = "1"; //TUNETALK USER
			}else
			{
				result = "0"; //OTHER OPERATOR USER 
			}
		}
        try{
            helper.logger("TuneDCB: Check IMSI Result: "+result);
        }catch(NullPointerException e) {
            e.printStackTrace();
            helper.logger("TuneDCB: Exception: "+e.toString());
        }

		return result;
	}
	
	//TuneDCB Pop Up Input Phone Number, User IC and User Name
	//START REGUSER
	 public void RegisterUser()
	   {	
		   
		  // Shows the registration form. The content comes from DialogLayout, and each view is
		  // found again by the numeric id that method assigned, so the ids here and there must
		  // stay in step.
		  final Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      dialog.setContentView(DialogLayout());
	      
	      WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
	      Display mDisplay = mWindowManager.getDefaultDisplay();
	      // Upright keeps WRAP_CONTENT; sideways uses two thirds of the screen width, e.g. 1920 px
	      // gives 1920*2/3 = 1280 px, and integer division truncates, so 1000 px gives 666.
	      // ROTATION_180 matches neither branch and keeps the window's default size.
	      int orientation = mDisplay.getRotation();
	      if(orientation == Surface.ROTATION_0)
	      {
	    	  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    	  Window window = dialog.getWindow();
	    	  // Starting from the window's current attributes means only width and height change.
	    	  lp.copyFrom(window.getAttributes());
	    	  lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    	  lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    	  window.setAttributes(lp);
	    	  
	      }else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
	      {
	    	  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    	  Window window = dialog.getWindow();
	    	  lp.copyFrom(window.getAttributes());
	    	  int widthPixels = CONTEXT.getResources().getDisplayMetrics().widthPixels;
	    	  int dialogWidth = widthPixels*2/3;
	    	  lp.width = dialogWidth ;
	    	  lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    	  window.setAttributes(lp);
	      }
	      
	      // Id 7 is the logo ImageView; LoadImage fills it later through the img field.
	      img = (ImageView)dialog.findViewById(7);
	      img.setScaleType(ScaleType.FIT_START);
	      // The download runs in the background, so the dialog appears first and the logo shows up
	      // when it arrives; if the download fails the view stays empty.
	      new LoadImage().execute("http://images.example/tunedcblogo.png");
	      
	      TextView gamePrice = (TextView) dialog.findViewById(2);
	      TextView gameTitle = (TextView) dialog.findViewById(1);
	      TextView txt_instruction = (TextView) dialog.findViewById(3);
	      TextView txt_resetpin = (TextView) dialog.findViewById(33);
	      LinearLayout btn_continue = (LinearLayout) dialog.findViewById(8);
	      final EditText msisdn = (EditText) dialog.findViewById(4);
	      final EditText userIC = (EditText) dialog.findViewById(5);
	      final EditText userName = (EditText) dialog.findViewById(6);

          // In registration mode the instruction line is hidden and the id-33 line, which the PIN
          // dialog uses as the resend link, becomes the heading.
          txt_instruction.setVisibility(View.GONE);

          txt_resetpin.setText("Please Input Your Details Below");
	      
	      // Shows AMOUNT divided by 100 with two decimals, e.g. "150" becomes "RM 1.50". Only the
	      // listed strings match; any other amount keeps the "RM 2" text set in DialogLayout, and
	      // a null AMOUNT throws NullPointerException.
	      if(AMOUNT.equals("10"))
			{
				gamePrice.setText("RM 0.10");
			}else if(AMOUNT.equals("20"))
			{
				gamePrice.setText("RM 0.20");
			}
			else if(AMOUNT.equals("30"))
			{
				gamePrice.setText("RM 0.30");
			}
			else if(AMOUNT.equals("40"))
			{
				gamePrice.setText("RM 0.40");
			}
			else if(AMOUNT.equals("50"))
			{
				gamePrice.setText("RM 0.50");
			}
			else if(AMOUNT.equals("60"))
			{
				gamePrice.setText("RM 0.60");
			}
			else if(AMOUNT.equals("70"))
			{
				gamePrice.setText("RM 0.70");
			}
			else if(AMOUNT.equals("80"))
			{
				gamePrice.setText("RM 0.80");
			}
			else if(AMOUNT.equals("90"))
			{
				gamePrice.setText("RM 0.90");
			}
			else if(AMOUNT.equals("100"))
			{
				gamePrice.setText("RM 1.00");
			}
			else if(AMOUNT.equals("150"))
			{
				gamePrice.setText("RM 1.50");
			}else if(AMOUNT.equals("200"))
			{
				gamePrice.setText("RM 2.00");
			}else if(AMOUNT.equals("250"))
			{
				gamePrice.setText("RM 2.50");
			}else if(AMOUNT.equals("300"))
			{
				gamePrice.setText("RM 3.00");
			}else if(AMOUNT.equals("350"))
			{
				gamePrice.setText("RM 3.50");
			}else if(AMOUNT.equals("400"))
			{
				gamePrice.setText("RM 4.00");
			}else if(AMOUNT.equals("450"))
			{
				gamePrice.setText("RM 4.50");
			}else if(AMOUNT.equals("500"))
			{
				gamePrice.setText("RM 5.00");
			}else if(AMOUNT.equals("550"))
			{
				gamePrice.setText("RM 5.50");
			}else if(AMOUNT.equals("600"))
			{
				gamePrice.setText("RM 6.00");
			}else if(AMOUNT.equals("650"))
			{
				gamePrice.setText("RM 6.50");
			}else if(AMOUNT.equals("700"))
			{
				gamePrice.setText("RM 7.00");
			}else if(AMOUNT.equals("750"))
			{
				gamePrice.setText("RM 7.50");
			}else if(AMOUNT.equals("800"))
			{
				gamePrice.setText("RM 8.00");
			}else if(AMOUNT.equals("850"))
			{
				gamePrice.setText("RM 8.50");
			}else if(AMOUNT.equals("900"))
			{
				gamePrice.setText("RM 9.00");
			}else if(AMOUNT.equals("950"))
			{
				gamePrice.setText("RM 9.50");
			}else if(AMOUNT.equals("1000"))
			{
				gamePrice.setText("RM 10.00");
			}else if(AMOUNT.equals("1500"))
			{
				gamePrice.setText("RM 15.00");
			}else if(AMOUNT.equals("2000"))
			{
				gamePrice.setText("RM 20.00");
			}else if(AMOUNT.equals("3000"))
			{
				gamePrice.setText("RM 30.00");
			}else if(AMOUNT.equals("4000"))
			{
				gamePrice.setText("RM 40.00");
			}else if(AMOUNT.equals("5000"))
			{
				gamePrice.setText("RM 50.00");
			}
			// String concatenation prints "null" here if APP_NAME was never set.
			gameTitle.setText(ITEM+" ("+APP_NAME+")    ");
  
			btn_continue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 
										
					// All three fields must be non-empty, though whitespace-only input passes. On
					// failure the dialog stays open so the user can correct it.
					if(msisdn.getText().toString().equals("") || userIC.getText().toString().equals("") || userName.getText().toString().equals(""))
					{
						Toast.makeText(CONTEXT, "Please fill all the form", Toast.LENGTH_SHORT).show();	
					}else
					{
					 // These are stored before the request because CheckRegisteredUser reads them
					 // to build its URL.
					 USER_IC = userIC.getText().toString();
					 USER_MSISDN = msisdn.getText().toString();
					 USER_NAME = userName.getText().toString();
					 
					 dialog.dismiss();
					 CheckRegisteredUser();
					 
					}
				}
			});

	        // Cancelling by back or an outside touch closes the form with no listener attached, so
	        // the flow simply stops.
	        dialog.setCancelable(true);
		    dialog.show();
	        
	        
	
	   }
	 
	 /**
	  * Sends the form values, each URL-encoded, through CallWebPageTask, whose onPostExecute hands
	  * the reply to ProcessCheckRegisteredUser.
	  */
	 public void CheckRegisteredUser()
	  {
		  CallWebPageTask task = new CallWebPageTask();
          task.applicationContext = CONTEXT;
		  String url = null;
		try {
			url = "http://203.0.113.10/TuneDCBAPI/TuneDCB/ValidateMSISDN.aspx?msisdn="+URLEncoder.encode(USER_MSISDN, "UTF-8")+"&fullname="+URLEncoder.encode(USER_NAME, "UTF-8")+"&icnumber="+URLEncoder.encode(USER_IC, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			helper.logger("TuneDCB: Exception: "+e.toString());
			e.printStackTrace();
		}
		  task.execute(url);
	  }

	 
	 /**
	  * Compares the trimmed reply ignoring case, so "Valid\n" counts as valid. Only "valid" saves
	  * the registration; "invalid", the network fallback texts and anything else all show the same
	  * error popup.
	  */
	 public void ProcessCheckRegisteredUser(String result)
	 {
		 if(result.trim().equalsIgnoreCase("valid"))
		 {
            helper.logger("TuneDCB: Valid Registered User");
			SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("TunetalkData",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The flag, phone number and current subscriber ID are saved together:
            // TuneDCBPayProceed trusts "registered" only while the saved ID matches the SIM, and
            // SendVerificationCode and DoCharging read "msisdn" from here.
            editor.putString("registered","1");
            editor.putString("msisdn",USER_MSISDN);
            editor.putString("imsi",getIMSI(CONTEXT));
            // commit() writes synchronously, so the PIN request that CheckPin starts already sees
            // the saved msisdn.
            editor.commit();
            CheckPin();

		 }else if(result.trim().equalsIgnoreCase("invalid"))
		 {
            helper.logger("TuneDCB: Invalid User");
			popup("Error","Sorry, you are not a valid user. Please try again.");

		 }else{
            helper.logger("TuneDCB: Invalid User");
			popup("Error","Sorry, you are not a valid user. Please try again.");
			
		}
		 
	 }
	//END REGUSER

	  
  public void CheckPin()
  {
	  // Shows the PIN dialog by reusing the registration layout: the phone and IC fields are
	  // hidden and field 6 becomes the PIN entry. A PIN is requested as soon as the dialog is
	  // built, and the entry is checked locally against the PIN parsed from the CallWebPageTask1
	  // reply.
	  final Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
	  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(DialogLayout());
      
      WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
      Display mDisplay = mWindowManager.getDefaultDisplay();
      int orientation = mDisplay.getRotation();
      if(orientation == Surface.ROTATION_0)
      {
    	  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    	  Window window = dialog.getWindow();
    	  lp.copyFrom(window.getAttributes());
    	  lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    	  lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	  window.setAttributes(lp);
    	  
      }else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
      {
    	  WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    	  Window window = dialog.getWindow();
    	  lp.copyFrom(window.getAttributes());
    	  int widthPixels = CONTEXT.getResources().getDisplayMetrics().widthPixels;
    	  int dialogWidth = widthPixels*2/3;
    	  lp.width = dialogWidth ;
    	  lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	  window.setAttributes(lp);
      }
      
	      img = (ImageView)dialog.findViewById(7);
	      img.setScaleType(ScaleType.FIT_START);
	      new LoadImage().execute("http://images.example/tunedcblogo.png");
	      
      TextView gamePrice = (TextView) dialog.findViewById(2);
      TextView gameTitle = (TextView) dialog.findViewById(1);
      LinearLayout btn_continue = (LinearLayout) dialog.findViewById(8);
      final EditText msisdn = (EditText) dialog.findViewById(4);
      final EditText userIC = (EditText) dialog.findViewById(5);
      final EditText userName = (EditText) dialog.findViewById(6);
      TextView txt_instruction = (TextView) dialog.findViewById(3);
      TextView txt_resetpin = (TextView) dialog.findViewById(33);

        txt_instruction.setText("Please input your PIN below");
	      // The id-33 line becomes a tappable resend link, styled with colour and italics.
	      txt_resetpin.setText("Resend PIN?");
        txt_resetpin.setTextColor(Color.parseColor("#3F51B5"));
        txt_resetpin.setTypeface(null, Typeface.ITALIC);

        // With the tag "request" the reply handler stores the PIN silently; only the "reset" tag
        // shows a success or failure popup.
        SendVerificationCode("request");

        txt_resetpin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(
                        CONTEXT)
                        .setTitle("Resend PIN?")
                        .setMessage("Are you sure want to resend PIN?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // When the new reply has a third field, it overwrites PIN,
                                        // so afterwards only the latest PIN matches.
                                        SendVerificationCode("reset");
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });

                alert.show();
            }
        });

      // Hiding rather than removing keeps ids 4 and 5 in the view tree; only field 6 stays
      // visible, with its hint changed for the PIN.
      msisdn.setVisibility(View.GONE);
      userIC.setVisibility(View.GONE);
      userName.setHint("PIN");
      
      // Same AMOUNT-to-price mapping as in RegisterUser; values not listed keep the "RM 2" text.
      if(AMOUNT.equals("10"))
		{
			gamePrice.setText("RM 0.10");
		}else if(AMOUNT.equals("20"))
		{
			gamePrice.setText("RM 0.20");
		}
		else if(AMOUNT.equals("30"))
		{
			gamePrice.setText("RM 0.30");
		}
		else if(AMOUNT.equals("40"))
		{
			gamePrice.setText("RM 0.40");
		}
		else if(AMOUNT.equals("50"))
		{
			gamePrice.setText("RM 0.50");
		}
		else if(AMOUNT.equals("60"))
		{
			gamePrice.setText("RM 0.60");
		}
		else if(AMOUNT.equals("70"))
		{
			gamePrice.setText("RM 0.70");
		}
		else if(AMOUNT.equals("80"))
		{
			gamePrice.setText("RM 0.80");
		}
		else if(AMOUNT.equals("90"))
		{
			gamePrice.setText("RM 0.90");
		}
		else if(AMOUNT.equals("100"))
		{
			gamePrice.setText("RM 1.00");
		}
		else if(AMOUNT.equals("150"))
		{
			gamePrice.setText("RM 1.50");
		}else if(AMOUNT.equals("200"))
		{
			gamePrice.setText("RM 2.00");
		}else if(AMOUNT.equals("250"))
		{
			gamePrice.setText("RM 2.50");
		}else if(AMOUNT.equals("300"))
		{
			gamePrice.setText("RM 3.00");
		}else if(AMOUNT.equals("350"))
		{
			gamePrice.setText("RM 3.50");
		}else if(AMOUNT.equals("400"))
		{
			gamePrice.setText("RM 4.00");
		}else if(AMOUNT.equals("450"))
		{
			gamePrice.setText("RM 4.50");
		}else if(AMOUNT.equals("500"))
		{
			gamePrice.setText("RM 5.00");
		}else if(AMOUNT.equals("550"))
		{
			gamePrice.setText("RM 5.50");
		}else if(AMOUNT.equals("600"))
		{
			gamePrice.setText("RM 6.00");
		}else if(AMOUNT.equals("650"))
		{
			gamePrice.setText("RM 6.50");
		}else if(AMOUNT.equals("700"))
		{
			gamePrice.setText("RM 7.00");
		}else if(AMOUNT.equals("750"))
		{
			gamePrice.setText("RM 7.50");
		}else if(AMOUNT.equals("800"))
		{
			gamePrice.setText("RM 8.00");
		}else if(AMOUNT.equals("850"))
		{
			gamePrice.setText("RM 8.50");
		}else if(AMOUNT.equals("900"))
		{
			gamePrice.setText("RM 9.00");
		}else if(AMOUNT.equals("950"))
		{
			gamePrice.setText("RM 9.50");
		}else if(AMOUNT.equals("1000"))
		{
			gamePrice.setText("RM 10.00");
		}else if(AMOUNT.equals("1500"))
		{
			gamePrice.setText("RM 15.00");
		}else if(AMOUNT.equals("2000"))
		{
			gamePrice.setText("RM 20.00");
		}else if(AMOUNT.equals("3000"))
		{
			gamePrice.setText("RM 30.00");
		}else if(AMOUNT.equals("4000"))
		{
			gamePrice.setText("RM 40.00");
		}else if(AMOUNT.equals("5000"))
		{
			gamePrice.setText("RM 50.00");
		}
		gameTitle.setText(ITEM+" ("+APP_NAME+")    ");


		btn_continue.setOnClickListener(new OnClickListener() {

		@Override
			public void onClick(View v) {


				// An empty entry keeps the dialog open; any other entry dismisses it before the
				// comparison.
				if(userName.getText().toString().equals(""))
				{
                    helper.logger("TuneDCB: Empty PIN");
					Toast.makeText(CONTEXT, "Please input the PIN", Toast.LENGTH_SHORT).show();
				}else{

					dialog.dismiss();

					// Exact, case-sensitive match against the stored PIN; if no PIN has been
					// parsed yet, PIN is null, equals returns false and the mismatch popup
					// appears.
					if(userName.getText().toString().equals(PIN))
					{
						DoCharging();
					}else
					{
                        helper.logger("TuneDCB: PIN Mismatch");
						popup("Error", " Sorry, PIN Not Match. Please try again.");
					}
				}
			}
		});
	        dialog.setCancelable(true);
		    dialog.show();

	  }


  /**
   * Requests a PIN for the saved phone number, falling back to USER_MSISDN when preferences lack
   * it. VERIFICATION_TAG is set first so CallWebPageTask1.onPostExecute knows whether to report
   * the outcome.
   */
  public void SendVerificationCode(String tag)
  {
    VERIFICATION_TAG = tag;

    SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("TunetalkData",Context.MODE_PRIVATE);
    // If nothing is saved and USER_MSISDN is null, URLEncoder.encode below throws
    // NullPointerException.
    String msisdn = sharedPreferences.getString("msisdn", USER_MSISDN);

    CallWebPageTask1 task1 = new CallWebPageTask1();
    task1.applicationContext = CONTEXT;
     String url1 = null;
    try {
      url1 = "http://203.0.113.10/TuneDCBAPI/TuneDCB/Notification.aspx?username=tunedcb&password=YOUR_PASSWORD&msisdn="+URLEncoder.encode(msisdn, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      helper.logger("TuneDCB: Exception: "+e.toString());
    }
    task1.execute(url1);
  }

  
  /**
   * Maps a server verdict, trimmed and compared ignoring case, to charging or a popup: "valid"
   * charges, "invalid", "expired" and "notdeliver" each show their own message, and any other
   * reply does nothing.
   */
  public void ProcessCheckPINUser(String result)
  {
	 if(result.trim().equalsIgnoreCase("valid"))
	 {
		 DoCharging();
		 
	 }else if(result.trim().equalsIgnoreCase("invalid"))
	 {
        helper.logger("TuneDCB: PIN Mismatch");
		 popup("Error", " Sorry, PIN Not Match. Please try again.");
		 
	 }else if(result.trim().equalsIgnoreCase("expired"))
	 {
        helper.logger("TuneDCB: Expired PIN");
		 popup("Error", " Sorry, PIN is expired. Please try again.");
		 
	 }else if(result.trim().equalsIgnoreCase("notdeliver"))
	 {
        helper.logger("TuneDCB: PIN was not delivered");
		 popup("Error", " Sorry, PIN could Not deliver. Please try again.");
		 
	 }
  }
  

  /**
   * Builds the payment request from the app credentials, the saved phone number and AMOUNT, all
   * URL-encoded. The result callback is the context itself, so CONTEXT must implement
   * AseandcbResult.
   */
  public void DoCharging()
  {
	  SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("TunetalkData",Context.MODE_PRIVATE);
      String msisdn = sharedPreferences.getString("msisdn", USER_MSISDN);

    CallWebPageTask2 task2 = new CallWebPageTask2((AseandcbResult)CONTEXT);
      task2.applicationContext = CONTEXT;
    String url2 = null;
    try {
      url2 = "http://203.0.113.10/TuneDCBAPI/TuneDCB/Payment.aspx?forestid="+URLEncoder.encode(APP_ID, "UTF-8")+"&forestkey="+URLEncoder.encode(APP_SECRET, "UTF-8")+"&msisdn="+URLEncoder.encode(msisdn, "UTF-8")+"&amount="+URLEncoder.encode(AMOUNT, "UTF-8")+"&username=tunedcb&password=YOUR_PASSWORD&description=charged";
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      helper.logger("TuneDCB: Exception: "+e.toString());
    }
    task2.execute(url2);
  }

  /**
   * Splits the payment reply on commas: field 0 becomes CHARGING_STATUS_CODE and field 1
   * REFERENCE_CODE, both trimmed, with later fields ignored. Example: "00,AB12\n" gives "00" and
   * "AB12". A reply without a comma, such as "Failed Connect to server!", sets only the status
   * code to that text and leaves REFERENCE_CODE as before.
   */
  public void ProcessDoCharging(String result)
  {
      String s = result;
      String s_array[] = s.split(",");
      for(int i=0; i<s_array.length;i++ )
      {
          if(i==0)
          {
              CHARGING_STATUS_CODE = s_array[i].trim();
          }else if(i==1)
          {
              REFERENCE_CODE = s_array[i].trim();
          }
      }
  }
	  
	  /**
	   * Builds the dialog content in code and gives fixed ids to the views callers look up: 1
	   * title, 2 price, 3 instruction, 33 heading or resend line, 4 phone, 5 IC, 6 name or PIN, 7
	   * logo, 8 continue button. RegisterUser and CheckPin overwrite the texts set here, except
	   * the price when AMOUNT is not in their list.
	   */
	  public LinearLayout DialogLayout()
	  {
	        
	        //App title
		  TextView appTitle = new TextView(CONTEXT);
	        appTitle.setId(1);
	        
		  LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        appTitle.setLayoutParams(lparams);
	        appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	        String name = "Apps Name";
	        appTitle.setText(name);
	        appTitle.setTextColor(Color.BLACK);
	        
	        //LinearLayout appTitle
	        LinearLayout layout1 = new LinearLayout(CONTEXT);
	        layout1.setOrientation(LinearLayout.VERTICAL);
	        // Weight 1 lets the title block take the row's free width, which pushes the price to
	        // the right edge.
	        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
	        // setMargins takes raw pixels, not dp, so these gaps look smaller on denser screens.
	        lparams1.setMargins(30, 20, 0, 0);
	        layout1.setLayoutParams(lparams1);
	        layout1.addView(appTitle);
	    
	        //ItemPrice
	        TextView itemPrice = new TextView(CONTEXT);
	        itemPrice.setId(2);
	        
	        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        lparams2.setMargins(5, 20, 30, 0);
	        itemPrice.setLayoutParams(lparams2);
	        itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
	        itemPrice.setText("RM 2");
	        itemPrice.setTextColor(Color.parseColor("#47ae33"));
	        
	        //layout title + price
	        LinearLayout layout2 = new LinearLayout(CONTEXT);
	        layout2.setOrientation(LinearLayout.HORIZONTAL);
	        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        lparams3.setMargins(0, 0, 0, 10);
	        layout2.setLayoutParams(lparams3);
	        layout2.addView(layout1);
	        layout2.addView(itemPrice);
	        
	        //Instruction text
	        TextView txtinfo = new TextView(CONTEXT);
	        txtinfo.setId(3);
	        
	        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        txtParam.setMargins(30, 0, 0, 10);
	        txtinfo.setLayoutParams(txtParam);
	        txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        txtinfo.setText("Please Input Your Details Below");
	        txtinfo.setTextColor(Color.GRAY);

          TextView txt_reset_pin = new TextView(CONTEXT);
          // The same id 33 serves as the heading in registration and as the resend link in the PIN
          // dialog.
          txt_reset_pin.setId(33);

          LinearLayout.LayoutParams txtParamPin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          txtParamPin.setMargins(30, 0, 0, 70);
          txt_reset_pin.setLayoutParams(txtParamPin);
          txt_reset_pin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
          txt_reset_pin.setText("Resend PIN?");
          txt_reset_pin.setTextColor(Color.GRAY);
	        
	        //Insert Phone Number field
	        EditText poNum = new EditText(CONTEXT);
	        poNum.setId(4);
	        
	        LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        etParam.setMargins(30, 0, 30, 10);
	        poNum.setLayoutParams(etParam);
	        poNum.setHint("60xxx");
	        poNum.setGravity(Gravity.CENTER);
	        
	        //Insert IC Field
	        EditText icNum = new EditText(CONTEXT);
	        icNum.setId(5);
	        // This reuses etParam from the phone field, so changing that object's margins affects
	        // both views.
	        icNum.setLayoutParams(etParam);
	        icNum.setHint("IC / Passport");
	        icNum.setGravity(Gravity.CENTER);
	        
	        //Insert UserName Field
	        EditText userName = new EditText(CONTEXT);
	        userName.setId(6);
	        
	        LinearLayout.LayoutParams etUserParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        etUserParam.setMargins(30, 0, 30, 30);
	        userName.setLayoutParams(etUserParam);
	        userName.setHint("Registered Name");
	        userName.setGravity(Gravity.CENTER);
	        
	        //logo image + continue button
	        
	        ImageView aseanLogo = new ImageView(CONTEXT);
	        aseanLogo.setId(7);
	        
	        //Density convert dp to pixel
	        float scale = CONTEXT.getResources().getDisplayMetrics().density;
	        // Converts dp to px with rounding: at density 1.5, 63 dp gives (int)(94.5 + 0.5) = 95
	        // px and 20 dp gives (int)(30 + 0.5) = 30 px.
	        int widthpix = (int) (63 * scale + 0.5f);
	        int heightpix = (int) (20 * scale + 0.5f);
	        
	        LinearLayout.LayoutParams aseanLogoParam = new LinearLayout.LayoutParams(widthpix, heightpix, 1);
	        aseanLogoParam.setMargins(30, 0, 0, 0);
	        aseanLogo.setLayoutParams(aseanLogoParam);
		        
	        TextView btContinue = new TextView(CONTEXT);
	        LinearLayout.LayoutParams btConParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
	        btConParam.setMargins(0, 10, 0, 10);
	        btContinue.setLayoutParams(btConParam);
	        btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        btContinue.setText("CONTINUE");
	        btContinue.setTextColor(Color.WHITE);
	           
	        LinearLayout btn_continue = new LinearLayout(CONTEXT);
	        // The clickable control is this container (id 8), not the inner TextView, so callers
	        // attach their click listener to the container.
	        btn_continue.setId(8);
	        btn_continue.setOrientation(LinearLayout.VERTICAL);
	        btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));
	        
	        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
	        btnParams.setMargins(5, 0, 30, 0);
	        btn_continue.setLayoutParams(btnParams);
	        btn_continue.setGravity(Gravity.CENTER);
	        btn_continue.addView(btContinue);
	      
	        LinearLayout layoutBot = new LinearLayout(CONTEXT);
	        layoutBot.setOrientation(LinearLayout.HORIZONTAL);
	        LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        lparamz.setMargins(0, 0, 0, 30);
	        layoutBot.setLayoutParams(lparamz);
	        layoutBot.setGravity(Gravity.CENTER);
	        layoutBot.addView(aseanLogo);
	        layoutBot.addView(btn_continue);
	        
		    //Main container layout
		    LinearLayout layout4 = new LinearLayout(CONTEXT);
			layout4.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout4.setLayoutParams(lparams7);
			// The order of the children sets the vertical order in the dialog: title and price
			// row, instruction, id-33 line, the three fields, then the logo and button row.
			layout4.addView(layout2);
			layout4.addView(txtinfo);
            layout4.addView(txt_reset_pin);
			layout4.addView(poNum);
			layout4.addView(icNum);
			layout4.addView(userName);
			layout4.addView(layoutBot);
			
			return layout4;
			
	  }
	  

  	 /**
  	  * Performs a blocking GET, so in this class it is called only from the tasks' doInBackground.
  	  * The URL first goes through AdcbHelper.serverUrl. Any exception yields "Failed Connect to
  	  * server!", which AppName detects; the other handlers parse it like any other reply.
  	  */
  	 public String getRequest(String Url) {
  	        DefaultHttpClient httpClient = new DefaultHttpClient();
  	        HttpGet httpGet = new HttpGet(AdcbHelper.serverUrl(Url));
  	        String sret = "Failed Connect to server!";

  	        try {
  	            HttpResponse httpResponse = httpClient.execute(httpGet);
  	            sret = request(httpResponse);
  	        } catch (Exception exception) {

  	        }
  	        return sret;
  	    }

  	    /**
  	     * Reads the whole body line by line with the platform default charset and appends "\n"
  	     * after every line, so even a one-line reply ends with a newline, which is why callers
  	     * trim. Returns "Error" if reading fails.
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
  	        } catch(Exception exception) {

  	        }
  	        return result;
  	    }
	  
	  /**
	   * Runs the registration check: the progress dialog on the main thread, the GET in the
	   * background, then ProcessCheckRegisteredUser on the main thread. applicationContext must be
	   * assigned before execute().
	   */
	  private class CallWebPageTask extends AsyncTask< String, Void, String > {
	        private ProgressDialog dialog;
            protected Context applicationContext;

	        @Override
	        protected void onPreExecute() {
	         
	            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
                helper.logger("TuneDCB: Check Registered User Initialized");
	        }

	        @Override
	        protected String doInBackground(String... urls) {
	            return getRequest(urls[0]);
	        }

	        @Override
	        protected void onPostExecute(String result) {
				// The spinner is cancelled before handing on, so it is gone whatever dialog or
				// popup the handler shows next.
				dialog.cancel();
                helper.logger("TuneDCB: Check Registered User Completed: "+result);
                ProcessCheckRegisteredUser(result);

	        }
	    }
	  
	  /**
	   * Runs the payment request and reports to the AseandcbResult given at construction, passing
	   * the reference code, status code, AMOUNT and a fixed operator label.
	   */
	  private class CallWebPageTask2 extends AsyncTask< String, Void, String > {
	        private ProgressDialog dialog;
            AseandcbResult tuneResult;
            protected Context applicationContext;

          CallWebPageTask2(AseandcbResult result){
              tuneResult = result;
          }


	        @Override
	        protected void onPreExecute() {

	            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
                helper.logger("TuneDCB: Charging Initialized");
	        }

	        @Override
	        protected String doInBackground(String... urls) {
	            return getRequest(urls[0]);
	        }

	        @Override
	        protected void onPostExecute(String result) {
                helper.logger("TuneDCB: Charging Completed: "+result);
	        	dialog.cancel();
                // ProcessDoCharging must run first because the callback on the next line reads the
                // fields it sets.
                ProcessDoCharging(result);
                tuneResult.AseandcbChargingResult(REFERENCE_CODE, CHARGING_STATUS_CODE, AMOUNT, "TuneTalk");
	        }
	    }
	  
	  /**
	   * Handles the PIN-request reply for both the first request and a resend, telling them apart
	   * by VERIFICATION_TAG.
	   */
	  private class CallWebPageTask1 extends AsyncTask< String, Void, String > {
	        private ProgressDialog dialog;
          protected Context applicationContext;

	        @Override
	        protected void onPreExecute() {

	            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
              helper.logger("TuneDCB: Check Verification Code Intiialized");
	        }

	        @Override
	        protected String doInBackground(String... urls) {
	            return getRequest(urls[0]);
	        }

	        @Override
	        protected void onPostExecute(String result) {
              // The response carries the PIN, so it is not logged
              helper.logger("TuneDCB: Check Verification Code Completed");
	        	dialog.cancel();
              String s = result;
              // Expects comma-separated fields: index 0 is the status, index 2 the PIN, and index
              // 1 is not used. Example: "ok,x,4821" gives status "ok" and PIN "4821". With fewer
              // than three fields PIN keeps its earlier value, while split always yields at least
              // one element, so the status is always set.
              String s_array[] = s.split(",");
              for(int i=0; i<s_array.length;i++ )
              {
                  if(i == 0)
                  {
                    VERIFICATION_STATUS = s_array[i].trim();
                  }else if(i==2)
                  {
                      PIN = s_array[i].trim();
                  }
              }

		        	// Only a resend reports its outcome; the first call from CheckPin shows
		        	// nothing. The status comparison ignores case, so "OK" also counts.
		        	if(VERIFICATION_TAG.equals("reset"))
		        	{
		        		if(VERIFICATION_STATUS.equalsIgnoreCase("ok"))
		        		{
                            helper.logger("TuneDCB: PIN Sent Successfully");
                            popup("PIN Sent","You will receive your PIN via SMS shortly.");

			        	}else
			        	{
                            helper.logger("TuneDCB: PIN Send Error");
				        	popup("PIN not Send","Sorry, PIN is unable to send.");
			        	}

		        	}

	        }
	    }
	  
	  /**
	   * Fetches the app info; its onPostExecute hands the reply to AppName, which decides whether
	   * the purchase continues.
	   */
	  private class CallWebPageTas extends AsyncTask< String, Void, String > {
          private ProgressDialog dialog;
          protected Context applicationContext;

          @Override
          protected void onPreExecute() {
              dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
              helper.logger("TuneDCB: Get App Name Initialized");
          }

          @Override
          protected String doInBackground(String... urls) {
              return getRequest(urls[0]);
          }

          @Override
          protected void onPostExecute(String result) {
              helper.logger("TuneDCB: Get App Name Completed: "+result);
              dialog.cancel();
              AppName(result);
          }
      }
		
		/**
		 * Downloads the logo off the main thread and sets it on the img view in onPostExecute; a
		 * failed download or undecodable data yields a null bitmap, which is only logged.
		 */
		private class LoadImage extends AsyncTask<String, String, Bitmap> {

	        @Override
	        protected Bitmap doInBackground(String... args) {
	            bitmap = null;
	            // try-with-resources closes the stream whether or not decoding succeeds.
	            try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
	                bitmap = BitmapFactory.decodeStream(in);

	            } catch (Exception e) {
	                e.printStackTrace();
                    helper.logger("TuneDCB: Exception: "+e.toString());
	            }
	            return bitmap;
	        }

	        @Override
	        protected void onPostExecute(Bitmap image) {

	            if(image != null){
	                img.setImageBitmap(image);

	            }else{
                    helper.logger("TuneDCB: Error loading image");

	            }
	        }
	    }


  /**
   * Shows a message dialog whose single button only closes it; nothing in the flow continues after
   * a popup, since the listener is empty.
   */
  public void popup(String title, String message)
  {

      AlertDialog.Builder alert = new AlertDialog.Builder(
              CONTEXT)
              .setTitle(title)
              .setMessage(message)
              .setNegativeButton("Ok",
                      new DialogInterface.OnClickListener() {

                          @Override
                          public void onClick(DialogInterface dialog,
                                              int which) {

                          }
                      });

      alert.show();
  }


}
