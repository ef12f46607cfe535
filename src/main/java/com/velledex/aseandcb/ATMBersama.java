/*
 * Runs an ATM Bersama payment through the Mimopay SDK, then polls a result endpoint until the
 * payment settles or a retry limit is reached. ATMBersamaPayment stores the caller's inputs and
 * calls initMimoPay. initMimoPay launches the SDK flow, shows a blocking progress dialog and
 * schedules the first ping. Each ping runs an HTTP GET on a background AsyncTask and hands the
 * body to handleResult on the main thread, which either reschedules itself or decodes the status
 * code. A final result is reported back through the caller's context and recorded on a server by
 * SaveTask.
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
 * Used as a plain object built with new, so its state lives in the public fields below and not in
 * any Activity lifecycle.
 */
class ATMBersama extends Activity {
    /**
     * Caller's context; handleResult casts it to AseandcbResult, so it must implement that
     * interface.
     */
    public Context   CONTEXT;
    public String    MESSAGE;
    public String    AMOUNT;
    public String    APP_SECRET;
    public String 	 APP_ID;
    public Mimopay mMimopay = null;
    public boolean mbGateway = false;
    public boolean bGetResult = false;
    /**
     * Transaction id shared by the SDK call, every ping URL and the saved record.
     */
    public String transID;
    public String GAME_NAME;
    public String transResult;
    /**
     * Number of retries done so far; handleResult stops polling once it reaches 14500.
     */
    public int pingCount = 0;
    public String statuses;
    public String REFERENCE;
    /**
     * Decoded status text, set by handleResult just before SaveTransactionAseanDCB reads it.
     */
    public String STATUS_CODE;
    public String ITEM;
    AdcbHelper helper;

    /**
     * Its showing state doubles as the "still polling" flag checked by handleResult.
     */
    public ProgressDialog progressDialog;


    public ATMBersama(){}

    /**
     * Entry point: copies every argument into fields and starts the payment at once, so all values
     * must be ready before the call.
     */
    public void ATMBersamaPayment(Context ctx,
                                  String Price,
                                  String Messages,
                                  String Item,
                                  String AppID,
                                  String AppSecret,
                                  AdcbHelper help)
    {
        this.CONTEXT            = ctx;
        this.MESSAGE            = Messages;
        this.AMOUNT	            = Price;
        this.APP_ID 		    = AppID;
        this.APP_SECRET         = AppSecret;
        this.ITEM			    = Item;
        helper = help;

        initMimoPay();
    }

    public void initMimoPay()
    {
        // Seconds since the epoch also become the transaction id, so two payments started in the
        // same second get the same id.
        Long timeStamp = System.currentTimeMillis()/1000;
        String emailOrUserId = "YOUR_USER_ID";
        String merchantCode = "YOUR_MERCHANT_CODE";

        String productName = ITEM;
        String transactionId = timeStamp.toString();

        String secretKeyStaging = null;
        String secretKeyGateway = null;

        try
        {
            // Fetches two secret keys, true for staging and false for gateway; if either is null
            // the payment is not started.
            secretKeyStaging = Merchant.get(true, "1QkJCZ7ONPP/SRZ9OPe49V==" );
            secretKeyGateway = Merchant.get(false, "BBSZFxHxpmoSXj6ucFohaw==" );
        }
        catch (Exception e)
        {
            Log.d( "staging error", "e: "+ e.toString() );
        }

        String currency = "IDR";

        if( secretKeyStaging != null && secretKeyGateway != null )
        {
            // The callback only logs what the SDK returns; the payment outcome is taken from
            // server polling, not from here.
            mMimopay = new Mimopay(this.CONTEXT, emailOrUserId, merchantCode, productName, transactionId, secretKeyStaging, secretKeyGateway, currency, new MimopayInterface() {
                @Override
                public void onReturn( String info, ArrayList<String> params )
                {
                    String toastmsg = "";
                    Log.d( "MimopayInterface", "onReturn: " +info );
                    if(params != null)
                    {
                        toastmsg += info+"\n\n";
                        int j = params.size();
                        for(int i=0;i<j;i++)
                        {
                            String s = params.get(i);
                            toastmsg += s + "\n";
                            Log.d( "Return String", String.format("[%d] %s", i,s) );
                        }
                    }
                    else
                    {
                        Log.d( "MimopayInterface", "onReturn params null" );
                    }
                }
            });
            // Saved before polling starts because pingServer builds its URL from transID.
            transID= transactionId;
            mMimopay.enableLog(true);
            bGetResult = true;

            // Gateway mode is enabled before executeATMs so the launch uses the gateway key.
            mMimopay.enableGateway( true );

            mMimopay.executeATMs( "atm_bersama", AMOUNT );
            helper.logger("ATM Bersama: MIMOPAY Launched");

            // Not cancelable by back press; the only way out is the Cancel button, which stops
            // polling.
            progressDialog = new ProgressDialog(CONTEXT);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Removing the pending ping and dismissing the dialog together stop
                            // the loop, since handleResult returns early once the dialog is
                            // hidden.
                            handler.removeCallbacks(runPing);
                            progressDialog.dismiss();

                        }
                    });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            // Clears any ping left from an earlier run so only one polling chain is active.
            handler.removeCallbacks(runPing);
            progressDialog.show();
            // First ping after one second; later retries wait five seconds.
            handler.postDelayed(runPing, 1000);
        }
        else
        {
            Toast.makeText( getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Bound to the Looper of the thread that builds this object, so runPing and handleResult's
     * rescheduling run there.
     */
    private final Handler handler = new Handler();
    private Runnable runPing = new Runnable()
    {
        @Override
        public void run()
        {
            pingServer();
        }
    };

    /**
     * Starts one background GET for the current transID; its result comes back through
     * handleResult.
     */
    public void pingServer()
    {
        PingServerTask pingServerTask = new PingServerTask();
        pingServerTask.applicationContext = this;
        String url = "https://developer.payments.example/API/GetMimopayResult.aspx?trid=" + transID;
        pingServerTask.execute(url);
    }


    /**
     * Decides from the raw response whether to keep polling or finish. A body containing "Error"
     * or "Failed Connect" means no answer yet; anything else is treated as final.
     */
    public void handleResult(String result)
    {
        // Cancel was pressed while this ping was in flight: polling has stopped
        if(!progressDialog.isShowing()) return;
        if(result.contains("Error") || result.contains("Failed Connect"))
        {
            // No result yet: poll again until the retry limit is reached
            if(pingCount < 14500)
            {
                helper.logger("ATM Bersama: Pinging " + pingCount);

                // With a 5 second gap, 14500 retries allow about 72,500 seconds of polling before
                // the timeout branch.
                pingCount++;
                handler.removeCallbacks(runPing);
                handler.postDelayed(runPing, 5000);
            }
            else
            {
                helper.logger("ATM Bersama: Timeout");

                Toast.makeText(CONTEXT, "Timeout", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }
        else
        {
            helper.logger("ATM Bersama: Callback Result Received: " + result);

            progressDialog.dismiss();
            // Decodes the second ";"-separated segment; for "x;50000:10000" STATUS_CODE becomes
            // "OK".
            STATUS_CODE = getResultStatus(result);
            popup("Result", getResultStatus(result));
            // Reports transaction id, decoded status, amount and channel name to the caller before
            // the save request starts.
            AseandcbResult aseandcbResult = (AseandcbResult) CONTEXT;
            aseandcbResult.AseandcbChargingResult(transID,getResultStatus(result),AMOUNT,"ATMBersama");
            // Must follow the STATUS_CODE assignment, since the save URL encodes that field.
            SaveTransactionAseanDCB();
        }
    }
    /**
     * Builds its own AdcbHelper from CONTEXT rather than using the helper field.
     */
    protected void popup(String title, String message)
    {
        AdcbHelper helper = new AdcbHelper(CONTEXT);
        helper.popup(title,message);
    }
    /**
     * Builds a title, message and green CONTINUE button stacked vertically, using fixed
     * placeholder texts.
     */
    protected LinearLayout popUpBuilder()
    {
        // Density converts dp to pixels; adding 0.5f rounds, so 30 dp at density 2.0 gives 60.5,
        // cast to 60 px.
        final float scale = CONTEXT.getResources().getDisplayMetrics().density;

        final TextView title_tv=new TextView(CONTEXT);
        title_tv.setId(1);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_HORIZONTAL;
        title_tv.setLayoutParams(lparams);
        title_tv.setGravity(Gravity.CENTER);
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title_tv.setText("Title");
        title_tv.setTextColor(Color.BLACK);

        final TextView message_tv=new TextView(CONTEXT);
        message_tv.setId(2);

        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        txtParam.setMargins((int) (30 * scale + 0.5f), (int) (20 * scale + 0.5f), (int) (30 * scale + 0.5f), (int) (30 * scale + 0.5f));
        txtParam.gravity = Gravity.CENTER_HORIZONTAL;
        message_tv.setLayoutParams(txtParam);
        message_tv.setGravity(Gravity.CENTER);
        message_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message_tv.setText("This is the message that is going to be displayed");
        message_tv.setTextColor(Color.GRAY);

        final Button continue_btn = new Button(CONTEXT);
        continue_btn.setId(3);
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        btnParam.setMargins(0, (int) (10 * scale + 0.5f), 0, (int) (10 * scale + 0.5f));
        btnParam.gravity = Gravity.CENTER_HORIZONTAL;
        continue_btn.setLayoutParams(btnParam);
        continue_btn.setBackgroundColor(Color.parseColor("#47ae33"));
        continue_btn.setText("CONTINUE");
        continue_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        continue_btn.setTextColor(Color.WHITE);


        final LinearLayout layoutBot = new LinearLayout(CONTEXT);
        layoutBot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparamz = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lparamz.setMargins(0, (int) (30 * scale + 0.5f), 0, (int) (30 * scale + 0.5f));
        layoutBot.setLayoutParams(lparamz);
        layoutBot.addView(title_tv);
        layoutBot.addView(message_tv);
        layoutBot.addView(continue_btn);

        final LinearLayout mainLayout=new LinearLayout(CONTEXT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lparams7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(lparams7);

        mainLayout.addView(layoutBot);


        return mainLayout;
    }
    /**
     * Blocking GET meant for background threads; never throws and returns either the body or a
     * failure string.
     */
    public String getRequest(String Url)
    {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
        // Kept if execute or reading fails, so callers see "Failed Connect" and handleResult
        // retries.
        String sret = "Failed Connect to server!";
        try
        {
            HttpResponse response = client.execute(request);
            sret = request(response);
        }
        catch ( Exception ex)
        {

        }
        finally
        {
            // Runs on both success and failure so each call releases its connections.
            client.getConnectionManager().shutdown();
        }
        return sret;
    }
    public static String request(HttpResponse response)
    {
        // Returned when the entity cannot be read; handleResult treats it as "no result yet".
        String result = "Error";
        try
        {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null)
            {
                // Every line, including the last, gets a trailing newline.
                str.append(line + "\n");
            }
            in.close();
            result = str.toString();
        }
        catch(Exception ex)
        {

        }
        return result;
    }
    public String getResultStatus(String result)
    {
        String[] parts = result.split(";");
        // Takes the text before the first ":" of the second segment; with no ";" the code is empty
        // and decodes to "Error".
        String retcode  = parts.length > 1 ? parts[1].split(":")[0] : "";
        return decipherRetCode(retcode);
    }
    /**
     * Returns the text after the first ":" in the second ";" segment; "x;50000:10000" gives
     * "10000". Input with no ";" or no ":" there makes the array indexing throw.
     */
    public String getResultAmount(String result)
    {
        String[] split1 = result.split(";");
        String[] split2 = split1[1].split(":");
        return split2[1];
    }
    public String decipherRetCode (String retCode)
    {
        // Any code not listed below, including an empty one, maps to "Error".
        String result = "Error";
        switch(retCode)
        {
            case "50000": result = "OK";break;
            case "50001": result = "Pending Transaction";break;
            case "50002": result = "Transaction ID invalid";break;
            case "50004": result = "Retry (Only after pending has been resolved)";break;
            case "50005": result = "Reversed (Not applicable to soft pins/ scratch cards )";break;
            case "50006": result = "This topup code is invalid for this product";break;
            case "51001": result = "Invalid Reload Card";break;
            case "51002": result = "Topup code Expired/ QR code expired";break;
            case "51003": result = "Used Reload Card";break;
            case "51004": result = "Insufficient Fund";break;
            case "51005": result = "Invalid Phone Number / Invalid Account Details / Invalid Qr Code";break;
            case "51006": result = "Payment Was Rejected / Charging Failed";break;
            case "51007": result = "Quota Limit Reached";break;
            case "51008": result = "This transactions has been paid";break;
            case "51009": result = "Waiting for confirmation";break;
            case "51999": result = "Reload Failed.Unknown Error";break;
            case "81001": result = "Database Connection Timeout";break;
            case "81002": result = "Database Error";break;
            case "82001": result = "Timeout";break;
            case "10000": result = "USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)";break;
            case "10001": result = "HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)";break;
        }
        return result;
    }

    /**
     * Sends the finished transaction to the server in the background. A SIM lookup failure shows a
     * popup and still saves with an empty msisdn.
     */
    public void SaveTransactionAseanDCB()
    {
        SaveTask saveTask = new SaveTask();
        saveTask.applicationContext = CONTEXT;
        String userId = null;
        try {
            userId = helper.getImsi();
        } catch (Exception e) {
            e.printStackTrace();
            popup("ATM Bersama", "Error Detecting SIM\nPlease insert a SIM Card");
        }
        String url = "";
        try {
            // Every value is URL-encoded; STATUS_CODE must be non-null here or encode throws.
            url = "http://203.0.113.10/AseanDCBAPI/Request/AddTransaction.aspx?"
                    + "forestid=" + URLEncoder.encode(APP_ID, "UTF-8")
                    + "&transactionid=" + URLEncoder.encode(transID, "UTF-8")
                    + "&msisdn=" + URLEncoder.encode(userId == null ? "" : userId, "UTF-8")
                    + "&amount=" + URLEncoder.encode(AMOUNT, "UTF-8")
                    + "&description=" + URLEncoder.encode("MIMOPAY", "UTF-8")
                    + "&status=" + URLEncoder.encode(STATUS_CODE,"UTF-8")
                    + "&telco=" + URLEncoder.encode("ATMBersama",    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            helper.logger("ATM Bersama: Save Transaction Exception: " + e.toString());
            popup("ATM Bersama", "Error Saving Transaction");
        }
        // Runs even after an encoding failure, in which case url is still the empty string.
        saveTask.execute(url);
    }
    /**
     * Would run the SDK's ATM launch off the main thread and do nothing afterwards.
     */
    private class paymentTask extends AsyncTask<Void,Void,Void>
    {


        @Override protected Void doInBackground(Void... arg0)
        {
            mMimopay.executeATMs( "atm_bersama", AMOUNT );
            return null;
        }

        @Override protected void onPostExecute(Void result)
        {


        }

    }
    /**
     * Shows an indeterminate "Please Wait" dialog for the duration of one save GET.
     */
    private class SaveTask extends AsyncTask<String,Void, String>
    {
        private ProgressDialog dialog;
        protected Context applicationContext;
        @Override protected void onPreExecute()
        {
            // applicationContext must be set before execute, since onPreExecute needs it to show
            // the dialog.
            this.dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        @Override protected String doInBackground(String... urls)
        {
            return getRequest(urls[0]);
        }

        @Override protected void onPostExecute(final String result)
        {
            // The server's reply is ignored; only the dialog is closed.
            dialog.cancel();
        }

    }

    /**
     * One polling attempt: GET in the background, then handleResult on the main thread.
     */
    private class PingServerTask extends AsyncTask<String,Void, String>
    {
        private ProgressDialog dialog;
        protected Context applicationContext;
        @Override protected void onPreExecute()
        {
            // Re-shows the shared payment dialog at the start of each ping.
            progressDialog.show();
        }

        @Override protected String doInBackground(String... urls)
        {
            String result = ping(urls[0]);

            return result;
        }
        public String ping(String url)
        {
            String response = getRequest(url);
            // Keeps the latest raw response in the outer transResult field.
            transResult = response;
            return response;
        }
        @Override protected void onPostExecute(final String result)
        {
            handleResult(result);
        }

    }
    /**
     * Joins the SDK's last result lines with newlines into a local string that is not returned.
     */
    public void paymentResult()
    {
        String s = "";
        String[] sarr = mMimopay.getLastResult();
        if(sarr != null)
        {
            int ires = sarr.length;
            for(int i=0;i<ires;i++)
            {
                s += sarr[i]+"\n";
            }
        }

    }

}
