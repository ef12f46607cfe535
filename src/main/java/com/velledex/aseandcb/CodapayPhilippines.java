/*
 * Codapay Philippines charging: no MSISDN and no game name, so the dialog shows only the item and
 * the URL omits msisdn; the price shows in pesos unchanged.
 */
package com.velledex.aseandcb;

import android.content.Context;

class CodapayPhilippines extends CarrierCharging {

	CodapayPhilippines(){
		super("CodapayPhilippines", "Codapay");
	}

	public void CodapayPhilippinesPay(Context ctx, String AppID, String Price, String Item, AdcbHelper help){
		pay(ctx, Item, null, null, Price, AppID, help);
	}

	protected String priceLabel(){
		return "PHP " + AMOUNT;
	}

	protected String question(){
		return "Charge to your Smart, Sun or Globe account?";
	}
}
