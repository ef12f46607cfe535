/*
 * Maxis charging: the amount is in sen and the label divides it by 100 as a double, so 150 shows
 * RM 1.5 and 100 shows RM 1.0.
 */
package com.velledex.aseandcb;

import android.content.Context;

class Maxis extends CarrierCharging {

	Maxis(){
		super("Maxis", "Maxis");
	}

	public void MaxisPay(Context ctx, String Item, String Msisdn, String AppsName, int Amount, String AppID, AdcbHelper help){
		pay(ctx, Item, Msisdn, AppsName, String.valueOf(Amount), AppID, help);
	}

	protected String priceLabel(){
		return "RM " + (Integer.parseInt(AMOUNT) / 100.0);
	}

	protected String question(){
		return "Charge to your Maxis bill?";
	}
}
