/*
 * Callback through which the charging status and message reach the calling context.
 */
package com.velledex.aseandcb;

interface CelcomResult {

	public void CelcomChargingResult(String statusCode, String message);
}
