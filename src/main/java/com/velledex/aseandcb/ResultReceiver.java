/*
 * Activity that shows a fixed alert titled "Result" as soon as it is created. Its OK button shows
 * a short toast. Nothing in this code reads or writes transID and transDesc.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

class ResultReceiver extends Activity
{
	public Context CONTEXT;
	
	public String transID, transDesc; 
	
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		// Set before popup runs, because both the alert builder and the toast take CONTEXT as
		// their context.
		CONTEXT = this;
		
		popup("Result","Stuff");
		
	}
	
	public void popup(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(CONTEXT)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                Toast.makeText(CONTEXT, "YO", Toast.LENGTH_SHORT).show();
            }});

		alert.show();
	}
	

	
}
