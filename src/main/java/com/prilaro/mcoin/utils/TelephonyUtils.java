/*
 * Reads the current network's codes, type and roaming state from TelephonyManager.
 */
package com.prilaro.mcoin.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

	public static String getMcc(Context context) {
		String mcc = null;
		final TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String networkOperator = telManager.getNetworkOperator();

		// getNetworkOperator returns the MCC followed by the MNC, as in "310260". The MCC is taken
		// only when the SIM is ready and the string has at least three characters, and it is the
		// first three, here "310".
		if (networkOperator != null && networkOperator.length() >= 3 && telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			mcc = networkOperator.substring(0, 3);
		}

		return mcc;
	}

	public static String getMnc(Context context) {
		String mnc = null;
		final TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String networkOperator = telManager.getNetworkOperator();

		if (networkOperator != null && networkOperator.length() >= 3 && telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			// The MNC is whatever follows the three-digit MCC, here "260". It is empty when the
			// string has exactly three characters.
			mnc = networkOperator.substring(3);
		}

		return mnc;
	}

	public static boolean isNetworkTypeCdma(Context context) {
		final TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Compares with NETWORK_TYPE_CDMA only, so other CDMA-family types such as EVDO or 1xRTT
		// return false.
		return telManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA;
	}

	public static boolean isNetworkRoaming(Context context) {
		final TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.isNetworkRoaming();
	}
}
