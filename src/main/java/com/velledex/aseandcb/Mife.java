/*
 * Runs a phone-billing purchase flow on top of a caller's Context: it fetches the game title, asks
 * for a mobile number, requests an SMS verification code, checks the code, charges the amount in
 * MYR, then records a successful charge. Each network step runs in its own AsyncTask whose
 * onPostExecute, on the main thread, starts the next step, so the calls only happen in that
 * chained order. All steps share state through the public fields set by MifePay and later by the
 * phone dialog and charge result. The final status and reference text reach the caller through the
 * MifeResult interface.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * The shown code never uses this object's own Activity state; every toast, dialog and resource
 * lookup goes through CONTEXT instead, so an instance only needs to be created with new and then
 * started through MifePay.
 */
class Mife extends Activity {

    /**
     * UI context for every toast, dialog and progress dialog. doCharging casts it to MifeResult,
     * so it must implement that interface.
     */
    public Context CONTEXT;

    public String MESSAGE;
    /**
     * Amount as a string in hundredths of the currency, as the price labels show: "50" is shown as
     * RM 0.50 and "800" as RM 8.00.
     */
    public String AMOUNT;
    public String APP_ID;
    public String APP_SECRET;
    public String GAME_NAME;
    public String ITEM;
    public String PHONE_NUMBER;

    /**
     * Human-readable text chosen by passToMifeResult from the charge response and sent to the
     * listener as the reference. It stays null if the charge response matches none of its cases.
     */
    public String REFERENCE;

    public String statuses;
    /**
     * Raw trimmed body of the charge response, stored unchanged by passToMifeResult.
     */
    public String STATUS_CODE;

    /**
     * Shared between LoadImage's background thread and its onPostExecute. img is the logo view of
     * whichever dialog most recently assigned it.
     */
    Bitmap bitmap;
    ImageView img;

    public Mife() {}

    /**
     * Entry point: stores the purchase details in fields for the later steps, then starts the
     * title lookup. Nothing else happens here; the phone dialog only appears once GetAppNameTask
     * finishes and AppName accepts the response.
     */
    public void MifePay(Context CONTEXT, String MESSAGE, String AMOUNT, String ITEM, String APP_ID, String APP_SECRET)
    {

        this.CONTEXT = CONTEXT;
        this.MESSAGE = MESSAGE;
        this.AMOUNT = AMOUNT;
        this.APP_ID = APP_ID;
        this.APP_SECRET = APP_SECRET;
        this.ITEM = ITEM;

        GetAppNameTask task = new GetAppNameTask();
        // Must be set before execute, because onPreExecute uses it to show the progress dialog.
        task.applicationContext = CONTEXT;
        // Only the app id and secret are URI-encoded here; the response is parsed by AppName.
        String url ="http://203.0.113.10/Game/API/GetTitle.aspx?forestID=" + Uri.encode(APP_ID) + "&forestKey=" + Uri.encode(APP_SECRET);
        task.execute(url);
    }

    /**
     * Blocking GET, so it is only called from doInBackground. Returns the trimmed body, or the
     * default "Failed Connect to server!" text when execute throws, which AppName looks for.
     */
    public String getRequest(String Url) {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
        String sret = "Failed Connect to server!";

        try {

            HttpResponse response = client.execute(request);
            sret = request(response);

        } catch (Exception ex) {

        } finally {
            // Runs on success and on failure, so each call releases the client it created itself.
            client.getConnectionManager().shutdown();
        }

        return sret;
    }

    /**
     * Reads the whole response body line by line. Any exception while reading gives "Error"
     * instead of a partial body.
     */
    public static String request(HttpResponse response){
        String result = "Error";
        try{
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                // Every line is followed by "\n", and the trim afterward removes the last one. For
                // example, a body of "success\r\n" comes back as "success", which matches the
                // exact comparisons in the result handlers.
                str.append(line + "\n");
            }
            in.close();
            result = str.toString().trim();
        }catch(Exception ex){

        }
        return result;
    }

    /**
     * Handles the title response. The checks run in order and use case-sensitive contains, so any
     * response containing "Error" anywhere is treated as an error before the game name is parsed.
     */
    public void AppName(String app)
    {
        String[] splited = app.split(";");

        // Matches the default text from getRequest when the connection fails.
        if(app.contains("Failed Connect"))
        {
            Toast.makeText(CONTEXT, app, Toast.LENGTH_SHORT).show();
        }
        else if(app.contains("Error")){Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();}
        else if(app.contains("Game not Exist")){Toast.makeText(CONTEXT, "Game Not Exist", Toast.LENGTH_SHORT).show();}
        else {
            // The game name is the second ';'-separated field
            int i = 0;
            // Only the second field is kept. For "7;Space Run;x" GAME_NAME becomes "Space Run".
            // With a single field, GAME_NAME stays as it was (null on the first run) and the
            // dialog title shows "null".
            for (String st : splited) {
                if(i==0){}
                else if(i==1){GAME_NAME = st.trim();}
                i++;
            }
            loadDialog(CONTEXT);
        }
    }

    /**
     * Builds the phone-number dialog from DialogLayout and finds its views by the ids DialogLayout
     * assigned (1 title, 3 price, 5 input, 21 button, 210 logo).
     */
    public void loadDialog(Context ctx){

        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogLayout());
        WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        // Portrait keeps the dialog sized to its content. Landscape sets it to two thirds of the
        // screen width: 1920 px wide gives 1280 px. ROTATION_180 matches neither branch and keeps
        // the theme's default size.
        int orientation = mDisplay.getRotation();

        if(orientation==Surface.ROTATION_0) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }else if(orientation==Surface.ROTATION_90 || orientation==Surface.ROTATION_270) {

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            int dialogWidth = CONTEXT.getResources().getDisplayMetrics().widthPixels*2/3;
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // The field is assigned before LoadImage starts, because LoadImage reads img when the
        // download finishes.
        img = (ImageView) dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        new LoadImage().execute( "http://media-one.example/wp-content/uploads/2014/07/logo-axiata-300x100.png");

        TextView appTitle = (TextView) dialog.findViewById(1);
        TextView appPrice = (TextView) dialog.findViewById(3);
        final EditText poNum = (EditText) dialog.findViewById(5);
        poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        appTitle.setText(ITEM +" ("+ GAME_NAME +")    ");

        // Only these seven amounts get a label. Any other value, such as "250", leaves the default
        // "RM 2" text set in DialogLayout.
        if(AMOUNT.equals("50"))
        {
            appPrice.setText("RM 0.50");
        }
        else if(AMOUNT.equals("100"))
        {
            appPrice.setText("RM 1.00");
        }
        else if(AMOUNT.equals("200"))
        {
            appPrice.setText("RM 2.00");
        }
        else if(AMOUNT.equals("300"))
        {
            appPrice.setText("RM 3.00");
        }
        else if(AMOUNT.equals("400"))
        {
            appPrice.setText("RM 4.00");
        }
        else if(AMOUNT.equals("500"))
        {
            appPrice.setText("RM 5.00");
        }
        else if(AMOUNT.equals("800"))
        {
            appPrice.setText("RM 8.00");
        }

        final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepted input has 9 to 13 characters, no "+", and starts with "60". For
                // example, "60123456789" has 11 characters and passes.
                if(poNum.getText().toString().equals("")) {
                    Toast.makeText(CONTEXT, "Please Input Your Phone Number", Toast.LENGTH_SHORT).show();
                }
                else if(poNum.getText().toString().length()>=9  && poNum.getText().toString().length()<=13)
                {
                    if(poNum.getText().toString().contains("+")) {
                        Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
                    }
                    else if(!poNum.getText().toString().startsWith("60"))
                    {
                        Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The dialog closes before the SMS request starts, so the progress dialog
                        // is the only one showing while it runs.
                        dialog.dismiss();
                        requestVerificationCode(poNum.getText().toString());
                    }
                }
                else {
                    Toast.makeText(CONTEXT, "Please Check Your Number", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Cancelling here ends the flow quietly, with no callback to the listener.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds the whole dialog in code. Both the phone dialog and the verification dialog use it
     * and then find its children by the numeric ids set here, so changing an id means changing
     * every matching findViewById call.
     */
    public LinearLayout DialogLayout(){

        TextView appTitle = new TextView(CONTEXT);
        appTitle.setId(1);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        appTitle.setLayoutParams(lparams);
        appTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22); // In SP
        appTitle.setText("Apps Name");
        appTitle.setTextColor(Color.BLACK);

        LinearLayout layout1 = new LinearLayout(CONTEXT);
        layout1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1f);
        lparams1.setMargins(30, 20, 0, 0);
        layout1.setLayoutParams(lparams1);
        layout1.addView(appTitle);

        TextView itemPrice = new TextView(CONTEXT);
        itemPrice.setId(3);
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        lparams2.setMargins(5, 20, 30, 0);
        itemPrice.setLayoutParams(lparams2);
        itemPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24); // In SP
        itemPrice.setText("RM 2");
        itemPrice.setTextColor(Color.parseColor("#47ae33"));

        LinearLayout layout2 = new LinearLayout(CONTEXT);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams3.setMargins(0, 0, 0, 10);
        layout2.setLayoutParams(lparams3);
        layout2.addView(layout1);
        layout2.addView(itemPrice);

        TextView txtinfo = new TextView(CONTEXT);
        txtinfo.setId(4);
        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParam.setMargins(30, 0, 0, 70);
        txtinfo.setLayoutParams(txtParam);
        txtinfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); // In SP
        txtinfo.setText("Please Input Your Mobile Number Below");
        txtinfo.setTextColor(Color.GRAY);

        EditText poNum = new EditText(CONTEXT);
        poNum.setId(5);
        LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        etParam.setMargins(30, 0, 30, 30);
        poNum.setLayoutParams(etParam);
        poNum.setHint("60xxx");
        poNum.setGravity(Gravity.CENTER);

        ImageView aseanLogo = new ImageView(CONTEXT);
        aseanLogo.setId(210);

        // Converts a 63 by 20 dp logo to pixels, rounding to nearest. At density 2.0, 63*2+0.5 =
        // 126.5 gives 126 px and 20*2+0.5 = 40.5 gives 40 px.
        final float scale = CONTEXT.getResources().getDisplayMetrics().density;
        int widthpix = (int) (63 * scale + 0.5f);
        int heightpix = (int) (20 * scale + 0.5f);

        LinearLayout.LayoutParams aseanLogoParam = new LinearLayout.LayoutParams(widthpix,heightpix,1f);
        aseanLogoParam.setMargins(30, 0, 0, 0);
        aseanLogo.setLayoutParams(aseanLogoParam);

        TextView btContinue = new TextView(CONTEXT);
        LinearLayout.LayoutParams btConParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1f);
        btConParam.setMargins(0, 10, 0, 10);
        btContinue.setLayoutParams(btConParam);
        btContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btContinue.setText("CONTINUE");
        btContinue.setTextColor(Color.WHITE);

        LinearLayout btn_continue = new LinearLayout(CONTEXT);
        // The whole green LinearLayout is the click target that the dialogs look up, not the inner
        // "CONTINUE" text.
        btn_continue.setId(21);
        btn_continue.setOrientation(LinearLayout.VERTICAL);
        btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1f);
        btnParams.setMargins(5, 0, 30, 0);
        btn_continue.setLayoutParams(btnParams);
        btn_continue.setGravity(Gravity.CENTER);
        btn_continue.addView(btContinue);

        LinearLayout layoutBot = new LinearLayout(CONTEXT);
        layoutBot.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lparamz.setMargins(0, 0, 0, 30);
        layoutBot.setLayoutParams(lparamz);
        layoutBot.setGravity(Gravity.CENTER);
        layoutBot.addView(aseanLogo);
        layoutBot.addView(btn_continue);


        // Top-down order: title and price row, instruction text, input field, then the logo and
        // button row.
        LinearLayout layout4 = new LinearLayout(CONTEXT);
        layout4.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout4.setLayoutParams(lparams7);
        layout4.addView(layout2);
        layout4.addView(txtinfo);
        layout4.addView(poNum);
        layout4.addView(layoutBot);

        return layout4;
    }

    /**
     * Shows a blocking progress dialog, fetches the title off the main thread, then hands the body
     * to AppName on the main thread. The later task classes follow the same pattern.
     */
    public class GetAppNameTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext; // Context
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext,"Initializing", "Please Wait...",true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Closed before AppName runs, so the progress dialog never overlaps the phone dialog.
            dialog.cancel();
            AppName(result);
        }
    }

    /**
     * Stores the number for checkVerificationCode and doCharging to reuse, then asks the server to
     * send the verification SMS.
     */
    public void requestVerificationCode(String phonenumber)
    {
        this.PHONE_NUMBER = phonenumber;
        requestCodeTask task = new requestCodeTask();
        task.applicationContext = CONTEXT;
        String url ="http://203.0.113.10/mifeapi/sendsms.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&msisdn="+PHONE_NUMBER;
        task.execute(url);
    }

    public class requestCodeTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext; // Context
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext,"Initializing", "Please Wait...",true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            requestVerificationResult(result);
        }
    }

    /**
     * Only an exact "success", ignoring case, moves on to the code dialog. The four known failures
     * show a popup, and any other body, including the connection-failure text, shows nothing at
     * all.
     */
    public void requestVerificationResult(String result)
    {
        if(result.equalsIgnoreCase("invalid parameter")){popup("MIFE Celcom","All parameters are mandatory and cannot be empty");}
        else if(result.equalsIgnoreCase("success")){loadVerificationDialog();}
        else if(result.equalsIgnoreCase("fail")){popup("MIFE Celcom","The message could not be delivered");}
        else if(result.equalsIgnoreCase("invalid credential")){popup("MIFE Celcom","Invalid Username and Password");}
        else if(result.equalsIgnoreCase("error")){popup("MIFE Celcom","Server Error");}
    }

    /**
     * Reuses the phone dialog's layout and relabels it for a verification code. Field id 5 now
     * holds the code instead of the phone number.
     */
    public void loadVerificationDialog()
    {
        final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogLayout());
        WindowManager mWindowManager = (WindowManager)CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        int orientation = mDisplay.getRotation();

        if(orientation==Surface.ROTATION_0) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        else if(orientation==Surface.ROTATION_90 || orientation==Surface.ROTATION_270) {

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            int dialogWidth = CONTEXT.getResources().getDisplayMetrics().widthPixels*2/3;
            lp.width = dialogWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // Points img at this dialog's logo view, so the new LoadImage fills this view rather than
        // the closed phone dialog's one.
        img = (ImageView) dialog.findViewById(210);


        img.setScaleType(ImageView.ScaleType.FIT_START);
        new LoadImage().execute( "http://media-two.example/wp-content/uploads/2015/07/tunedcblogo.png");

        TextView appTitle = (TextView) dialog.findViewById(1);
        TextView appPrice = (TextView) dialog.findViewById(3);
        TextView txtInfo = (TextView) dialog.findViewById(4);
        txtInfo.setText("Please Input Verivication Code Below");

        final EditText poNum = (EditText) dialog.findViewById(5);
        poNum.setHint("Verification Code");
        poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        appTitle.setText(ITEM +" ("+ GAME_NAME +")    ");

        if(AMOUNT.equals("50"))
        {
            appPrice.setText("RM 0.50");
        }
        else if(AMOUNT.equals("100"))
        {
            appPrice.setText("RM 1.00");
        }
        else if(AMOUNT.equals("200"))
        {
            appPrice.setText("RM 2.00");
        }
        else if(AMOUNT.equals("300"))
        {
            appPrice.setText("RM 3.00");
        }
        else if(AMOUNT.equals("400"))
        {
            appPrice.setText("RM 4.00");
        }
        else if(AMOUNT.equals("500"))
        {
            appPrice.setText("RM 5.00");
        }
        else if(AMOUNT.equals("800"))
        {
            appPrice.setText("RM 8.00");
        }

        final LinearLayout btnContinue = (LinearLayout) dialog.findViewById(21);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(poNum.getText().toString().equals("")) {
                    Toast.makeText(CONTEXT, "Please Input the Verification Code", Toast.LENGTH_SHORT).show();
                }
                else if(poNum.getText().toString().length()>=4  && poNum.getText().toString().length()<=4)
                {

                    // Only exactly four characters go on to checking. Empty input and any other
                    // length get their own toast.
                    if(poNum.getText().toString().length()==4)
                    {
                        dialog.dismiss();
                        checkVerificationCode(poNum.getText().toString());
                    }

                }
                else {
                    Toast.makeText(CONTEXT, "Verification Code is not Complete", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Cannot be dismissed with back. The only way out of this dialog is submitting a
        // four-character code.
        dialog.setCancelable(false);
        dialog.setTitle("Enter Verification Code");
        dialog.show();
    }

    /**
     * Downloads and decodes an image off the main thread, then sets it on img only if decoding
     * returned a bitmap.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... args) {

            // Reset on each run, so a failed download returns null and leaves the view unchanged.
            bitmap = null;

            try (InputStream in = (InputStream) new URL(args[0]).getContent()) {

                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            if(image != null){
                img.setImageBitmap(image);

            }
        }
    }

    /**
     * Sends the code along with the phone number stored by requestVerificationCode.
     * verificationResult handles the reply.
     */
    public void checkVerificationCode(String code)
    {
        checkVerificationTask task = new checkVerificationTask();
        task.applicationContext = CONTEXT;
        String url ="http://203.0.113.10/mifeapi/validatecode.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&code="+code+"&msisdn="+PHONE_NUMBER;
        task.execute(url);
    }

    private class checkVerificationTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext; // Context
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext,"Initializing", "Please Wait...",true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            verificationResult(result);
        }
    }

    /**
     * Only "valid", ignoring case, continues to doCharging. Known error strings show a popup, and
     * anything else does nothing.
     */
    public void verificationResult(String result)
    {
        if(result.equalsIgnoreCase("invalid Parameter")){popup("MIFE Celcom","All parameter is mandatory and can’t be empty");}
        else if(result.equalsIgnoreCase("invalid credential")){popup("MIFE Celcom","Invalid Username and Password");}
        else if(result.equalsIgnoreCase("error")){popup("MIFE Celcom","Server Error");}
        else if(result.equalsIgnoreCase("valid")){doCharging();}
        else if(result.equalsIgnoreCase("not valid")){popup("MIFE Celcom","Verification Code Invalid");}
        else if(result.equalsIgnoreCase("expired")){popup("MIFE Celcom","Verification already expired. Verification code is expired after 15 minutes.");}
    }

    /**
     * Charges PHONE_NUMBER for AMOUNT in MYR, with MESSAGE URL-encoded as the description.
     */
    public void doCharging()
    {
        // Throws ClassCastException if the context given to MifePay does not implement MifeResult.
        chargingTask task = new chargingTask((MifeResult) CONTEXT);
        task.applicationContext = CONTEXT;
        String url = null;

        if(AMOUNT.equals("50") || AMOUNT.equals("100") || AMOUNT.equals("200") || AMOUNT.equals("300"))
        {

        }
        else if(AMOUNT.equals("400") || AMOUNT.equals("500"))
        {

        }
        else if(AMOUNT.equals("800"))
        {

        }

        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run. If it did, url would stay null.
            url ="http://203.0.113.10/mifeapi/payment.aspx?msisdn="+PHONE_NUMBER+"&currency=MYR&amount="+AMOUNT+"&description="+ URLEncoder.encode(MESSAGE, "UTF-8")+"&username=YOUR_USERNAME&password=YOUR_PASSWORD";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        task.execute(url);
    }

    /**
     * Unlike the other tasks, this one holds the listener that receives the final outcome.
     */
    private class chargingTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext; // Context
        private ProgressDialog dialog;
        MifeResult mifeResult;

        chargingTask(MifeResult listener) {
            mifeResult = listener;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext,"Initializing", "Please Wait...",true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            // This order is required: passToMifeResult sets STATUS_CODE and REFERENCE first, so
            // the getters below return this charge's values.
            passToMifeResult(result);
            mifeResult.MifeChargingResult(getStatusCode(),getReferenceCode());
        }
    }

    /**
     * Maps the charge response to reference text. For an unknown response, REFERENCE keeps its
     * previous value while STATUS_CODE still takes the raw body.
     */
    public void passToMifeResult(String result)
    {
        STATUS_CODE = result;

        // On "success" REFERENCE is set before SaveTransactionAseanDCB runs, because that method
        // encodes getReferenceCode() into its URL.
        if(result.equalsIgnoreCase("invalid parameter")){REFERENCE = "All parameters are mandatory and cannot be empty";

        }
        else if(result.equalsIgnoreCase("success")){REFERENCE = "User has been successfully charged";SaveTransactionAseanDCB();}
        else if(result.equalsIgnoreCase("fail")){REFERENCE = "Failed to charge user due to insufficient balance, security issues, etc";}
        else if(result.equalsIgnoreCase("invalid credential")){REFERENCE = "Invalid Username and Password";}
        else if(result.equalsIgnoreCase("error")){REFERENCE = "Server error";}

    }

    /**
     * Records a successful charge with the app id, reference text, amount, currency, carrier and
     * status. It starts at the same time as the listener callback, which does not wait for it.
     */
    public void SaveTransactionAseanDCB()
    {
        saveTransactionTask task = new saveTransactionTask();
        task.applicationContext = CONTEXT;
        String url = null;
        try {
            url ="http://203.0.113.10/Game/API/Addtransaction.aspx?forestID="+APP_ID+"&rcode="+URLEncoder.encode(getReferenceCode(), "UTF-8")+"&amount="+AMOUNT+"&cur=MYR&telco=Celcom&status=Success";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        task.execute(url);
    }

    /**
     * The server's reply is ignored; only the progress dialog is closed.
     */
    private class saveTransactionTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext; // Context
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext,"Initializing", "Please Wait...",true);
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
     * Shows a message with one button that just closes the dialog.
     */
    public void popup(String title, String message){
        AlertDialog.Builder alert = new AlertDialog.Builder( CONTEXT )
                .setTitle( title )
                .setMessage( message )
                .setNegativeButton( "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert.show();
    }

    public String getStatusCode()
    {
        return STATUS_CODE;
    }

    public String getReferenceCode()
    {
        return REFERENCE;
    }

}
