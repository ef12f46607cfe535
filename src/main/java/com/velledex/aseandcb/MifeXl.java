/*
 * Runs a carrier billing purchase as a chain of network calls, each started by one method and
 * finished by the next. The title lookup feeds AppName, which opens the phone dialog; a reply to
 * the code request opens the code dialog; a valid code starts doCharging; the charge reply goes to
 * passToXlResult, which saves the transaction and reports to the caller. ApiTask passes each reply
 * on by the name held in its follow field, while chargingTask calls passToXlResult directly. Every
 * step reads the public fields that MifeXlPay fills, so MifeXlPay must run first.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * Carrier billing flow for XL: phone number entry, verification code, charging and transaction saving.
 */

class MifeXl extends Activity {

    /**
     * Flow state shared by every step; the strings are filled by MifeXlPay except GAME_NAME
     * (AppName), PHONE_NUMBER (requestVerificationCode) and STATUS_CODE and REFERENCE
     * (passToXlResult).
     */
    public String APP_ID;
    public String GAME_NAME;
    public Context CONTEXT;
    public String ITEM;
    public String MESSAGE;
    public String PHONE_NUMBER;
    public String AMOUNT;
    public String STATUS_CODE;
    public String REFERENCE;
    public String APP_SECRET;
    /**
     * Written by LoadImage on its background thread and returned from there, so a failed load
     * returns whatever bitmap an earlier load left here.
     */
    Bitmap bitmap;
    /**
     * Logo view of the dialog built most recently; LoadImage sets its image on whatever this field
     * holds when the download ends.
     */
    ImageView img;
    /**
     * Receives all log lines and user popups; it is used in every error path, so MifeXlPay must
     * set it before any task runs.
     */
    AdcbHelper helper;

    public MifeXl(){

    }

    /**
     * Entry point: stores the purchase details in the fields and starts the title lookup; nothing
     * else happens until that reply reaches AppName.
     */
    public void MifeXlPay(Context ctx, String Messages, String Price, String Item, String AppID, String AppSecret, AdcbHelper help){

        CONTEXT = ctx;
        MESSAGE = Messages;
        AMOUNT = Price;
        APP_ID = AppID;
        APP_SECRET = AppSecret;
        ITEM = Item;
        helper = help;

        //==================================================================================================================

        // Check Request Calling Parameters

        ApiTask callTask = new ApiTask();
        // The context must be able to host a ProgressDialog, because ApiTask shows one on it in
        // onPreExecute.
        callTask.applicationContext = CONTEXT;
        callTask.follow = "AppName";

        //  Call the URL
        String url;
        // Uri.encode escapes the id and secret so characters such as & or = cannot break the query
        // string.
        url = "http://203.0.113.10/Game/API/GetTitle.aspx?forestID=" + Uri.encode(APP_ID) + "&forestKey=" + Uri.encode(AppSecret);

        // Runs asynchronously, so this method returns at once and the flow goes on in AppName on
        // the UI thread.
        callTask.execute(url);

        //==================================================================================================================

    }

    // Get Application Name
    public void AppName(String app){

        // The reply is split on semicolons, and only the second field is kept as the game name;
        // for "7;Space Run" GAME_NAME becomes "Space Run".
        String[] splited = app.split(";");

        // These are substring checks made in order: "Failed Connect" matches getRequest's default
        // text, "Error" matches request's default, and any other reply that contains one of the
        // three words counts as a failure too.
        if(app.contains("Failed Connect")){

            Toast toast = Toast.makeText( CONTEXT , app , Toast.LENGTH_SHORT);
            toast.show();
        } else if (app.contains("Error")){
    
            Toast toast = Toast.makeText( CONTEXT , "Error!" , Toast.LENGTH_SHORT);
            toast.show();
        } else if (app.contains("Game not Exist")){
    
            Toast toast = Toast.makeText( CONTEXT , "Game does not Exist" , Toast.LENGTH_SHORT);
            toast.show();
    
        } else {

            // Index 0 is skipped; if the reply has no semicolon the loop never reaches index 1 and
            // GAME_NAME keeps its earlier value.
            for(int i = 0; i < splited.length; i++){
                if ( i==0 ){

                } else if (i==1){
                    GAME_NAME = splited[i].trim();
                }
            }


            // The phone dialog opens only once the lookup has succeeded, so the title line can
            // show the game name.
            loadDialog(CONTEXT);
        }

    }

    // Display Initial Money Payment Dialog
    public void loadDialog(Context ctx){

        // Builds the phone number dialog from XlLayout, whose child ids 1, 3, 5, 21 and 0xD2 are
        // looked up below; changing an id in XlLayout means changing it here and in
        // loadVerificationDialog.
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(XlLayout());
        //======================================================================================================================

        WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();

        // Only the rotation of the default display is read: at 0 the dialog wraps its content, at
        // 90 or 270 it is sized to two thirds of the screen width, and at 180 neither branch runs
        // and the theme's size is kept.
        final int orientation = mDisplay.getRotation();

        // Natural orientation
        if(orientation == Surface.ROTATION_0) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            // This makes the dialog wrap its content
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // Rotated by 90 or 270 degrees
        else if ( orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270  ){
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            // This makes the dialog take up 2/3 of the width
            int dialogWidth = CONTEXT.getResources().getDisplayMetrics().widthPixels * 2/3;
            // Integer math from left to right: a width of 1920 gives 1920*2 = 3840, then 3840/3 =
            // 1280 pixels.
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        //======================================================================================================================

        img = (ImageView) dialog.findViewById(0xD2);
        // FIT_START keeps the logo's aspect ratio inside the fixed view size XlLayout gives,
        // aligned to the start.
        img.setScaleType(ImageView.ScaleType.FIT_START);
        new LoadImage().execute("http://billing.example/wp-content/uploads/2016/03/xl-logo.png");

        // Display App Name
        TextView appTitle = (TextView) dialog.findViewById(1);

        // Display Price
        TextView appPrice = (TextView) dialog.findViewById(3);

        // Payment Number
        final EditText poNum = (EditText) dialog.findViewById(5);
        // The numeric keyboard with the signed and decimal flags still accepts "-" and ".", so the
        // click handler checks the text itself.
        poNum.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED  | InputType.TYPE_CLASS_NUMBER);


        // Trailing spaces keep the title text off the price text, which sits beside it in the same
        // horizontal row.
        String itemWithName = (ITEM + " (" + GAME_NAME + ")    ");

        appTitle.setText(itemWithName);
        appPrice.setText("IDR " + convertPrice(AMOUNT));

        // Continue button
        LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);

        // Checks run in order, and the first failure shows a toast and keeps the dialog open:
        // empty text, no "628" anywhere in the text, a "+" present, then a length outside 11 to
        // 13. "628123456789" has 12 characters and passes.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue

                if ( poNum.getText().toString().equals("")){
                    Toast toast = Toast.makeText( CONTEXT , "Please Input Your Phone Number" , Toast.LENGTH_SHORT);
                    toast.show();

                } else if (!poNum.getText().toString().contains("628")){
                    Toast toast = Toast.makeText( CONTEXT , "Please Start with 628xxx" , Toast.LENGTH_SHORT);
                    toast.show();

                } else if (poNum.getText().toString().contains("+")){
                    Toast toast = Toast.makeText( CONTEXT , "Please Start with 628xxx" , Toast.LENGTH_SHORT);
                    toast.show();

                } else if ( poNum.getText().toString().length() < 11 || poNum.getText().toString().length() > 13 ){
                    Toast toast = Toast.makeText( CONTEXT , "Please Check Your Number" , Toast.LENGTH_SHORT);
                    toast.show();

                } else {
                        // The phone dialog is closed before the request starts, so the progress
                        // dialog of the next task is the only one on screen.
                        dialog.dismiss();
                        // Request a verification code for this number
                        requestVerificationCode(poNum.getText().toString());
                }

            }
        });


        // A cancelled dialog ends the flow silently, since no listener is attached to the cancel.
        dialog.setCancelable(true);
        dialog.show();

    }

    // Request Verification Code
    public void requestVerificationCode(String phoneNumber){

        // Stored for both later calls, the code check and the charge, which send it as msisdn.
        PHONE_NUMBER = phoneNumber;

        // Initialize
        ApiTask requestTask = new ApiTask();
        requestTask.applicationContext = CONTEXT;
        // The reply is handed to requestVerificationResult through ApiTask's name switch.
        requestTask.follow = "requestVerificationResult";

        String url = "";
        // Call the URL
        try {
         // UTF-8 is a charset every Java platform must support, so the catch below is not expected
         // to run; if it ever did, url would still be the empty string when the task starts.
         url = "http://203.0.113.10/AseanDCBAPI/" + URLEncoder.encode("XL", "UTF-8")
                  + "/Notification.aspx"
                  + "?username=" + URLEncoder.encode("YOUR_API_USERNAME", "UTF-8")
                  + "&password=" + "YOUR_API_PASSWORD"
                  + "&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8");
         } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         popup("XL", "Error Occured\nPlease try again");
         helper.logger("XL: Exception: " + e.toString());
         }
        requestTask.execute(url);

    }

    // Verification Sent Result
    public void requestVerificationResult(String verResult){

        // Only the first comma-separated field of the reply is compared, with case ignored; any
        // other text, including the connection failure defaults, falls to the generic popup.
        String[] split = verResult.split(",");

        if (split[0].equalsIgnoreCase("OK")){
            // Prompt for Verification Code
            loadVerificationDialog();
        } else if (split[0].equalsIgnoreCase("FAIL")){
            // Verification Server Error
            popup("XL", "Server Error, Please try again later");
        } else {
            // Undefined Error
            popup("XL", "Error Sending Verification Code\nPlease try again");
        }

    }

    // Verification Layout Handler
    protected void loadVerificationDialog() {
        // Reuses XlLayout and changes the meaning of views 4 and 5, so the same ids serve as the
        // prompt text and the code input.
        final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(XlLayout());

        //======================================================================================================================

        WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();

        // Same sizing rules as loadDialog: wrap content at rotation 0, two thirds of the screen
        // width at 90 or 270, theme default at 180.
        final int orientation = mDisplay.getRotation();

        // Natural orientation
        if(orientation == Surface.ROTATION_0) {

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            // This makes the dialog wrap its content
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

        }

        // Rotated by 90 or 270 degrees
        else if ( orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270 ){

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            // This makes the dialog take up 2/3 of the width
            int dialogWidth = CONTEXT.getResources().getDisplayMetrics().widthPixels * 2/3;
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

        }

        //======================================================================================================================


        img = (ImageView) dialog.findViewById(0xD2);
        img.setScaleType(ImageView.ScaleType.FIT_START);

        img.setScaleType(ImageView.ScaleType.FIT_START);
        // Each dialog starts its own logo download, and the image lands on the img field as it
        // stands when the download ends.
        new LoadImage().execute("http://billing.example/wp-content/uploads/2016/03/xl-logo.png");



        // Display App Name
        TextView appTitle = (TextView) dialog.findViewById(1);

        // Display Price
        TextView appPrice = (TextView) dialog.findViewById(3);

        // Display Please Enter Verification Text
        TextView verificationText = (TextView) dialog.findViewById(4);
        // View 4 holds the phone prompt by default, so it is replaced with the code prompt.
        verificationText.setText("Please Input Verification Code Below");

        // Verification code input
        final EditText poNum = (EditText) dialog.findViewById(5);
        poNum.setHint("Verification Code");
        // Plain text input replaces the numeric keyboard set for phone entry, so a code may
        // contain letters.
        poNum.setInputType(InputType.TYPE_CLASS_TEXT);

        // Display item with Game Name
        String itemWithName = ( ITEM + " (" + GAME_NAME + ")    ");

        appTitle.setText(itemWithName);
        appPrice.setText("IDR " + convertPrice(AMOUNT));

        // Continue
        LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
        // The code is sent without any check, so an empty entry still goes to the server.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Continue
                dialog.dismiss();
                // Check the entered code
                checkVerificationCode(poNum.getText().toString());

            }
        });

        // The dialog cannot be dismissed by back or an outside touch, so the user must press
        // Continue.
        dialog.setCancelable(false);
        dialog.setTitle("Enter Verification Code");
        dialog.show();

    }

    // Verification Request
    public void checkVerificationCode(String vCode){

        // Initialize
        ApiTask verificationTask = new ApiTask();
        verificationTask.applicationContext = CONTEXT;
        // The reply is handed to verificationResult through ApiTask's name switch.
        verificationTask.follow = "verificationResult";

        String url = "";
        // Call the URL
        try {
            // Sends the code together with the number saved by requestVerificationCode, so that
            // method must have run first.
            url = "http://203.0.113.10/AseanDCBAPI/"
              + URLEncoder.encode("XL", "UTF-8")
              + "/VerifyCode.aspx"
              + "?username=" + URLEncoder.encode("YOUR_API_USERNAME", "UTF-8")
              + "&password=" + "YOUR_API_PASSWORD"
              + "&code=" + URLEncoder.encode(vCode, "UTF-8")
              + "&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            popup("XL", "Error Occured\nPlease try again");
            helper.logger("XL: Exception: " + e.toString());
        }
        verificationTask.execute(url);

    }

    // Verification Result
    protected void verificationResult(String vResult) {

        // request appends "\n" to every line it reads, so the reply is trimmed before the exact
        // matches below.
        String s = vResult.trim();

        // Only "VALID" starts the charge; the three known failure words show a popup, and any
        // other reply, such as the connection failure text, shows nothing.
        if (s.equalsIgnoreCase("VALID")){
            Toast toast = Toast.makeText(CONTEXT, "Verification Code: Valid", Toast.LENGTH_SHORT);
            toast.show();

            doCharging();
        } else if (s.equalsIgnoreCase("INVALID")){
            popup("XL", "Error: Invalid Verification Code\nPlease try again");
        } else if (s.equalsIgnoreCase("EXPIRED")){
            popup("XL", "Error: Verification Code Expired\nPlease try again");
        } else if (s.equalsIgnoreCase("NOTDELIVER")){
            popup("XL", "Error: Verification Code was not delivered\nPlease try again");
        }

    }

    // Passing Parameter for Real Charging
    protected void doCharging() {

        // The context given to MifeXlPay is cast here, so it must implement AseandcbResult or this
        // line throws ClassCastException.
        chargingTask task = new chargingTask((AseandcbResult) CONTEXT);
        task.applicationContext = CONTEXT;

        String url = "";
        try {
          // Unlike the calls before it, this one also sends APP_ID, APP_SECRET, AMOUNT and
          // MESSAGE, each taken as given to MifeXlPay.
          url = "http://203.0.113.10/AseanDCBAPI/"
            + URLEncoder.encode("XL", "UTF-8")
            + "/Payment.aspx"
            + "?forestid=" + URLEncoder.encode(APP_ID, "UTF-8")
            + "&forestkey=" + URLEncoder.encode(APP_SECRET, "UTF-8")
            + "&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8")
            + "&amount=" + URLEncoder.encode(AMOUNT, "UTF-8")
            + "&username=" + URLEncoder.encode("YOUR_API_USERNAME", "UTF-8")
            + "&password=" + "YOUR_API_PASSWORD"
            + "&description=" + URLEncoder.encode(MESSAGE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          popup("XL", "Error Occured\nPlease try again");
          helper.logger("XL: Exception: " + e.toString());
        }

        // chargingTask passes its result straight to passToXlResult rather than through a follow
        // name.
        task.execute(url);

    }

    // final Result
    public void passToXlResult(String cResult){

        // getStatusCode and getTransactionID both parse this field, so it must be set before
        // either is called, and both branch tests below read the first comma-separated field.
        STATUS_CODE = cResult;

        // Each outcome, success or failure, sets a REFERENCE text, shows a popup and saves the
        // transaction, so every charge attempt is recorded.
        if (getStatusCode().equalsIgnoreCase("OK")){
            // Success

            REFERENCE = "User has been successfully charged";
            popup("XL", "Billing Successful");
            SaveTransactionAseanDCB();


        } else if (getStatusCode().equalsIgnoreCase("FAIL")){
            // Failed, Balance Issues

            REFERENCE = "Failed to charge user due to insufficient balance, security issues, etc";
            popup("XL", "Billing Failed, Check Balance");
            SaveTransactionAseanDCB();

        } else {
            // Failed to Charge

            REFERENCE = "Failed to Charge User";
            popup("XL", "Billing Failed");
            SaveTransactionAseanDCB();

        }

    }


    // Save Transaction
    private void SaveTransactionAseanDCB(){

        // The "Save" follow name matches an empty branch in ApiTask, so the save reply is logged
        // and then dropped.
        ApiTask task = new ApiTask();
        task.applicationContext = CONTEXT;
        task.follow = "Save";

        String url = null;
        try {
            // getTransactionID reads the second comma-separated field of STATUS_CODE, so the
            // charge reply needs at least one comma for this URL to be built.
            url = "http://203.0.113.10/AseanDCBAPI/Request/AddTransaction.aspx"
              + "?forestid=" + URLEncoder.encode(APP_ID, "UTF-8")
              + "&transactionid=" + URLEncoder.encode(getTransactionID(), "UTF-8")
              + "&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8")
              + "&amount=" + URLEncoder.encode(AMOUNT, "UTF-8")
              + "&description=" + URLEncoder.encode(MESSAGE, "UTF-8")
              + "&status=" + URLEncoder.encode(getStatusCode(), "UTF-8")
              + "&telco=" + URLEncoder.encode("XL", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            helper.logger("XL: Exception: " + e.toString());
        }


        // If building the URL failed, url is still null when the task starts.
        task.execute(url);
    }


    // Send Pop Up Message to the user
    protected void popup(String title, String message){
        // All user-facing messages go through the helper rather than dialogs built in this class.
        helper.popup(title, message);
    }

    /**
     * Builds a vertical layout with a title (id 1), a message (id 2) and a green CONTINUE button
     * (id 3), with margins given in dp and turned into pixels.
     */
    protected LinearLayout popUpBuilder(){

        //======================================= Size calculation =======================================================================================

        float scale = CONTEXT.getResources().getDisplayMetrics().density;

        //=================================== End of size calculation ===================================================================================

        TextView title_tv = new TextView( CONTEXT );
        title_tv.setId(0x01);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_HORIZONTAL; // Align to center
        // Each dp value becomes pixels as value*density rounded: with density 2.0, 15 dp is
        // 15*2+0.5 = 30.5, cast to 30.
        lparams.setMargins(  (int) (  15 * scale + 0.5f) ,0 ,   (int) (  15 * scale + 0.5f)  ,0);
        title_tv.setLayoutParams(lparams);
        // Center the text
        title_tv.setGravity( Gravity.CENTER );
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title_tv.setText("Title");
        title_tv.setTextColor(Color.BLACK);

        //---------------------------------------------------------------------------------------------

        TextView message_tv = new TextView( CONTEXT );
        message_tv.setId(0x02);

        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParam.setMargins(  (int) (  30 * scale + 0.5f) , (int) (  20 * scale + 0.5f) , (int) (  30 * scale + 0.5f) , (int) (  30 * scale + 0.5f)  );
        txtParam.gravity = Gravity.CENTER_HORIZONTAL; // Align to center
        message_tv.setLayoutParams(txtParam);
        // Center the text
        message_tv.setGravity( Gravity.CENTER );
        message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_tv.setText("This is the message that is going to be displayed");
        message_tv.setTextColor( Color.GRAY );

        //---------------------------------------------------------------------------------------------

        Button continue_btn = new Button( CONTEXT);
        continue_btn.setId(0x03);

        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParam.setMargins( 0 ,  (int) (  10 * scale + 0.5f) ,0 ,  (int) (  10 * scale + 0.5f)  );
        btnParam.gravity = Gravity.CENTER_HORIZONTAL; // Align to center
        continue_btn.setLayoutParams(btnParam);
        continue_btn.setBackgroundColor( Color.parseColor("#47ae33") );
        continue_btn.setText("CONTINUE");
        continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        continue_btn.setTextColor( Color.WHITE);

        //---------------------------------------------------------------------------------------------

        LinearLayout layoutBot = new LinearLayout(CONTEXT);
        layoutBot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lparamz.setMargins(0,(int) (  30 * scale + 0.5f) ,0,  (int) (  30 * scale + 0.5f)   );
        layoutBot.setLayoutParams(lparamz);

        //Pack into the layoutBot
        layoutBot.addView(title_tv);
        layoutBot.addView(message_tv);
        layoutBot.addView( continue_btn );

        //---------------------------------------------------------------------------------------------

        // Main Layout
        LinearLayout mainLayout = new LinearLayout ( CONTEXT );
        mainLayout.setOrientation( LinearLayout.VERTICAL );
        LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(lparams7);

        // Pack the layout
        mainLayout.addView( layoutBot );

        //Return layout
        return mainLayout;

    }


    /**
     * Generic GET task: shows a progress dialog, fetches the URL off the UI thread, then sends the
     * reply to a method chosen by the follow name.
     */
    public class ApiTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;
        /**
         * Must be one of "AppName", "requestVerificationResult", "verificationResult" or "Save",
         * matched with case ignored; any other name logs the reply and does nothing more.
         */
        private String follow;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs before the background work, so applicationContext and follow must
            // be set before execute is called.
            helper.logger("XL: API Call Initiated: " + follow);
            this.dialog = ProgressDialog.show(this.applicationContext, "Initializing",
              "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL passed to execute is fetched.
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            helper.logger("XL: API Call Completed: " + result);
            // The progress dialog is closed before the next step, which may open a new dialog of
            // its own.
            this.dialog.cancel();
            if(follow.equalsIgnoreCase("AppName")){
                AppName(result);
            } else if(follow.equalsIgnoreCase("requestVerificationResult")){
                requestVerificationResult(result);
            } else if(follow.equalsIgnoreCase("verificationResult")){
                verificationResult(result);
            } else if(follow.equalsIgnoreCase("Save")){

            }

        }
    }

    ///////////////////////////////////////////////////////   INTERNET CONNECTIONS  ///////////////////////////////////////////////////////////////////////////
    //______________________________________________________________________________________________________________________________________________________________

    public String getRequest(String Url){

        // AdcbHelper.serverUrl receives the raw URL, and its result is what the GET request uses.
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
        // This default is returned on any exception during the request, including a network
        // failure; AppName checks for its "Failed Connect" text.
        String sret = "Failed Connect to server!";
        try {
            HttpResponse response = httpclient.execute(request);
            sret = request(response);
        } catch (Exception e) {
        }
        return sret;

    }

    /**
     * Reads the whole response body as text, and returns "Error" if reading the body throws.
     */
    public static String request(HttpResponse response) {
        String result = "Error";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                // Every line, the last one too, ends with "\n", so callers trim the result or
                // split it before comparing.
                str.append(line + "\n");
            }
            in.close();
            result = str.toString();
        } catch (Exception ex) {
        }
        // The stream is closed only on the success path, since close sits inside the try.
        return result;
    }

    ///////////////////////////////////////////////////   END OF INTERNET CONNECTIONS  ///////////////////////////////////////////////////////////////////////////
    //______________________________________________________________________________________________________________________________________________________________



    ///////////////////////////////////////////////////  XL GUI  ///////////////////////////////////////////////////////////////////////////
    //______________________________________________________________________________________________________________________________________________________________



    public LinearLayout XlLayout(){

        TextView appTitle = new TextView( CONTEXT );
        // These ids are how both dialogs find their views: 1 title, 3 price, 4 prompt, 5 input, 6
        // tax text, 0xD2 logo, 21 continue button.
        appTitle.setId(0x01);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        appTitle.setLayoutParams(lparams);
        appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        appTitle.setText("Apps Name");
        appTitle.setTextColor(Color.BLACK);

        // Game Title
        LinearLayout layout1 = new LinearLayout(CONTEXT);
        layout1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        // These margins are raw pixels, not dp, so they look smaller on dense screens, unlike the
        // sizes in popUpBuilder.
        lparams1.setMargins(30,20,0,0);
        layout1.setLayoutParams(lparams1);

        layout1.addView(appTitle);

        // Price Tag
        TextView itemPrice = new TextView( CONTEXT );
        itemPrice.setId(0x03);

        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        lparams2.setMargins(5,20,30,0);
        itemPrice.setLayoutParams(lparams2);
        itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // A placeholder that both dialogs replace with the IDR amount from convertPrice.
        itemPrice.setText( "RP 2" );
        itemPrice.setTextColor(Color.parseColor("#47ae33"));

        LinearLayout layout2 = new LinearLayout(CONTEXT); // Horizontal Layout
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams3.setMargins(0,0,0,10);
        layout2.setLayoutParams(lparams3);

        //Pack into the layout2
        layout2.addView( layout1 );
        // Layout1 has weight 1.0 and takes the free width of the row, which pushes the price to
        // the end.
        layout2.addView(itemPrice);

        // Please Enter Phone Number
        TextView txtinfo = new TextView( CONTEXT );
        txtinfo.setId(0x04);

        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParam.setMargins( 30,0,0,70  );
        txtinfo.setLayoutParams(txtParam);
        txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Text seen in the phone dialog; loadVerificationDialog overwrites it through id 4.
        txtinfo.setText( "Please Input Your Mobile Number Below" );
        txtinfo.setTextColor(Color.GRAY);

        // Phone number input
        EditText poNum = new EditText( CONTEXT);
        // Shared input: phone number in the first dialog, verification code in the second.
        poNum.setId(0x05);

        LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        etParam.setMargins(30,0,30,30);
        poNum.setLayoutParams(etParam);
        poNum.setHint("628xx");
        // Center the text
        poNum.setGravity(Gravity.CENTER);

        // Tax info
        TextView taxinfo = new TextView( CONTEXT);
        taxinfo.setId(0x06);

        LinearLayout.LayoutParams taxParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        taxParam.setMargins( 30,0,0,30 );
        // The tax text uses txtParam, the prompt's parameters, so it gets margins 30,0,0,70 rather
        // than the taxParam values set above.
        taxinfo.setLayoutParams(txtParam);
        taxinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Matches the 0.12 added in convertPrice.
        taxinfo.setText( "Price inclusive of 12% Tax" );
        taxinfo.setTextColor(Color.GRAY);


        // Logo
        ImageView aseanLogo = new ImageView( CONTEXT );
        aseanLogo.setId(0xD2);

        // Convert DP to PX
        float scale = CONTEXT.getResources().getDisplayMetrics().density;
        // dp to pixels with rounding: with density 3.0 the logo is 63*3+0.5 = 189.5, cast to 189,
        // by 30*3+0.5 = 90.5, cast to 90.
        int widthpix = (int) (  63 * scale + 0.5f);
        int heightpix = (int) (  30 * scale + 0.5f);

        LinearLayout.LayoutParams aseanLogoParam = new LinearLayout.LayoutParams(widthpix , heightpix, 1.0f);

        // Set Margin
        aseanLogoParam.setMargins(30, 0, 0, 0);
        aseanLogo.setLayoutParams(aseanLogoParam);

        // Button, Continue Text
        TextView btContinue = new TextView( CONTEXT);
        LinearLayout.LayoutParams btConParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        btConParam.setMargins(0,10,0,10);
        btContinue.setLayoutParams(btConParam);
        btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btContinue.setText("CONTINUE");
        btContinue.setTextColor( Color.WHITE);

        // Button Continue
        LinearLayout btn_continue = new LinearLayout( CONTEXT);
        // The click listener goes on this LinearLayout, not on the inner TextView, so the whole
        // green area responds.
        btn_continue.setId(21);
        btn_continue.setOrientation(LinearLayout.VERTICAL);
        btn_continue.setBackgroundColor( Color.parseColor("#47ae33") );
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        btnParams.setMargins(5,0,30,0);
        btn_continue.setLayoutParams(btnParams);
        btn_continue.setGravity(Gravity.CENTER);
        btn_continue.addView(btContinue);

        // Layout Bottom: logo and continue button
        LinearLayout layoutBot = new LinearLayout(CONTEXT);
        layoutBot.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lparamz.setMargins(0,0,0,30);
        layoutBot.setLayoutParams(lparamz);
        layoutBot.setGravity(Gravity.CENTER);

        //Pack into the layout
        layoutBot.addView(aseanLogo);
        layoutBot.addView( btn_continue );


        // Setup

        LinearLayout layout4; //Full
        layout4 = new LinearLayout ( CONTEXT );
        layout4.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout4.setLayoutParams(lparams7);

        // Order from top to bottom: title and price row, prompt, input, tax text, then logo and
        // button row.
        layout4.addView( layout2 );
        layout4.addView(txtinfo);
        layout4.addView(poNum);
        layout4.addView(taxinfo);
        layout4.addView(layoutBot);

        // Return the layout
        return layout4;

    }


    ///////////////////////////////////////////////////  XL GUI  ///////////////////////////////////////////////////////////////////////////
    //______________________________________________________________________________________________________________________________________________________________

    public String convertPrice(String initAmt){

        // The amount must be an integer string; anything else throws NumberFormatException when a
        // dialog is built.
        int init = Integer.parseInt(initAmt);
        // Adds 12% as a double: "10000" gives 10000 + 1200.0 = 11200.0, and String.valueOf turns
        // it into "11200.0".
        double finalI = ( init  + (  init * 0.12 ));
        String finalAmt = String.valueOf(finalI);

        return finalAmt;
    }

    private String getStatusCode(){
        // First comma-separated field of the charge reply, trimmed; for "OK,TX123\n" this is "OK".
        return STATUS_CODE.split(",")[0].trim();
    }

    /**
     * Second field, trimmed; for "OK,TX123\n" this is "TX123", and a reply with no comma throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getTransactionID() { return STATUS_CODE.split(",")[1].trim(); }

    // Getting Image from an URL using AsyncTask
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // The download and decode run on the background thread; any failure is logged and
                // leaves the bitmap field as it was.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());

            } catch (Exception e) {
                helper.logger("XL: Exception: " + e.toString());
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap image) {
            // A null result only logs, and the view keeps its empty or earlier image.
            if(image != null){
                img.setImageBitmap(image);
            }else{
                helper.logger("XL: Error Loading Image");
            }
        }
    }

    // Charging task
    private class chargingTask extends AsyncTask<String, Void, String> {

        /**
         * Must be set before execute, since onPreExecute shows the progress dialog on it.
         */
        protected Context applicationContext;
        private ProgressDialog dialog;

        // Receiver of the charging result
        AseandcbResult aseandcbresult;

        /**
         * The receiver is fixed at construction; doCharging passes the flow's context cast to this
         * type.
         */
        chargingTask(AseandcbResult result){
            aseandcbresult = result;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(this.applicationContext, "Initializing",
                    "Please Wait...", true);
            helper.logger("XL: Charging Initialized");
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Closing the dialog first lets the popup from passToXlResult show without the
            // progress dialog over it.
            dialog.cancel();
            // passToXlResult must run before the callback below, because it stores STATUS_CODE,
            // which the transaction id and status passed to AseandcbChargingResult are parsed
            // from.
            helper.logger("XL: Charging Completed: " + result);

            // Handle the charging result
            passToXlResult(result);

            // Report the result to the caller
            aseandcbresult.AseandcbChargingResult( getTransactionID(), getStatusCode(), AMOUNT, "XL Axiata" );

        }
    }

}
