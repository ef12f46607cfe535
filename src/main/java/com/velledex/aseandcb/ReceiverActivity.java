/*
 * Shows a dialog with the transaction result carried by its launching intent, and closes when Ok
 * is pressed. onCreate reads the id, result, service name and alarm id extras. It then titles the
 * dialog with the service name and splits the result string into a status and an amount.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class ReceiverActivity extends Activity
{
	SevelinResult sevelinResult;
	String transId = "", transResult = "", serviceName = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		
		Intent prevIntent = this.getIntent();
		transId = prevIntent.getStringExtra("trans_id");
		transResult = prevIntent.getStringExtra("result");
		serviceName = prevIntent.getStringExtra("service_name");
		alarmId = prevIntent.getIntExtra("alarm_id", 0);
		
		// If the "result" extra is absent, transResult is null and the split inside these helpers
		// throws.
		popup(serviceName, getTransactionResult(transResult) + "\n" + getTransactionAmount(transResult));

    }
	
	public void popup(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setNegativeButton("Ok", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// Finishing here closes the activity together with the dialog, since the
					// activity has no other content.
					ReceiverActivity.this.finish();
				}
			});
		alert.show();
	}
	
	public String getTransactionResult(String result) {
		String[] resultArray = result.split(";");
		return resultArray[0];
	}
	
	/**
	 * For "PAID;50000:15000", the first split gives "50000:15000" and the second gives "15000". A
	 * string without ';', or without ':' after it, throws ArrayIndexOutOfBoundsException.
	 */
	public String getTransactionAmount(String result) {
		String[] resultArray = result.split(";");
		String[] moreResultArray = resultArray[1].split(":");
		return moreResultArray[1];
	}
	
	
	int alarmId = 0;
}
