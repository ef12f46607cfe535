/*
 * Declares one callback taking a transaction ID and a status string.
 */
package com.velledex.aseandcb;

interface SmartfrenResult {
	public void SmartFrenChargingResult(String transactionid, String statuss);
}
