/*
 * Callback taking a charging result and its amount as text.
 */
package com.velledex.aseandcb;

//INTERFACE
interface SevelinResult{
	void SevelinChargingResult(String msg, String amount);
}
