/*
 * Checks the rules the payment flows rely on, each apart from a full payment. It covers which
 * inputs AseandcbPay rejects with an exception and which end in a popup, and how a price is picked
 * from a list by the SIM's country. It also covers which status counts as paid for each service,
 * and how country and operator are read from the SIM and the phone number. A few tests feed
 * replies straight to the methods that read them, with no device flow.
 */
package com.velledex.aseandcb;

import static com.velledex.aseandcb.PaymentHost.FOREST_ID;
import static com.velledex.aseandcb.PaymentHost.FOREST_KEY;
import static com.velledex.aseandcb.PaymentHost.popupMessage;
import static com.velledex.aseandcb.PaymentHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The rules the payment paths rest on: parameter checks, price and country choice, SIM detection, paid statuses. */
@RunWith(RobolectricTestRunner.class)
public class AseandcbRulesTest {
    static final String MALAYSIAN_SIM = "502161234567890";

    /**
     * Asserts both that the call throws AseandcbException and that its message matches exactly,
     * line break included.
     */
    private static void assertRejected(String message, ThrowingRunnable call) {
        assertEquals(message, assertThrows(AseandcbException.class, call).getMessage());
    }

    @Test
    public void checkParamsRejectsBadPricesAndCountries() {
        Aseandcb aseandcb = new Aseandcb(PaymentHost.start("my", MALAYSIAN_SIM), FOREST_ID, FOREST_KEY);
        assertRejected("No Price Points\nPlease provide Price Point", () -> aseandcb.AseandcbPay("Malaysia", "", "m", "i"));
        // 1OO holds the letter O, not zeros, so it is rejected as alphabetic.
        assertRejected("Invalid Price Point\nPrice Points cannot contain Alphabetic characters",
                () -> aseandcb.AseandcbPay("Malaysia", "1OO", "m", "i"));
        assertRejected("Invalid Country\nCountry variable cannot contain numeric characters",
                () -> aseandcb.AseandcbPay("60", "100", "m", "i"));
        // An empty country gets the 'cannot be null' message.
        assertRejected("Invalid Country\nCountry variable cannot be null", () -> aseandcb.AseandcbPay("", "100", "m", "i"));
        // The list overload words its message in the plural, and it rejects the whole list when
        // any one entry has letters.
        assertRejected("No Price Points\nPlease provide Price Points", () -> aseandcb.AseandcbPay("m", new String[0], "i"));
        assertRejected("Invalid Price Point\nPrice Points cannot contain Alphabetic characters",
                () -> aseandcb.AseandcbPay("m", new String[] {"100", "abc"}, "i"));
    }

    @Test
    public void unavailablePriceUnknownCountryAndUnreadableSimEndInAPopup() {
        PaymentHost host = PaymentHost.start("my", MALAYSIAN_SIM);
        Aseandcb aseandcb = new Aseandcb(host, FOREST_ID, FOREST_KEY);
        // These inputs pass the checks, so they end in a popup instead of an exception: 123 is not
        // an offered price, Vietnam has no operator, and an empty subscriber id counts as an
        // unsupported SIM.
        aseandcb.AseandcbPay("Malaysia", "123", "m", "i");
        assertEquals("Unavailable price for : 123", popupMessage());
        aseandcb.AseandcbPay("Vietnam", "100", "m", "i");
        assertEquals("No Available Telco", popupMessage());
        shadowOf(host.getSystemService(TelephonyManager.class)).setSubscriberId("");
        aseandcb.AseandcbPay("Malaysia", "100", "m", "i");
        assertEquals("SIM Card Not Supported", popupMessage());
    }

    @Test
    public void simCountryPicksItsPriceFromTheList() {
        PaymentHost host = PaymentHost.start("ph", "515021234567890");
        // With a Philippine SIM the third entry, 50, is taken, and the dialog shows it as PHP 50.
        String[] prices = {"100", "5000", "50", "3", "100", "10"};
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("m", prices, "Gems");
        assertEquals("PHP 50", text(3));
        shadowOf(host.getSystemService(TelephonyManager.class)).setSimCountryIso("th");
        // A Thai SIM with only two entries gets a popup, because the list holds no price for
        // Thailand.
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("m", new String[] {"100", "5000"}, "Gems");
        assertEquals("Please specify prices", popupMessage());
    }

    @Test
    public void checkPaymentKnowsEachServicesPaidStatus() {
        AdcbHelper helper = new AdcbHelper(RuntimeEnvironment.getApplication());
        // Each pair is a status and then a service, and each service has its own paid status:
        // TuneTalk and Dialog answer ok, Digi and UMobile OK, Maxis and M1 0.
        String[][] paid = {{"ok", "TuneTalk"}, {"0", "Maxis"}, {"OK", "Digi"}, {"OK", "UMobile"}, {"1", "Telkomsel"},
                {"OK", "ATMBCA"}, {"OK", "XL Axiata"}, {"0", "M1"}, {"ok", "Dialog"}, {"0", "CodapayPhilippines"},
                {"Payment Completed", "AIS"}};
        for (String[] p : paid) {
            assertTrue(p[1], helper.checkPayment(p[0], p[1]));
        }
        // A status that is paid for one service is not paid for another: OK fails for Maxis and 0
        // fails for Digi, and Globe, missing from the paid list, is refused even with OK.
        String[][] unpaid = {{"FAIL", "Digi"}, {"OK", "Maxis"}, {"0", "Digi"}, {"FAIL", "AIS"}, {"OK", "Globe"}};
        for (String[] p : unpaid) {
            assertFalse(p[1], helper.checkPayment(p[0], p[1]));
        }
    }

    @Test
    public void countryAndItsAvailabilityComeFromTheSim() {
        PaymentHost host = PaymentHost.start("my", MALAYSIAN_SIM);
        AdcbHelper helper = new Aseandcb(host, FOREST_ID, FOREST_KEY).getHelper();
        assertEquals("Malaysia", helper.getCountry());
        assertTrue(helper.isCountryAvailable());
        ShadowTelephonyManager sim = shadowOf(host.getSystemService(TelephonyManager.class));
        // The helper reads the SIM on each call, so changing the country code after the helper is
        // built changes what getCountry returns.
        sim.setSimCountryIso("th");
        assertEquals("Thailand", helper.getCountry());
        sim.setSimCountryIso("vn");
        // A country with no service gives null and is not available.
        assertNull(helper.getCountry());
        assertFalse(helper.isCountryAvailable());
    }

    @Test
    public void autoDetectNamesTheOperatorOfAMalaysianOrIndonesianNumber() {
        PaymentHost host = PaymentHost.start("my", MALAYSIAN_SIM);
        // The SIM names DiGi, yet the second number gives TELKOMSEL, so the operator is read from
        // each number; both names show in view 5 of the dialog that DetectMyNumber opens.
        shadowOf(host.getSystemService(TelephonyManager.class)).setSimOperatorName("DiGi Telecommunications");
        new AutoDetect().DetectMyNumber(host, "60123456789");
        assertEquals("DIGI", ((TextView) ShadowDialog.getLatestDialog().findViewById(5)).getText().toString());
        new AutoDetect().DetectMyNumber(host, "628121234567");
        assertEquals("TELKOMSEL", ((TextView) ShadowDialog.getLatestDialog().findViewById(5)).getText().toString());
    }

    @Test
    public void mimopayRepliesWithoutACodeOrAmountReadAsNone() {
        // An OK reply with no code or amount after it reads as status Error and an empty amount.
        assertEquals("Error", new ATMBersama().getResultStatus("OK\n"));
        assertEquals("", new AlarmService().getResultAmount("OK\n"));
    }

    @Test
    public void operatorRepliesAreReadWithoutTheirLineEnd() throws Exception {
        // The bodies here have no line end, so these calls check that the reply text comes back
        // unchanged.
        assertEquals("success", Mife.request(reply("success")));
        assertEquals("valid", Celcom.request(reply("valid")));
    }

    /**
     * Builds a 200 response in memory, so the request methods parse it without opening a
     * connection.
     */
    private static HttpResponse reply(String body) throws Exception {
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(body));
        return response;
    }

    @Test
    public void resultReceiverShowsItsPopup() {
        // Setting up the activity, with no intent extras, is enough for it to show a popup.
        Robolectric.buildActivity(ResultReceiver.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
