/*
 * Callback contract for passing a PulsaXL charging result as one string.
 */
package com.velledex.aseandcb;

interface PulsaXLResult {
	void PulsaXLChargingResult(String result);
	
}
