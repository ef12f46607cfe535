/*
 * Callback receiving a charging outcome as four strings, including status and amount.
 */
package com.velledex.aseandcb;

public interface AseandcbResult
{
    void AseandcbChargingResult(String regUrl, final String customTrans, String status, String amount);
}
