/*
 * A single callback reporting a transaction ID with its status string.
 */
package com.velledex.aseandcb;

interface TelkomselResult {
	public void TelkomselChargingResult(String transactionid, String statuss);
}
