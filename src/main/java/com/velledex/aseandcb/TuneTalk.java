/*
 * Runs a carrier billing purchase as a chain of asynchronous HTTP GET requests, where each
 * AsyncTask subclass hands its response string from onPostExecute to the next step. TuneTalkPay
 * stores the purchase details and fetches app credentials, getAppsID parses them, and reqAppsName
 * fetches the game name that AppsName needs before it opens the phone-number dialog. checkToServer
 * checks the number, then setApiResult either charges at once or requests a verification code,
 * whose dialog leads to checkVerificationCode and then doCharging. passToTuneTalk parses the
 * billing reply and, when the status contains "100", posts two transaction records. Steps pass
 * state through the public fields, so TuneTalkPay must run first.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
 * Holds one purchase's state across the asynchronous steps; each step overwrites the fields it
 * fills, so two flows running on one instance would mix their values.
 */
class TuneTalk extends Activity{
    /**
     * Written by LoadImage on its background thread; it keeps the last decoded logo, so a failed
     * download returns the earlier bitmap, or null if none ever loaded.
     */
    Bitmap bitmap;
    /**
     * Points at the logo view of the dialog built most recently; LoadImage draws into whichever
     * view this field holds when its download finishes.
     */
    ImageView img;
    /**
     * Set in TuneTalkPay and used for every dialog, toast and view; doCharging casts it to
     * AseandcbResult, so the context must implement that type.
     */
    public Context CONTEXT;
    /**
     * APPS_ID is the caller's id, sent as forestID; APP_ID and APP_SECRET come from the reply
     * parsed in getAppsID; AMOUNT is a price string that loadDialog maps to a label, e.g. "200"
     * shows RM 2.00.
     */
    public String APPS_ID,APPS_SECRET,REFERENCE,APP_ID,MESSAGE,AMOUNT,APP_SECRET;
    /**
     * PHONE_NUMBER is set by checkToServer and reused by the code, verification and billing
     * requests; STATUS_CODE comes from the billing reply.
     */
    public String STATUS_CODE,GAME_NAME,ITEM,PHONE_NUMBER,API_RESULTS;
    public String statuses,REAL_PRICE;
    AutoDetect  auto;

    public TuneTalk(){
    }
    /**
     * Entry point: it stores the purchase details, then starts the credential lookup, whose result
     * CallWebPageTasks passes to getAppsID; AppID goes into the URL as given, without encoding.
     */
    public void TuneTalkPay(Context ctx, String Messages, String Price,String Item,String AppID,String AppSecret){
        CONTEXT = ctx;
        MESSAGE  = Messages;
        AMOUNT = Price;
        APPS_ID = AppID;
        APPS_SECRET = AppSecret;
        ITEM = Item;
        CallWebPageTasks tasks = new CallWebPageTasks();
        // Must be set before execute, because onPreExecute runs at execute time and shows its
        // progress dialog on this context.
        tasks.applicationContext = ctx;
        String url7 = "http://203.0.113.10/Game/API/GetInfo.aspx?telco=tunetalk&forestID="+APPS_ID+"";
        tasks.execute(url7);

    }
    // Response is "status;appId;appSecret"
    public void getAppsID(String res){
        // The checks use contains, so any reply with "Error" or "Failed Connect" anywhere ends the
        // flow in a popup; "Failed Connect" is getRequest's result when the request throws, and
        // "Error" is request's result when reading fails.
        String[] splited = res.split(";");
        if(res.contains("Failed Connect")){
            popup("Error!",res);
        }else if(res.contains("Error")){
            popup("Error!",res);
        }else if(res.contains("Game not Exist")){
            popup("Service Unavailable", "Invalid ForestID and ForestKey");
        }else{
            // Assigns fields by position: fields past the third are ignored, and with fewer than
            // three the missing ones keep their earlier values (null on first run). E.g.
            // "OK;12;abc\n" gives statuses "OK", APP_ID "12" and APP_SECRET "abc", with trim
            // removing the newline that request appends.
            for(int i = 0; i<splited.length; i++)
            {
                if(i==0){
                    statuses = splited[i];
                }else if(i == 1){
                    APP_ID = splited[i];
                }else if(i == 2){
                    APP_SECRET = splited[i].trim();
                }
            }
            // A null APP_ID or APP_SECRET makes URLEncoder.encode throw inside reqAppsName, whose
            // catch prints the trace and the flow stops with no dialog.
            reqAppsName(APP_ID,APP_SECRET);
        }
    }
    public void reqAppsName (String AppID, String AppSecret){
        // Both values are URL-encoded as UTF-8; an exception while building or starting the
        // request is only printed, and no later step runs.
        CallWebPageTask0 task0 = new CallWebPageTask0();
        task0.applicationContext =CONTEXT;
        try {
            String url1 = "http://203.0.113.10/Game/API/TuneDCB/GetInfo.aspx?appsid="+URLEncoder.encode(AppID, "UTF-8")+"&appssecret="+URLEncoder.encode(AppSecret, "UTF-8")+"";
            task0.execute(url1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // The game name is the second ";"-separated field
    public void AppsName(String app){
        // Uses the same error checks as getAppsID and keeps only the second field, trimmed; e.g.
        // "OK;Space Race\n" gives GAME_NAME "Space Race". A reply with one field leaves GAME_NAME
        // at its previous value.
        String[] splited = app.split(";");
        if(app.contains("Failed Connect")){
            popup("Error!",app);
        }else if(app.contains("Error")){
            popup("Error!",app);
        }else if(app.contains("Game not Exist")){
            popup("Service Unavailable", "Invalid ForestID and ForestKey");
        }else{
            for(int i = 0; i<splited.length; i++)
            {
                if(i == 1){
                    GAME_NAME = splited[i].trim();
                }
            }
            // Opening the phone-number dialog is the step after the name lookup, so the title
            // shows the fetched game name.
            loadDialog(CONTEXT);
        }
    }

    /**
     * Finds views by the numeric ids DialogLayout assigns (1 title, 3 price, 5 input, 21 button,
     * 210 logo), so those ids must stay in step with DialogLayout; the window manager comes from
     * CONTEXT, not from ctx.
     */
    public void loadDialog (Context ctx){
        final  Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogLayout());

        WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();

        // ROTATION_180 matches neither branch below, so in that rotation the dialog keeps the
        // theme's default size.
        int orientation = mDisplay.getRotation();

        // not rotated: the dialog wraps its content
        if (orientation ==Surface.ROTATION_0){
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // rotated sideways: the dialog takes two thirds of the screen width
        else if ((orientation == Surface.ROTATION_90) || (orientation == Surface.ROTATION_270)){
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            // Integer arithmetic multiplies before dividing, e.g. 1920 px wide gives 1920*2/3 =
            // 1280 px.
            int dialogWidth = CONTEXT.getResources().getDisplayMetrics().widthPixels*2/3;
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // The download runs asynchronously and fills img later; until then the logo area stays
        // blank.
        img = (ImageView)dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        LoadImage inc = new LoadImage();
        String logo = "http://logo-host.example/wp-content/uploads/2015/07/tunedcblogo.png";
        inc.execute(logo);
        TextView appTitle   = (TextView) dialog.findViewById(1);
        TextView appPrice   = (TextView) dialog.findViewById(3);
        final EditText poNum        = (EditText) dialog.findViewById(5);
        // With the signed and decimal flags the keyboard also offers '-' and '.'; the click
        // handler checks only length, '+' and the "60" prefix.
        poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        appTitle.setText(ITEM+" ("+ GAME_NAME+")    ");
        // Only these seven values set the price label; any other AMOUNT keeps the "RM 2"
        // placeholder from DialogLayout, and a null AMOUNT throws here.
        if(AMOUNT.equals("50")){
            appPrice.setText("RM 0.50");
        }else  if(AMOUNT.equals("100")){
            appPrice.setText("RM 1.00");
        }else  if(AMOUNT.equals("200")){
            appPrice.setText("RM 2.00");
        }else  if(AMOUNT.equals("300")){
            appPrice.setText("RM 3.00");
        }else  if(AMOUNT.equals("400")){
            appPrice.setText("RM 4.00");
        }else  if(AMOUNT.equals("500")){
            appPrice.setText("RM 5.00");
        }else  if(AMOUNT.equals("800")){
            appPrice.setText("RM 8.00");
        }
        LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty, length 9 to 13 inclusive, contains '+', starts with
                // "60". E.g. "60123456789" (11 chars) passes, "0123456789" fails the prefix test,
                // and "+60123456789" passes the length test but gets the '+' message.
                if (poNum.getText().toString().equals("")) {
                    Toast.makeText(CONTEXT, "Please Input Your Phone Number", Toast.LENGTH_SHORT).show();
                } else if (poNum.getText().toString().length() < 9 || poNum.getText().toString().length() > 13) {
                    Toast.makeText(CONTEXT, "Please Check Your Number", Toast.LENGTH_SHORT).show();
                } else {
                    if (poNum.getText().toString().contains("+")) {
                        Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
                    } else if (!poNum.getText().toString().startsWith("60")) {
                        Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog closes only on valid input; each invalid case shows a toast
                        // and leaves it open for another try.
                        dialog.dismiss();
                        String phnum = poNum.getText().toString();
                        checkToServer(phnum);
                    }
                }
            }
        });
        // Back or an outside tap closes the dialog, and the flow then stops with no callback.
        dialog.setCancelable(true);
        dialog.show();
    }
    public void checkToServer(String pNumber){
        // The number is stored so the later code, verification and billing requests reuse it; the
        // reply goes to setApiResult.
        PHONE_NUMBER = pNumber;
        CallWebPageTask task = new CallWebPageTask();
        task.applicationContext =CONTEXT;
        String url = "http://203.0.113.20/DCB_CheckMsisdn/CheckMsisdn.aspx?userID=YOUR_USER_ID&password=YOUR_PASSWORD&msisdn="+pNumber+"&Keyword=DCB";
        task.execute(url);
    }
    public void setApiResult(String result){
        API_RESULTS = result;
        // "True" is tested first, so a reply containing both goes to charging; a reply with
        // neither, including the failure strings from getRequest or request, ends the flow with no
        // message.
        if(result.contains("True")){
            doCharging();
        }else if(result.contains("105")){
            reqVerificationCode();
        }

    }
    public void reqVerificationCode(){
        // Asks the server to send a code to PHONE_NUMBER; CallWebPageTask1 passes the reply to
        // setVerificationResult.
        CallWebPageTask1 task1 = new CallWebPageTask1();
        task1.applicationContext =CONTEXT;
        String url1 = "http://203.0.113.20/DCB_SendCode/SendCode.aspx?userID=YOUR_USER_ID&password=YOUR_PASSWORD&msisdn="+PHONE_NUMBER+"&Keyword=DCB";
        task1.execute(url1);
    }
    public void setVerificationResult(String verResult){
        // Matched by substring in this order: "100" opens the code dialog, "101" and "105" show
        // popups, "True" charges; any other reply ends the flow silently.
        if(verResult.contains("100")){
            loadVerivicationDialog();
        }else if(verResult.contains("101")){
            popup("TuneDCB","Error, Missing parameter");
        }else if(verResult.contains("105")){
            popup("TuneDCB","Error, Wrong MSISDN");
        }else if(verResult.contains("True")){
            doCharging();
        }
    }
    public void loadVerivicationDialog(){
        // Builds the same layout and sizing as loadDialog, then relabels the info text and hint
        // for a code; with cancel disabled, a four-character submission is the only way the
        // handler dismisses it.
        final  Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogLayout());
        WindowManager mWindowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();

        int orientation = mDisplay.getRotation();

        // not rotated: the dialog wraps its content
        if (orientation == Surface.ROTATION_0){
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // rotated sideways: the dialog takes two thirds of the screen width
        else if ((orientation == Surface.ROTATION_90) || (orientation == Surface.ROTATION_270)){
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            int dialogWidth = CONTEXT.getResources().getDisplayMetrics().widthPixels*2/3;
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        img = (ImageView)dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        LoadImage inc = new LoadImage();
        String logo = "http://logo-host.example/wp-content/uploads/2015/07/tunedcblogo.png";
        inc.execute(logo);
        TextView appTitle   = (TextView) dialog.findViewById(1);
        TextView appPrice   = (TextView) dialog.findViewById(3);
        TextView txtinfo    = (TextView) dialog.findViewById(4);
        // Reuses the info view with id 4 that DialogLayout creates with the phone-number prompt.
        txtinfo.setText("Please Input Verivication Code Below");
        final EditText poNum        = (EditText) dialog.findViewById(5);
        poNum.setHint("Verification Code");
        poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        appTitle.setText(ITEM+" ("+ GAME_NAME+")    ");
        if(AMOUNT.equals("50")){
            appPrice.setText("RM 0.50");
        }else  if(AMOUNT.equals("100")){
            appPrice.setText("RM 1.00");
        }else  if(AMOUNT.equals("200")){
            appPrice.setText("RM 2.00");
        }else  if(AMOUNT.equals("300")){
            appPrice.setText("RM 3.00");
        }else  if(AMOUNT.equals("400")){
            appPrice.setText("RM 4.00");
        }else  if(AMOUNT.equals("500")){
            appPrice.setText("RM 5.00");
        }else  if(AMOUNT.equals("800")){
            appPrice.setText("RM 8.00");
        }
        LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any length other than four gets the incomplete toast, so by the inner test the
                // length is already four; e.g. "123" is rejected and "1234" is submitted.
                if(poNum.getText().toString().equals("")){
                    Toast.makeText(CONTEXT, "Please Input the Verification Code", Toast.LENGTH_SHORT).show();
                }else if(poNum.getText().toString().length() < 4 || poNum.getText().toString().length() > 4){
                    Toast.makeText(CONTEXT, "Verification Code is not Complete", Toast.LENGTH_SHORT).show();
                }else{
                    if(poNum.getText().toString().length() == 4){
                        dialog.dismiss();
                        String veriCode = poNum.getText().toString();
                        checkVerificationCode(veriCode);
                    }
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setTitle("Enter Verification Code");
        dialog.show();
    }
    public void checkVerificationCode(String veriCode){
        // Sends the code with the PHONE_NUMBER stored by checkToServer; CallWebPageTask2 passes
        // the reply to setVerificationCodeResult.
        CallWebPageTask2 task2 = new CallWebPageTask2();
        task2.applicationContext =CONTEXT;
        String url2 = "http://203.0.113.20/DCB_VerifyCode/CheckCode.aspx?userID=YOUR_USER_ID&password=YOUR_PASSWORD&msisdn="+PHONE_NUMBER+"&Code="+veriCode+"&Keyword=DCB";
        task2.execute(url2);
    }
    public void setVerificationCodeResult(String verResult){
        // Only a reply containing "100" leads to charging; "101" shows the missing-parameter
        // popup, and every other reply, including connection failures, shows the mismatch message.
        if(verResult.contains("100")){
            doCharging();
        }else if(verResult.contains("101")){
            popup("TuneDCB","Error, Missing parameter");
        }else if(verResult.contains("False")){
            popup("TuneDCB", "Error, The Code You entered is not matched");
        }else{
            popup("TuneDCB", "Error, The Code You entered is not matched");
        }
    }

    public void doCharging(){
        // The context is cast to AseandcbResult here, so a context that does not implement it
        // throws ClassCastException before any request; the reply goes to passToTuneTalk.
        CallWebPageTask5 task5 = new CallWebPageTask5((AseandcbResult) CONTEXT);
        task5.applicationContext = CONTEXT;
        String url = null;
        try {
            // MESSAGE is URL-encoded, while PHONE_NUMBER and AMOUNT are inserted as stored.
            url = "http://203.0.113.20/dcbBilling/tuneBilling.aspx?userID=YOUR_USER_ID&password=YOUR_PASSWORD&msisdn="+PHONE_NUMBER+"&msg=" + URLEncoder.encode(MESSAGE, "UTF-8") + "&keyword=DCB&price=" + AMOUNT;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached and url is
            // always set before execute.
            e.printStackTrace();
        }
        task5.execute(url);
    }
    // Billing response is "reference,statusCode"
    public void passToTuneTalk(String res){
        // The first field is the reference and the second the trimmed status, e.g. "TX123,100\n"
        // gives REFERENCE "TX123" and STATUS_CODE "100" and triggers both saves. A reply without a
        // comma, such as a failure string, leaves STATUS_CODE at its earlier value.
        String[] splited = res.split(",");

        for(int i = 0; i<splited.length; i++)
        {
            if(i==0){
                REFERENCE = splited[i];
            }else if(i == 1){
                STATUS_CODE = splited[i].trim();
            }
        }
        // The null check covers a first reply with no second field; the two records run as
        // separate tasks, each with its own progress dialog, and neither reply is read.
        if(STATUS_CODE != null && STATUS_CODE.contains("100")){
            SaveTransactions();
            SaveTransactionAseanDCB();
        }
    }
    public void SaveTransactionAseanDCB(){
        // Records the sale against the caller's APPS_ID with the reference from the billing reply,
        // in MYR.
        CallWebPageTask10 task10 = new CallWebPageTask10();
        task10.applicationContext =CONTEXT;
        String url10 = "http://203.0.113.10/Game/API/Addtransaction.aspx?forestID="+APPS_ID+"&rcode="+getReferenceCode()+"&amount="+AMOUNT+"&cur=MYR&telco=TuneTalk&status=Success";
        task10.execute(url10);
    }
    public void SaveTransactions(){
        // Records the sale with the server-issued APP_ID and APP_SECRET, inserted without
        // encoding, and the same reference and amount.
        CallWebPageTask10 task10 = new CallWebPageTask10();
        task10.applicationContext =CONTEXT;
        String url10 = "http://203.0.113.10/Game/API/TuneDCB/AddTransaction.aspx?appsid="+APP_ID+"&appssecret="+APP_SECRET+"&amount="+AMOUNT+"&cur=MYR&status=Success&rcode="+REFERENCE+"";
        task10.execute(url10);
    }

    /**
     * Called from each task's doInBackground, so it runs off the main thread; it returns "Failed
     * Connect to server!" if the request throws, otherwise whatever request reads. The URL first
     * passes through AdcbHelper.serverUrl.
     */
    public String getRequest(String Url){
        String sret = "Failed Connect to server!";
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));

        try {
            HttpResponse response = client.execute(request);
            sret = request(response);
        } catch (Exception e) {}
        return sret;
    }
    /**
     * Reads the whole body line by line and appends "\n" after each line, so a non-empty result
     * always ends with a newline, which the parsers trim; a read failure returns "Error" and an
     * empty body returns "".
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
    public void popup(String title,String message){
        // Builds a new AdcbHelper on CONTEXT for each popup.
        AdcbHelper helper = new AdcbHelper(CONTEXT);
        helper.popup(title,message);
    }


    /**
     * Builds the dialog view tree in code: a vertical root holding a header row (title column and
     * price), the info text, the input field and a bottom row (logo and continue button). Both
     * dialogs look views up by the ids set here.
     */
    public LinearLayout DialogLayout(){
        TextView appTitle   = new TextView(CONTEXT);
        appTitle.setId(1);
        LinearLayout.LayoutParams lparams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        appTitle.setLayoutParams(lparams);
        appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        appTitle.setText("Apps Name");
        appTitle.setTextColor(Color.BLACK);
        LinearLayout layout1 = new LinearLayout(CONTEXT);
        layout1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        lparams1.setMargins(30,20,0,0);
        layout1.setLayoutParams(lparams1);
        layout1.addView(appTitle);
        TextView itemPrice   = new TextView(CONTEXT);
        itemPrice.setId(3);
        LinearLayout.LayoutParams lparams2 =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lparams2.setMargins(5,20,30,0);
        itemPrice.setLayoutParams(lparams2);
        itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // Placeholder that stays visible when AMOUNT is not one of the values loadDialog maps.
        itemPrice.setText("RM 2");
        itemPrice.setTextColor(Color.parseColor("#47ae33"));
        LinearLayout layout2 = new LinearLayout(CONTEXT);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams3.setMargins(0,0,0,10);
        layout2.setLayoutParams(lparams3);
        layout2.addView(layout1);
        layout2.addView(itemPrice);

        TextView txtinfo    = new TextView(CONTEXT);
        txtinfo.setId(4);
        LinearLayout.LayoutParams txtParam =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParam.setMargins(30, 0, 0, 70);
        txtinfo.setLayoutParams(txtParam);
        txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtinfo.setText("Please Input Your Mobile Number Below");
        txtinfo.setTextColor(Color.GRAY);

        final EditText poNum        = new EditText(CONTEXT);
        poNum.setId(5);
        LinearLayout.LayoutParams etParam =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        etParam.setMargins(30,0,30,30);
        poNum.setLayoutParams(etParam);
        poNum.setHint("60xxx");
        poNum.setGravity(Gravity.CENTER);

        ImageView aseanLogo         = new ImageView(CONTEXT);
        aseanLogo.setId(210);
        float scale = CONTEXT.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to nearest with +0.5: at density 2.0, 63 dp gives
        // (int)(126+0.5) = 126 px; at 1.5, 20 dp gives (int)(30+0.5) = 30 px.
        int widthpix = (int) (63 * scale + 0.5f);
        int heightpix = (int) (20 * scale + 0.5f);
        LinearLayout.LayoutParams aseanLogoParam =  new LinearLayout.LayoutParams(widthpix, heightpix, 1.0f);
        aseanLogoParam.setMargins(30,0,0,0);
        aseanLogo.setLayoutParams(aseanLogoParam);

        TextView btContinue = new TextView(CONTEXT);
        LinearLayout.LayoutParams btConParam =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        btConParam.setMargins(0,10,0,10);
        btContinue.setLayoutParams(btConParam);
        btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btContinue.setText("CONTINUE");
        btContinue.setTextColor(Color.WHITE);
        // The clickable button is this green layout with id 21 wrapping the label, so both dialogs
        // attach their click listener to the layout, not the text.
        LinearLayout btn_continue = new  LinearLayout(CONTEXT);
        btn_continue.setId(21);
        btn_continue.setOrientation(LinearLayout.VERTICAL);
        btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));
        LinearLayout.LayoutParams btnParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        btnParams.setMargins(5,0,30,0);
        btn_continue.setLayoutParams(btnParams);
        btn_continue.setGravity(Gravity.CENTER);
        btn_continue.addView(btContinue);


        LinearLayout layoutBot =  new LinearLayout(CONTEXT);
        layoutBot.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparamz =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparamz.setMargins(0,0,0,30);
        layoutBot.setLayoutParams(lparamz);
        layoutBot.setGravity(Gravity.CENTER);
        layoutBot.addView(aseanLogo);
        layoutBot.addView(btn_continue);

        LinearLayout layout4 = new LinearLayout(CONTEXT);
        layout4.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout4.setLayoutParams(lparams7);

        layout4.addView(layout2);
        layout4.addView(txtinfo);
        layout4.addView(poNum);
        layout4.addView(layoutBot);

        return layout4;
    }

    public String getStatusCode(){
        return  STATUS_CODE;
    }
    public String getReferenceCode(){
        return REFERENCE;
    }

    /**
     * Posts a transaction record; it shows and cancels a progress dialog but ignores the reply.
     */
    private class CallWebPageTask10 extends AsyncTask<String, Void, String> {

        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
        }

    }

    private class CallWebPageTask5 extends AsyncTask<String, Void, String> {
        /**
         * Stores the AseandcbResult from doCharging, while onPostExecute passes only the raw reply
         * to passToTuneTalk.
         */
        AseandcbResult aseandcbResult;
        CallWebPageTask5(AseandcbResult result){
            this.aseandcbResult = result;
        }
        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            passToTuneTalk(result);
        }

    }
    /**
     * Carries the verification-code check; onPostExecute cancels the progress dialog before
     * handing the reply to setVerificationCodeResult, which may open popups.
     */
    private class CallWebPageTask2 extends AsyncTask<String, Void, String> {

        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            setVerificationCodeResult(result);
        }

    }
    /**
     * Carries the send-code request and passes its reply to setVerificationResult.
     */
    private class CallWebPageTask1 extends AsyncTask<String, Void, String> {

        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            setVerificationResult(result);
        }

    }
    /**
     * Carries the phone-number check and passes its reply to setApiResult.
     */
    private class CallWebPageTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            setApiResult(result);
        }

    }
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // URL.getContent is cast to InputStream; an exception or an undecodable stream
                // leaves the bitmap field at its earlier value.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap image) {
            // A null image leaves the logo view empty; otherwise it draws into whichever dialog
            // img points at now.
            if(image != null){
                img.setImageBitmap(image);
            }
        }
    }
    /**
     * Carries the game-name lookup and passes its reply to AppsName.
     */
    private class CallWebPageTask0 extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            AppsName(result);
        }
    }
    /**
     * Carries the first credential lookup started by TuneTalkPay and passes its reply to
     * getAppsID.
     */
    private class CallWebPageTasks extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            getAppsID(result);
        }

    }

}
