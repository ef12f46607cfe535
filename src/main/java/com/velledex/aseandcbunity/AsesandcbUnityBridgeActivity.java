/*
 * Bridges a Unity game to the Aseandcb carrier-billing library through static methods that Unity
 * calls, and sends results and log lines back to a Unity GameObject through UnitySendMessage. The
 * running activity stores itself in currActivity on create and clears it on destroy, and most
 * entry points refuse to work while it is null. The expected order is InitializeAseandcbUnity to
 * set the flags, then initAsean to build the library object, then the pay and query calls.
 * Charging results come back through AseandcbChargingResult, and library failures are caught and
 * logged, never rethrown.
 */
package com.velledex.aseandcbunity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.velledex.aseandcb.AdcbHelper;
import com.velledex.aseandcb.Aseandcb;
import com.velledex.aseandcb.AseandcbResult;
import com.unity3d.player.UnityPlayer;

public class AsesandcbUnityBridgeActivity extends com.unity3d.player.UnityPlayerActivity implements AseandcbResult {

	/**
	 * Target GameObject and method names for UnitySendMessage; the Unity scene needs an object and
	 * methods with exactly these names to receive results and logs.
	 */
	static String unityCallbackGameObjectName = "AseanDCB";
	static String unityCharchingResultCallback = "AseandcbChargingResultCallback";
	static String unityLogCallback = "AseandcbLogCallback";
	
	/**
	 * Set only by InitializeAseandcbUnity and never reset; it gates the pay, query and result
	 * paths as well as logging to Unity.
	 */
	static boolean initialized = false;
	static AsesandcbUnityBridgeActivity currActivity = null;
	static boolean logToOutput = false;
	static boolean logToUnity = false;
	
	static Aseandcb aseandcb = null;
	static AdcbHelper adcbHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log("onCreate");
		super.onCreate(savedInstanceState);
		// The static reference is how the static entry points reach the live activity and its UI
		// thread.
		currActivity = this;
	}
	
	
	public static void initAsean(final String forestId, final String forestKey, final boolean enableLogging)
	{
		if(currActivity == null)
		{
			Log("initAsean ERROR - currActivity is null, did you replaced activity in AndroidManifest.xml to AsesandcbUnityBridgeActivity?");
			return;
		}
		// Construction is posted to the UI thread, so this returns before aseandcb exists; a pay
		// call made straight after can still find it null and only log an error.
		currActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{	
					aseandcb = new Aseandcb(currActivity, forestId, forestKey, enableLogging);
					adcbHelper = aseandcb.getHelper();					
				}
				catch(Throwable x)
				{
					// If the constructor throws, aseandcb keeps its earlier value; if only
					// getHelper throws, aseandcb is set but adcbHelper is not.
					Log("new Aseandcb - exception: " + x);
				}
			}
		});
	}
	
	
	@Override
	protected void onDestroy()
	{
		Log("onDestroy");
		super.onDestroy();
		// Clearing it makes later static calls log an error instead of using a destroyed activity.
		currActivity = null;
	}
	
	
	public static void InitializeAseandcbUnity(boolean _logToOutput, boolean _logToUnity)
	{						
		initialized = true;
		logToOutput = _logToOutput;
		logToUnity = _logToUnity;
		Log("InitializeAseandcbUnity(" + _logToOutput + ", " + _logToUnity + ")");
	}
	
	
	public static void AseandcbPay(final String Country, final String Message, final String Price, final String Item)
    {
		if(currActivity == null)
			Log("AseandcbPay ERROR - currActivity is null, did you replaced activity in AndroidManifest.xml to AsesandcbUnityBridgeActivity?");
		else if(initialized == false)
			Log("AseandcbPay ERROR - not initialized");
		else if(aseandcb == null)
			Log("AseandcbPay ERROR - aseandcb is null");
		else
		{
			Log("AseandcbPay(\"" + Country + "\", \"" + Message + "\", \"" + Price + "\", \"" + Item + "\")");
			
			currActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						// The library call takes Price before Message, the reverse of this
						// method's own parameter order.
						aseandcb.AseandcbPay(Country, Price, Message, Item);
					}
					catch(Throwable x)
					{
						Log("AseandcbPay ERROR - exception: " + x);
					}
				}
			});
		}
    }
	
	
	public static void AseandcbPayDetect(final String Message, final String[] Price, final String Item)
    {
		if(currActivity == null)
			Log("AseandcbPayDetect ERROR - currActivity is null, did you replaced activity in AndroidManifest.xml to AsesandcbUnityBridgeActivity?");
		else if(initialized == false)
			Log("AseandcbPayDetect ERROR - not initialized");
		else if(aseandcb == null)
			Log("AseandcbPayDetect ERROR - aseandcb is null");
		else
		{
			String PriceStr = "";
			// The joined price list is built only when some logging is on; for {"10","20"} it
			// becomes "{10,20}", an empty array gives "{}", and with logging off it stays "".
			if(logToOutput || logToUnity)
			{
				for(int i = 0; i<Price.length; i++)
				{
					if(PriceStr.length() > 0)
						PriceStr += ",";
					PriceStr += Price[i];
				}
				PriceStr = "{" + PriceStr + "}";
			}
			Log("AseandcbPayDetect(\"" + Message + "\", \"" + PriceStr + "\", \"" + Item + "\")");
			
			currActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						aseandcb.AseandcbPay(Message, Price, Item);
					}
					catch(Throwable x)
					{
						Log("AseandcbPayDetect ERROR exception: " + x);
					}
				}
			});
		}
    }
	
	
	/**
	 * Returns false when any guard fails or the helper throws; the guard checks aseandcb, so a
	 * null adcbHelper surfaces as a caught exception and also yields false.
	 */
	public static boolean isCountryAvailable()
	{
		boolean ret = false;
		if(currActivity == null)
			Log("isCountryAvailable ERROR - currActivity is null, did you replaced activity in AndroidManifest.xml to AsesandcbUnityBridgeActivity?");
		else if(initialized == false)
			Log("isCountryAvailable ERROR - not initialized");
		else if(aseandcb == null)
			Log("isCountryAvailable ERROR - aseandcb is null");
		else
		{
			Log("isCountryAvailable()");
			try
			{
				ret = adcbHelper.isCountryAvailable();
				Log("isCountryAvailable() return " + ret);
			}
			catch(Throwable x)
			{
				Log("isCountryAvailable ERROR - exception: " + x);
			}		
		}
		return ret;
	}
	
	
	public static String getCountry()
	{
		// An empty string signals a failed guard or a caught exception, so callers cannot tell
		// these apart from an empty country.
		String ret = "";
		if(currActivity == null)
			Log("getCountry ERROR - currActivity is null, did you replaced activity in AndroidManifest.xml to AsesandcbUnityBridgeActivity?");
		else if(initialized == false)
			Log("getCountry ERROR - not initialized");
		else if(aseandcb == null)
			Log("getCountry ERROR - aseandcb is null");
		else
		{
			Log("getCountry()");
			try
			{
				ret = adcbHelper.getCountry();
				Log("getCountry() return " + ret);
			}
			catch(Throwable x)
			{
				Log("getCountry() ERROR - exception: " + x);				
			}		
		}
		return ret;
	}
	
	
	@Override
	public void AseandcbChargingResult(String TransactionID, String StatusCode, String amount, String Service)
	{	
		if(currActivity == null)
			Log("AseandcbChargingResult ERROR - currActivity is null");
		else if(initialized == false)
			Log("AseandcbChargingResult ERROR - not initialized");
		else
		{
			Log("AseandcbChargingResult(\"" + StatusCode + "\", \"" + amount + "\", \"" + Service + "\")");
			// Fields are joined with "#|#" in the order status, amount, service, transaction ID,
			// checkPayment result, so the Unity side must split on that separator in this order.
			UnityPlayer.UnitySendMessage(unityCallbackGameObjectName, unityCharchingResultCallback, StatusCode + "#|#" + amount + "#|#" + Service + "#|#" + TransactionID + "#|#" + adcbHelper.checkPayment(StatusCode, Service));
		}
	}
	
	
	protected static String GetTelephonyCountryIso()
	{
		String ret = "";
		if(currActivity == null)
			Log("GetTelephonyCountryIso ERROR - currActivity is null, did you replaced activity in AndroidManifest.xml to AsesandcbUnityBridgeActivity?");
		else
		{			
			try
			{
				TelephonyManager telephonyManager = (TelephonyManager)currActivity.getSystemService(Context.TELEPHONY_SERVICE);
				if(telephonyManager == null)
				{
					Log("GetCountryPhoneCarrierName - null TelephonyManager");
				}
				else
				{
					String simOperator = telephonyManager.getSimOperatorName();
					
					Log("GetCountryPhoneCarrierName - simOperator=" + simOperator);				
					String countryIso = telephonyManager.getSimCountryIso();
					Log("GetCountryPhoneCarrierName - getSimCountryIso=" + countryIso);
					String networkIso = telephonyManager.getNetworkCountryIso();
					Log("GetCountryPhoneCarrierName - getNetworkCountryIso=" + networkIso);
					
					// fall back to the network country when the SIM reports none
					if(countryIso.length() == 0)
						countryIso = networkIso;
					
					ret = countryIso;
					Log("GetCountryPhoneCarrierName - return " + ret);
				}
			}
			catch(Throwable x)
			{
				Log("GetCountryPhoneCarrierName ERROR - exception: " + x);
				ret = "";
			}
		}
		return ret;
	}
	
	
	protected static void Log(String msg)
	{
		if(logToOutput)
			android.util.Log.d("AsesandcbUnityBridgeActivity", "AseanDCB: " + msg);
		
		// Unity logging also needs initialized, so lines logged before InitializeAseandcbUnity,
		// such as an early onCreate, reach neither output.
		if(logToUnity && initialized)
		{
			UnityPlayer.UnitySendMessage(unityCallbackGameObjectName, unityLogCallback, "AseanDCB: " + msg);
		}
	}
}
