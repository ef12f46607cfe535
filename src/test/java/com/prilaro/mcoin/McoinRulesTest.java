/*
 * Checks two rules: OperatorCountryMapperUtils.getPrice turns a raw amount into a price formatted
 * for an operator's country, and the response wrappers treat a reply as an error only when it is a
 * listed ApiResponseErrorCode, otherwise keeping it as the payload.
 */
package com.prilaro.mcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prilaro.mcoin.request.response.ApiResponseErrorCode;
import com.prilaro.mcoin.request.response.CheckClientPasswordResponseWrapper;
import com.prilaro.mcoin.request.response.OpenTransactionMechanicResponseWrapper;
import com.prilaro.mcoin.utils.OperatorCountryMapperUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McoinRulesTest {

    @Test
    public void priceIsInHundredthsWithTheCountrysFormatAndSymbol() {
        Context context = RuntimeEnvironment.getApplication();
        // 123450 is read as hundredths, that is 1234.50; under "502" it gets the RM symbol, comma
        // grouping and a decimal point.
        assertEquals("RM1,234.50", OperatorCountryMapperUtils.getPrice(context, "502", "123450"));
        // The same 123450 under "510" shows in Rp with the separators swapped: a point for
        // grouping and a comma for decimals.
        assertEquals("Rp1.234,50", OperatorCountryMapperUtils.getPrice(context, "510", "123450"));
    }

    @Test
    public void onlyKnownApiErrorCodesAreErrors() {
        // "-9" maps to INVALID_CLIENT_PASSWORD, and a reply that is an error carries no check
        // value.
        CheckClientPasswordResponseWrapper wrongPassword = new CheckClientPasswordResponseWrapper("-9");
        assertTrue(wrongPassword.hasErrorCode());
        assertEquals(ApiResponseErrorCode.INVALID_CLIENT_PASSWORD, wrongPassword.getErrorCode());
        assertNull(wrongPassword.getCheck());

        assertEquals("1", new CheckClientPasswordResponseWrapper("1").getCheck());
        // -5 has no entry, and a transaction id is not a code
        assertFalse(new CheckClientPasswordResponseWrapper("-5").hasErrorCode());
        assertEquals("1000", new OpenTransactionMechanicResponseWrapper("1000").getTransactionId());
        assertFalse(new OpenTransactionMechanicResponseWrapper("TX-7").hasErrorCode());
    }
}
