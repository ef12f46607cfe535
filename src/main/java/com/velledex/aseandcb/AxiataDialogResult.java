/*
 * Callback receiving a dialog's charging result with its final return URL.
 */
package com.velledex.aseandcb;

interface AxiataDialogResult
{
    void AxiataDialogChargingResult(final String finalReturnUrl, String result);
}
