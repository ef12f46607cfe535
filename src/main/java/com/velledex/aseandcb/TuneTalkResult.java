/*
 * One callback method receiving a transaction ID and a status text.
 */
package com.velledex.aseandcb;

interface TuneTalkResult {
	public void TuneTalkChargingResult(String transactionid, String statuss);
}
