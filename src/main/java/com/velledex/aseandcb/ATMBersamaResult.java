/*
 * Callback contract for receiving an ATM Bersama charging result string.
 */
package com.velledex.aseandcb;

interface ATMBersamaResult {
    void ATMBersamaChargingResult(String result);
}
