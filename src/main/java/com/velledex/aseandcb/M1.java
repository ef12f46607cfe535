/*
 * M1 charging: the whole-number amount goes into the request as is and shows with .00 appended, so
 * 5 shows SGD 5.00.
 */
package com.velledex.aseandcb;

import android.content.Context;

class M1 extends CarrierCharging {

	M1(){
		super("M1", "M1");
	}

	public void M1Pay(Context ctx, String Item, String Msisdn, String AppsName, int Amount, String AppID, AdcbHelper help){
		pay(ctx, Item, Msisdn, AppsName, String.valueOf(Amount), AppID, help);
	}

	protected String priceLabel(){
		return "SGD " + AMOUNT + ".00";
	}

	protected String question(){
		return "Charge to your M1 Post-Paid bill?";
	}
}
