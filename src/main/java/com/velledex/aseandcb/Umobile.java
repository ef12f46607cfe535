/*
 * Runs a phone-billing purchase as a chain of asynchronous HTTP calls, where each reply's callback
 * starts the next step. UmobilePay stores the purchase details in shared public fields and asks
 * the server for the game title. ApiTask sends each reply, by its follow tag, to AppName,
 * requestVerificationResult or verificationResult; these open the phone-number dialog, then the
 * code dialog, and finally start chargingTask. The charge reply is kept in STATUS_CODE, recorded
 * on the server by SaveTransactionAseanDCB, and passed to the Context, which must implement
 * AseandcbResult. UmobileLayout builds both dialogs in code, and callers find their views again by
 * fixed numeric IDs.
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
 * Holds one purchase at a time: later steps read the fields that earlier steps filled, so starting
 * a second purchase on the same instance overwrites the first one's values.
 */
class Umobile extends Activity {
    /**
     * Used for toasts, dialogs and progress dialogs, and cast to AseandcbResult in doCharging, so
     * one Context serves every step of the flow.
     */
    public Context CONTEXT;
    /**
     * Set only in passToUmobileResult, so getStatusCode and getTransactionID must not run before
     * the charge reply arrives, because STATUS_CODE is null until then.
     */
    public String STATUS_CODE;
    /**
     * Set by passToUmobileResult to one of two fixed sentences that describe the charge outcome.
     */
    public String REFERENCE;

    public String MESSAGE;
    /**
     * An integer string in hundredths: convertPrice divides it for display, while the payment and
     * save URLs send it unchanged.
     */
    public String AMOUNT;
    public String APP_ID;
    public String ITEM;
    public String APP_SECRET;
    public String GAME_NAME;
    /**
     * Filled when the number dialog accepts input; the verify, payment and save URLs all read it.
     */
    public String PHONE_NUMBER;
    AdcbHelper helper;

    /**
     * Shared with LoadImage, which stores each decoded logo here and returns it.
     */
    Bitmap bitmap;
    /**
     * Points to the logo view of the most recently opened dialog; LoadImage.onPostExecute draws
     * into whatever this holds when the download ends.
     */
    ImageView img;
    public Umobile(){
    }

    /**
     * Entry point. The Context must stay valid for every later dialog and must implement
     * AseandcbResult by the time charging starts; the title reply reaches AppName because follow
     * is set to that tag.
     */
    public void UmobilePay(Context ctx, String Messages, String Price, String Item, String AppID, String AppSecret,
                           AdcbHelper help){

        CONTEXT = ctx;
        MESSAGE = Messages;
        AMOUNT = Price;
        APP_ID = AppID;
        APP_SECRET = AppSecret;
        ITEM = Item;
        helper = help;
        ApiTask callTask = new ApiTask();
        callTask.applicationContext = this.CONTEXT;
        callTask.follow = "AppName";
        // Uri.encode escapes the ID and secret so that characters such as & or = cannot split the
        // query string.
        String url = "http://203.0.113.10/Game/API/GetTitle.aspx?forestID=" + Uri.encode(APP_ID) + "&forestKey=" + Uri.encode(APP_SECRET);
        // execute returns at once; the rest of the flow continues only from ApiTask.onPostExecute.
        callTask.execute(url);
    }

    /**
     * Tests the reply for error markers in order: "Failed Connect" is getRequest's fallback text
     * and "Error" is request's fallback. Any other reply counts as success.
     */
    public void AppName(String app){
        String[] splited = app.split(";");
        helper.logger("UMobile: Get App Name Server Result: \n" + app);
        if(app.contains("Failed Connect")){ Toast.makeText(CONTEXT, app, Toast.LENGTH_SHORT).show(); }
        else if(app.contains("Error")) { Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show(); }
        else if(app.contains("Game not Exist")) { Toast.makeText(CONTEXT, "Game does not Exist",
                Toast.LENGTH_SHORT).show(); }
        else {
            // Keeps only the second semicolon field, trimmed. For example, "12;Space Race\n" gives
            // "Space Race". With fewer than two fields, GAME_NAME keeps its previous value, which
            // is null on the first call.
            for (int i = 0; i < splited.length; i++) {
                if (i == 1) { GAME_NAME = splited[i].trim(); }
            }
            // The number dialog opens only on the success branch; every error branch ends the flow
            // with a toast.
            loadDialog(CONTEXT);
        }
    }

    /**
     * Builds and shows the phone-number dialog; a valid entry moves on to requestVerificationCode.
     */
    public void loadDialog(Context ctx){
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(UmobileLayout());

        WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        // The display rotation decides the dialog width. ROTATION_180 matches neither branch, so
        // the dialog keeps its default window attributes.
        int orientation = mDisplay.getRotation();

        if(orientation == Surface.ROTATION_0) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } else if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            int screenwidth = CONTEXT.getResources().getDisplayMetrics().widthPixels;
            // Landscape width is two thirds of the screen in integer math; for example, a 1920 px
            // wide screen gives (1920*2)/3 = 1280 px.
            int dialogWidth = (screenwidth * 2) / 3;
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // The IDs 210, 1, 3, 5 and 21 must match those set in UmobileLayout; a mismatch makes
        // findViewById return null and the next call throw.
        img = (ImageView) dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        // The logo downloads again for each dialog and arrives asynchronously, possibly after the
        // user has already moved on.
        new LoadImage().execute("https://upload.wikimedia.org/wikipedia/en/thumb/1/13/U_Mobile_logo.svg/734px-U_Mobile_logo.svg.png");

        TextView appTitle = (TextView) dialog.findViewById(1);
        TextView appPrice = (TextView) dialog.findViewById(3);
        final EditText poNum = (EditText) dialog.findViewById(5);
        // Requests a numeric keypad; the click handler below still does its own checks.
        poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        appTitle.setText(ITEM +" ("+GAME_NAME+")    ");
        // Shows AMOUNT in whole units; for example, "250" displays as "RM 2".
        appPrice.setText("RM "+ convertPrice(AMOUNT));

        LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: empty, then any '+', then a length of 11 to 13 inclusive.
                // "60123456789" (11 chars) passes, while "0123456789" (10 chars) gets "Please
                // Check Your Number".
                if(poNum.getText().toString().equals("")) {
                    Toast.makeText(CONTEXT, "Please Input Your Phone Number", Toast.LENGTH_SHORT).show(); }
                else if(poNum.getText().toString().contains("+")){
                    Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
                } else if(poNum.getText().toString().length() >= 11 && poNum.getText().toString().length() <= 13) {
                    // Dismissed before the request so that only the next step's progress dialog is
                    // on screen.
                    dialog.dismiss();
                    requestVerificationCode(poNum.getText().toString());
                } else { Toast.makeText(CONTEXT, "Please Check Your Number", Toast.LENGTH_SHORT).show(); }
            }
        });
        // Cancelling with back ends the flow silently: no request is sent and the listener is
        // never called.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Stores the number before building the request, because checkVerificationCode, doCharging and
     * SaveTransactionAseanDCB all read PHONE_NUMBER later.
     */
    public void requestVerificationCode(String phoneNumber) {
        PHONE_NUMBER = phoneNumber;
        ApiTask requestTask = new ApiTask();
        requestTask.applicationContext = CONTEXT;
        requestTask.follow = "requestVerificationResult";
        String url = "";
        try {
            // Only the msisdn part changes per call; the reply goes to requestVerificationResult.
            url = "http://203.0.113.10/AseanDCBAPI/" + URLEncoder.encode("UMobile", "UTF-8") +
                    "/Notification.aspx?username=" + URLEncoder.encode("API_USERNAME", "UTF-8") +
                    "&password=API_PASSWORD&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            helper.logger("UMobile: Exception: " + e.toString());
            popup("UMobile", "Error Occurred\nPlease try again");
        }
        requestTask.execute(url);
    }

    /**
     * Reads the status word before the first comma, ignoring case. Only "OK" opens the code
     * dialog; "FAIL" and any other text show different popups and stop the flow.
     */
    public void requestVerificationResult(String verResult) {
        String[] split = verResult.split(",");
        if (split[0].equalsIgnoreCase("OK")) {
            helper.logger("UMobile: Request Verification Result: Success");
            loadVerificationDialog();
        } else if (split[0].equalsIgnoreCase("FAIL")) {
            helper.logger("UMobile: Request Verification Result: FAIL");
            popup("UMobile", "Server Error, Please try again later");
        } else {
            helper.logger("UMobile: Request Verification Result: Unknown Error");
            popup("UMobile", "Error Sending Verification Code\nPlease try again");
        }
    }

    /**
     * Reuses the number dialog's layout and changes the info text, hint and input type so the same
     * field accepts a code.
     */
    protected void loadVerificationDialog() {
        final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(UmobileLayout());

        WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        int orientation = mDisplay.getRotation();

        if (orientation == Surface.ROTATION_0) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } else if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            int screenwidth = CONTEXT.getResources().getDisplayMetrics().widthPixels;
            int dialogWidth = (screenwidth * 2) / 3;
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        img = (ImageView) dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        new LoadImage().execute("https://upload.wikimedia.org/wikipedia/en/thumb/1/13/U_Mobile_logo.svg/734px-U_Mobile_logo.svg.png");

        TextView appTitle = (TextView) dialog.findViewById(1);
        TextView appPrice = (TextView) dialog.findViewById(3);
        TextView txtinfo = (TextView) dialog.findViewById(4);
        txtinfo.setText("Please Input Verification Code Below");
        final EditText poNum = (EditText) dialog.findViewById(5);
        poNum.setHint("Verification Code");
        // Plain text input, so codes with letters can be typed.
        poNum.setInputType(InputType.TYPE_CLASS_TEXT);

        appTitle.setText(ITEM + " (" + GAME_NAME + ")    ");
        appPrice.setText("RM " + convertPrice(AMOUNT));

        LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No local check: any text, including an empty string, goes to the server, which
                // decides the result.
                dialog.dismiss();
                checkVerificationCode(poNum.getText().toString());
            }
        });
        // Not cancelable, so Continue is the only way to leave this dialog.
        dialog.setCancelable(false);
        dialog.setTitle("Enter Verification Code");
        dialog.show();
    }

    /**
     * Sends the typed code together with the stored PHONE_NUMBER so the server can match it to the
     * request from requestVerificationCode.
     */
    public void checkVerificationCode(String vCode){
        ApiTask verificationTask = new ApiTask();
        verificationTask.applicationContext = CONTEXT;
        verificationTask.follow = "verificationResult";
        String url = "";
        try {
            // The reply goes to verificationResult through the follow tag set above.
            url = "http://203.0.113.10/AseanDCBAPI/" + URLEncoder.encode("UMobile", "UTF-8") +
                    "/VerifyCode.aspx?username=" + URLEncoder.encode("API_USERNAME", "UTF-8") +
                    "&password=API_PASSWORD&code=" + URLEncoder.encode(vCode, "UTF-8") + "&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            helper.logger("UMobile: Exception: " +e.toString());
            popup("UMobile", "Error Occurred\nPlease try again");
        }
        verificationTask.execute(url);
    }

    /**
     * Trims first because request appends "\n" to every line; a reply of "VALID" arrives as
     * "VALID\n".
     */
    protected void verificationResult(String vResult)  {
        String s = vResult.trim();
        helper.logger("UMobile: Verification Result: " +s.trim());
        // Only VALID goes on to charging; INVALID, EXPIRED and NOTDELIVER get their own popups,
        // and any other text shows a generic server error.
        if (s.equalsIgnoreCase("VALID")) {
            Toast.makeText(CONTEXT, "Verification Code: Valid", Toast.LENGTH_SHORT).show();
            doCharging();
        } else if (s.equalsIgnoreCase("INVALID")) {
            popup("UMobile", "Error: Invalid Verification Code\nPlease try again");
        } else if(s.equalsIgnoreCase("EXPIRED")) {
            popup("UMobile", "Error: Verification Code Expired\nPlease try again");
        } else if (s.equalsIgnoreCase("NOTDELIVER")) {
            popup("UMobile", "Error: Verification Code was not delivered\nPlease try again");
        } else {
            helper.logger("UMobile: Verification Result: Server Error");
            popup("UMobile", "Server Error");
        }
    }

    /**
     * Uses chargingTask rather than ApiTask because its reply must reach both passToUmobileResult
     * and the AseandcbResult listener.
     */
    protected void doCharging() {
        // The cast throws ClassCastException here if the Context given to UmobilePay does not
        // implement AseandcbResult.
        chargingTask task = new chargingTask((AseandcbResult)CONTEXT);
        task.applicationContext = CONTEXT;
        String url = "";
        try {
            // Sends AMOUNT raw in hundredths (not the converted value) and MESSAGE as the
            // description.
            url = "http://203.0.113.10/AseanDCBAPI/" + URLEncoder.encode("UMobile", "UTF-8") +
                    "/Payment.aspx?forestid=" + URLEncoder.encode(APP_ID, "UTF-8") +
                    "&forestkey=" + URLEncoder.encode(APP_SECRET, "UTF-8") + "&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8") +
                    "&amount=" + URLEncoder.encode(AMOUNT, "UTF-8") +
                    "&username=" + URLEncoder.encode("API_USERNAME", "UTF-8") + "&password=API_PASSWORD" +
                    "&description=" + URLEncoder.encode(MESSAGE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            helper.logger("UMobile: Exception: " +e.toString());
        }
        task.execute(url);
    }

    /**
     * Stores the reply first so the getters below can split it. Both outcomes are saved to the
     * server; only the status field decides which message appears.
     */
    protected void passToUmobileResult(String cResult){
        STATUS_CODE = cResult;
        helper.logger("UMobile: STATUS CODE: " +getStatusCode());
        // Compares without case, so "ok,TX9" also counts as a successful charge.
        if (getStatusCode().equalsIgnoreCase("OK")) {
            REFERENCE = "User has been successfully charged";
            popup("UMobile", "Billing Successful");
            SaveTransactionAseanDCB();
        } else {
            REFERENCE = "Failed to Charge User";
            popup("UMobile", "Billing Failed");
            SaveTransactionAseanDCB();
        }
    }

    /**
     * Records the outcome with a fixed telco and a fixed "None" description, not MESSAGE; the
     * "Save" tag means the reply is only logged.
     */
    public void SaveTransactionAseanDCB() {
        ApiTask task = new ApiTask();
        task.applicationContext = CONTEXT;
        task.follow = "Save";
        String url = "";
        try{
            // getTransactionID needs a comma in STATUS_CODE; without one, index 1 is missing and
            // the call throws before the request is built.
            url = "http://203.0.113.10/AseanDCBAPI/Request/AddTransaction.aspx?forestid="+URLEncoder.encode(APP_ID, "UTF-8")+
                    "&transactionid="+URLEncoder.encode(getTransactionID(), "UTF-8")+"&msisdn="+URLEncoder.encode(PHONE_NUMBER, "UTF-8")+
                    "&amount="+URLEncoder.encode(AMOUNT, "UTF-8")+"&description="+URLEncoder.encode("None","UTF-8")+
                    "&status="+URLEncoder.encode(getStatusCode(),"UTF-8")+"&telco="+URLEncoder.encode("UMobile", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            helper.logger("UMobile: Exception: " +e.toString());
        }
        task.execute(url);
    }

    /**
     * A separate task from ApiTask because its result goes to passToUmobileResult and then to the
     * listener given in the constructor.
     */
    private class chargingTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;
        AseandcbResult aseandcbresult;

        chargingTask(AseandcbResult  result) {
            aseandcbresult = result;
        }

        /**
         * Runs on the UI thread before doInBackground, so applicationContext must be set before
         * execute is called.
         */
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing",
                    "Please Wait...",true);
            helper.logger("UMobile: Charging Initialized");
        }
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        protected void onPostExecute(String result) {
            // The progress dialog closes before any popup from passToUmobileResult appears.
            dialog.cancel();
            helper.logger("UMobile: Charging Completed: " +result);
            // This must run before the listener call below, because it sets STATUS_CODE, which the
            // getters there split.
            passToUmobileResult(result);
            aseandcbresult.AseandcbChargingResult(getTransactionID(), getStatusCode(),
                    AMOUNT, "UMobile");
        }
    }

    /**
     * Routes each reply by its follow tag, ignoring case. An unmatched tag, or "Save", only logs
     * the reply and closes the progress dialog.
     */
    public class ApiTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        /**
         * Each value must equal one of the names tested in onPostExecute; any other value leaves
         * the flow stalled after the reply.
         */
        private String follow;
        private ProgressDialog dialog;

        protected void onPreExecute() {
            helper.logger("UMobile: API Call Initiated: " +follow);
            dialog = ProgressDialog.show(applicationContext, "Initializing",
                    "Please Wait...",true);
        }
        /**
         * Runs off the UI thread; only the first URL is fetched.
         */
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        protected void onPostExecute(String result) {
            helper.logger("UMobile: API Call Completed: " +result);
            dialog.cancel();
            // Each handler runs on the UI thread, so it can open dialogs and toasts directly.
            if (follow.equalsIgnoreCase("AppName")) { AppName(result); }
            else if (follow.equalsIgnoreCase("requestVerificationResult")) { requestVerificationResult(result); }
            else if (follow.equalsIgnoreCase("verificationResult")) { verificationResult(result); }
            else if (follow.equalsIgnoreCase("Save")) { }
        }
    }

    /**
     * Passes the URL through AdcbHelper.serverUrl, then makes a new client for each call. Any
     * exception is swallowed and the fallback text is returned, which AppName tests for by its
     * "Failed Connect" prefix.
     */
    public String getRequest(String Url) {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
        // Stays as the result unless execute returns a response.
        String sret = "Failed Connect to server!";
        try {
            HttpResponse response = client.execute(request);
            sret = request(response);
        } catch (Exception e) {}
        return sret;
    }

    /**
     * Reads the whole body line by line and appends "\n" to each line, so every result ends with a
     * newline; for example, a body "OK,TX9" returns "OK,TX9\n". A read failure returns "Error".
     */
    public static String request(HttpResponse response) {
        String result = "Error";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            // readLine drops the line breaks, and the append puts a uniform "\n" back after each
            // line.
            while ((line = reader.readLine()) != null)
            {
                str.append(line + "\n");
            }
            in.close();
            // Set only after a complete read, so a mid-stream failure still returns "Error".
            result = str.toString();
        } catch (Exception e) {}
        return result;
    }

    /**
     * Downloads the logo off the UI thread and draws it into img on the UI thread.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // decodeStream returns null when the stream is not a decodable image, which
                // onPostExecute handles as an error.
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0])
                        .getContent());
            } catch (Exception e) {
                e.printStackTrace();
                helper.logger("UMobile: Exception: " +e.toString());
            }
            // On an exception, returns whatever the shared bitmap field already held: a logo
            // decoded earlier, or null.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // When the image is null, the view stays empty and only a log line records it.
            if(image != null) {
                img.setImageBitmap(image);
            } else {
                helper.logger("UMobile: Error Loading Image");
            }
        }
    }

    /**
     * Builds a new view tree on each call, so every dialog has its own views. The IDs 1, 3, 4, 5,
     * 21 and 210 are the keys that callers use to find them.
     */
    private LinearLayout UmobileLayout() {
        TextView appTitle = new TextView(CONTEXT);
        appTitle.setId(1);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        appTitle.setLayoutParams(lparams);
        appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        appTitle.setText("Apps Name");
        appTitle.setTextColor(Color.BLACK);

        LinearLayout layout1 = new LinearLayout(CONTEXT);
        layout1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // Margins are raw pixels, while text sizes use sp, so spacing does not scale with density
        // as the text does.
        lparams1.setMargins(30, 20, 0, 0);
        layout1.setLayoutParams(lparams1);
        layout1.addView(appTitle);

        TextView itemPrice = new TextView(CONTEXT);
        itemPrice.setId(3);
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lparams2.setMargins(5, 20, 30, 0);
        itemPrice.setLayoutParams(lparams2);
        itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // Placeholder text; both dialogs overwrite it from AMOUNT.
        itemPrice.setText("RM 2");
        itemPrice.setTextColor(Color.parseColor("#47ae33"));

        LinearLayout layout2 = new LinearLayout(CONTEXT);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams3.setMargins(0, 0, 0, 10);
        layout2.setLayoutParams(lparams3);
        layout2.addView(layout1);
        layout2.addView(itemPrice);

        TextView txtinfo = new TextView(CONTEXT);
        txtinfo.setId(4);
        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParam.setMargins(30, 0, 0, 70);
        txtinfo.setLayoutParams(txtParam);
        txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtinfo.setText("Please Input Your Mobile Number Below");
        txtinfo.setTextColor(Color.GRAY);

        EditText poNum = new EditText(CONTEXT);
        poNum.setId(5);
        LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        etParam.setMargins(30, 0, 30, 30);
        poNum.setLayoutParams(etParam);
        poNum.setHint("60xxx");
        poNum.setGravity(Gravity.CENTER);

        ImageView aseanLogo = new ImageView(CONTEXT);
        aseanLogo.setId(210);
        // Converts dp to px with rounding; at density 2.0 the logo gets (int)(63*2+0.5) = 126 px
        // wide.
        final float scale = CONTEXT.getResources().getDisplayMetrics().density;
        // At density 2.0 the height is (int)(30*2+0.5) = 60 px.
        int widthpix = (int) (63 * scale + 0.5f);
        int heightpix = (int) (30 * scale + 0.5f);
        // Weight 1 makes the logo share the bottom row's spare width with the Continue button.
        LinearLayout.LayoutParams aseanLogoParam = new LinearLayout.LayoutParams(widthpix, heightpix, 1.0f);
        aseanLogoParam.setMargins(30, 0, 0, 0);
        aseanLogo.setLayoutParams(aseanLogoParam);

        TextView btContinue = new TextView(CONTEXT);
        LinearLayout.LayoutParams btConParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        btConParam.setMargins(0, 10, 0, 10);
        btContinue.setLayoutParams(btConParam);
        btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btContinue.setText("CONTINUE");
        btContinue.setTextColor(Color.WHITE);

        // The clickable target is this container, ID 21; the TextView inside has no ID and no
        // listener.
        LinearLayout btn_continue = new LinearLayout(CONTEXT);
        btn_continue.setId(21);
        btn_continue.setOrientation(LinearLayout.VERTICAL);
        btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        btnParams.setMargins(5, 0, 30, 0);
        btn_continue.setLayoutParams(btnParams);
        btn_continue.setGravity(Gravity.CENTER);
        btn_continue.addView(btContinue);

        LinearLayout layoutBot = new LinearLayout(CONTEXT);
        layoutBot.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparamz.setMargins(0, 0, 0, 30);
        layoutBot.setLayoutParams(lparamz);
        layoutBot.setGravity(Gravity.CENTER);
        layoutBot.addView(aseanLogo);
        layoutBot.addView(btn_continue);

        // The root stacks, top to bottom: title and price, info text, input field, then the logo
        // and button row.
        LinearLayout layout4 = new LinearLayout(CONTEXT);
        layout4.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout4.setLayoutParams(lparams7);
        layout4.addView(layout2);
        layout4.addView(txtinfo);
        layout4.addView(poNum);
        layout4.addView(layoutBot);
        return layout4;
    }

    // Divides the amount by 100 for display (integer division).
    private String convertPrice(String initAmt) {
        // parseInt throws NumberFormatException for a non-integer such as "2.50". Integer division
        // drops the remainder: "199" gives "1".
        int init = Integer.parseInt(initAmt);
        int finalI = init / 100;
        String finalAmt = String.valueOf(finalI);
        return finalAmt;
    }

    /**
     * Delegates to helper, so popups display however AdcbHelper shows them.
     */
    protected void popup(String title, String message) {
        helper.popup(title, message);
    }

    // STATUS_CODE holds the charging reply as "status,transactionId".
    public String getTransactionID(){
        // Returns the field after the first comma, trimmed; for example, "OK, TX9\n" gives "TX9".
        return STATUS_CODE.split(",")[1].trim();
    }

    public String getStatusCode() {
        // Works without a comma, because split still yields the whole string at index 0; throws if
        // STATUS_CODE is null.
        return STATUS_CODE.split(",")[0].trim();
    }

}
