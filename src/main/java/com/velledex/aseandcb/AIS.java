/*
 * AIS charging: the price passes through AdcbHelper.convertThailandPricePoint before the charge,
 * the dialog shows it in baht, no MSISDN is sent, and a status containing Completed counts as paid
 * instead of 0.
 */
package com.velledex.aseandcb;

import android.content.Context;

class AIS extends CarrierCharging {

	AIS(){
		super("AIS", "AIS");
	}

	// AIS charges the price with 7% tax added
	public void AISPay(Context ctx, String Item, String AppsName, String Price, String AppID, AdcbHelper help){
		pay(ctx, Item, null, AppsName, help.convertThailandPricePoint(Price), AppID, help);
	}

	protected String priceLabel(){
		return "THB " + AMOUNT;
	}

	protected String question(){
		return "Charge to your AIS account?";
	}

	protected boolean isPaid(String status){
		return status.contains("Completed");
	}
}
