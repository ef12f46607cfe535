package com.velledex.aseandcb;

/**
 * Implemented by the Context given to ATMBCA. It receives Mimopay's last result lines as one
 * string.
 */
interface ATMBCAResult {
	
	//returns the result after the payment
	public void ATMBCAChargingResult(String result);
	
}
