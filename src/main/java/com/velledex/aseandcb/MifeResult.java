/*
 * Callback through which the purchase flow reports its charge outcome.
 */
package com.velledex.aseandcb;

interface MifeResult {
    void MifeChargingResult(String status, String referenceNumber);
}
