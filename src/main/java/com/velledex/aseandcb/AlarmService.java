/*
 * Polls the result endpoint for one transaction and reports the outcome as a broadcast whose
 * action is the given service name. onStartCommand stores the transaction id, service name and
 * alarm id, then schedules a ping ten seconds later on the handler. The ping runs CallWebpageTask,
 * which fetches the page in the background into transResult and then calls handleResult on the
 * main thread. On a usable reply the status and amount are broadcast and the service stops.
 * Otherwise an AlarmManager alarm restarts the service with the same extras ten seconds later, and
 * this instance stops.
 */
package com.velledex.aseandcb;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AlarmService extends Service {

    private static final String TAG = "AlarmService";
    /**
     * Created with the service, so sendUpdates runs on the main thread that constructs the
     * service.
     */
    private final Handler handler = new Handler();
    public static final String SEVELIN_BROADCAST = "com.velledex.aseandcb.sevelin";
    public String transResult = "";
    public String transID = "";
    public int alarmID;
    public String serviceName = "";
    Intent broadcastIntent;

    private NotificationManager mManager;

    private Runnable sendUpdates = new Runnable() {
        public void run() {
            pingServerForResult();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY restarts can deliver a null intent; then the fields keep their earlier
        // values and no ping is scheduled.
        if(intent != null) {
            transID = intent.getStringExtra("transaction_id");
            alarmID = intent.getIntExtra("alarmID", 0);
            serviceName = intent.getStringExtra("service");
            // Listeners must register for exactly this service name to receive the result.
            broadcastIntent = new Intent(serviceName);

            // Removing first leaves at most one waiting ping when the service is started again
            // before the delay ends.
            handler.removeCallbacks(sendUpdates);
            handler.postDelayed(sendUpdates, 10000); // Ping the server after 10 seconds
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a ping still waiting on the handler so it cannot run after the service is
        // destroyed.
        handler.removeCallbacks(sendUpdates);
    }

    private void DisplayLoggingInfo()
    {
        Log.d(TAG, "entered DisplayLoggingInfo");
        broadcastIntent.putExtra("result", "MyResult");
        sendBroadcast(broadcastIntent);
        Toast.makeText(this, "Broadcast sent", Toast.LENGTH_SHORT).show();
        handler.removeCallbacks(sendUpdates);
    }

    public void pingServerForResult()
    {
        CallWebpageTask serverPing = new CallWebpageTask();
        serverPing.applicationContext = AlarmService.this;
        String getUrl = "https://developer.dcb-gateway.example/API/GetMimopayResult.aspx?trid=" + transID;
        serverPing.execute(getUrl );
    }

    public String getRequest(String Url)
    {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(AdcbHelper.serverUrl(Url));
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
            client.getConnectionManager().shutdown();
        }
        return sret;
    }

    public static String request(HttpResponse response){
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
        // Success means the body holds neither sentinel text from getRequest or request; a body
        // OK;amount:100 plus newline broadcasts result OK and amount 100.
        if(!transResult.contains("Error") && !transResult.contains("Failed Connect")) {
            broadcastIntent.putExtra("result", getResultStatus(transResult));
            broadcastIntent.putExtra("amount", getResultAmount(transResult));
            sendBroadcast(broadcastIntent);
            Toast.makeText(this, "Server Broadcast sent", Toast.LENGTH_SHORT).show();
            handler.removeCallbacks(sendUpdates);
            stopSelf();
        }
        else {
            Toast.makeText(this, "Not Found Ping Again", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "Transid " + transID, Toast.LENGTH_SHORT).show();

            // pass data again to service for re ping to server
            Intent repingServer = new Intent(this, AlarmService.class);
            repingServer.putExtra("transaction_id", transID);
            repingServer.putExtra("service", serviceName);
            repingServer.putExtra("alarmID", alarmID);
            // With flags 0, an existing PendingIntent with the same request code and an equivalent
            // intent is reused as it is; alarmID serves as that request code.
            PendingIntent pendingServer = PendingIntent.getService(this, alarmID, repingServer, 0);

            // Get the AlarmManager service
            AlarmManager mAlarmServer = (AlarmManager)getSystemService(ALARM_SERVICE);
            // RTC does not wake a sleeping device, so the retry can fire later than ten seconds;
            // stopping now lets the alarm start a new instance that repeats the cycle.
            mAlarmServer.set(AlarmManager.RTC, System.currentTimeMillis() + (10 * 1000), pendingServer);
            stopSelf();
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
            transResult = sret;

            return sret;
        }

        @Override
        protected void onPostExecute(final String result)
        {
            handleResult();
        }
    }

    /**
     * Text before the first semicolon; with no semicolon the whole body, trailing newline
     * included, is returned.
     */
    public String getResultStatus(String returnedResult)
    {
        // Seperate string at ;
        String[] separated = returnedResult.split(";");
        return separated[0];
    }

    /**
     * Takes the second semicolon segment, splits it at colons and trims the part after the first
     * colon, so OK;amount:100 plus newline gives 100. Missing pieces give an empty string, and
     * text after a second colon is dropped.
     */
    public String getResultAmount(String returnedResult)
    {
        // Seperate string at ;
        // 0 => status
        // 1 => amount
        String[] separated = returnedResult.split(";");
        String[] ampunt = (separated.length > 1 ? separated[1] : "").split(":");
        return ampunt.length > 1 ? ampunt[1].trim() : "";
    }

}
