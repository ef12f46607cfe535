/*
 * Handles an alarm broadcast for a pending transaction by asking the result endpoint about it.
 * Once a usable answer arrives, it cancels that alarm and hands the transaction to AlarmService.
 * onReceive copies the context, the intent and its extras into fields, then starts
 * CallWebpageTask. Its background step fetches the page through getRequest and stores the body in
 * transResult, and handleResult then runs on the main thread. Any body containing Error or Failed
 * Connect counts as no result yet and only shows a toast.
 */
package com.velledex.aseandcb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Filled by onReceive and read later by handleResult, so handleResult depends on onReceive
     * having run on this instance.
     */
    public Context CONTEXT;
    public Intent PREV_INTENT;
    public String transID;
    public int alarmID;
    public String serviceName;
    public String transResult;

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        CONTEXT = context;
        PREV_INTENT = intent;
        transID = intent.getStringExtra("trans_id");
        // A missing alarm_id defaults to 0; the same value is the request code used to find the
        // alarm to cancel.
        alarmID = intent.getIntExtra("alarm_id", 0);
        serviceName = intent.getStringExtra("service_name");
        pingServerForResult();
    }

    public void pingServerForResult()
    {
        CallWebpageTask serverPing = new CallWebpageTask();
        serverPing.applicationContext = CONTEXT;
        String getUrl = "https://developer.dcb-gateway.example/API/GetMimopayResult.aspx?trid=" + transID;
        serverPing.execute(getUrl );
    }

    public String getRequest(String Url)
    {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
        // Kept when execute throws; handleResult looks for its Failed Connect part to treat the
        // attempt as a miss.
        String sret = "Failed Connect to server!";
        try
        {
            HttpResponse response = client.execute(request);
            sret = request(response);
        }
        catch (Exception ex)
        {

        }
        finally
        {
            // Runs whether or not the request succeeded, releasing the connections of the client
            // made for this one call.
            client.getConnectionManager().shutdown();
        }
        return sret;
    }

    /**
     * Returns the whole body with each line followed by a newline, whatever the HTTP status; a
     * body with lines a and b yields a, newline, b, newline. Any failure while reading, including
     * a missing entity, yields Error.
     */
    public static String request(HttpResponse response)
    {
        String result = "Error";
        try
        {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
            in.close();
            result = sb.toString();

            return result;
        }

        catch(Exception ex)
        {

        }
        return result;

    }

    public void handleResult()
    {
        if(!transResult.contains("Error") && !transResult.contains("Failed Connect"))
        {
            // Cancel only finds the alarm if it was registered with this request code and an
            // equivalent intent; FLAG_UPDATE_CURRENT also copies this intent's extras onto that
            // PendingIntent.
            PendingIntent prevIntent = PendingIntent.getBroadcast(CONTEXT, alarmID, PREV_INTENT, PendingIntent.FLAG_UPDATE_CURRENT);

            // Get the AlarmManager service
            AlarmManager manager = (AlarmManager)CONTEXT.getSystemService(CONTEXT.ALARM_SERVICE);

            manager.cancel(prevIntent);
            Toast.makeText(CONTEXT, "Alarm Cancelled", Toast.LENGTH_SHORT).show();

            Intent mSvcIntent = new Intent(CONTEXT, AlarmService.class);

            mSvcIntent.putExtra("transaction_id", transID);
            mSvcIntent.putExtra("service", serviceName);
            mSvcIntent.putExtra("alarmID", alarmID);
            mSvcIntent.putExtra("response", transResult);
            CONTEXT.startService(mSvcIntent);
        }
        else
            {
            Toast.makeText(CONTEXT, "Pinging", Toast.LENGTH_SHORT).show();
        }
    }

    private class CallWebpageTask extends AsyncTask<String, Void, String>
    {
        private ProgressDialog dialog;
        protected Context applicationContext;

        @Override
        protected void onPreExecute()
        {

        }
        @Override
        protected String doInBackground(String... args)
        {
            String sret = getRequest(args[0]);
            // Written on the background thread; AsyncTask calls onPostExecute on the main thread
            // after this returns, so handleResult sees the value.
            transResult = sret;

            return sret;
        }

        @Override
        protected void onPostExecute(final String result)
        {
            handleResult();
        }

    }

}
