/*
 * Drives each operator's payment from start to finish on a Robolectric device. A host Activity
 * with a chosen SIM calls AseandcbPay, and the tests click through the SDK's dialogs with the
 * PaymentHost helpers. Each test then checks the result the host receives, the popup, and the
 * transaction the gateway saved. The helpers wait for requests to finish before they touch a
 * dialog, so each step acts on the dialog the previous step opened. Most charges here come back
 * with status FAIL; the Maxis test first tells the gateway to answer its next charge as paid.
 */
package com.velledex.aseandcb;

import static com.velledex.aseandcb.PaymentHost.FOREST_ID;
import static com.velledex.aseandcb.PaymentHost.FOREST_KEY;
import static com.velledex.aseandcb.PaymentHost.GATEWAY;
import static com.velledex.aseandcb.PaymentHost.choose;
import static com.velledex.aseandcb.PaymentHost.codeSentTo;
import static com.velledex.aseandcb.PaymentHost.enter;
import static com.velledex.aseandcb.PaymentHost.fill;
import static com.velledex.aseandcb.PaymentHost.popupMessage;
import static com.velledex.aseandcb.PaymentHost.press;
import static com.velledex.aseandcb.PaymentHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each operator path, from the host's AseandcbPay through the dialogs as a user clicks them to the charging result. */
@RunWith(RobolectricTestRunner.class)
public class AseandcbPaymentTest {
    /**
     * Subscriber ids that PaymentHost.start puts in the device; the second one leads straight to
     * the TuneTalk registration dialog, with no operator list first.
     */
    static final String MALAYSIAN_SIM = "502161234567890", TUNETALK_SIM = "502195512345678";

    @Test
    public void digiChargesTheNumberItVerified() {
        PaymentHost host = PaymentHost.start("my", MALAYSIAN_SIM);
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("Malaysia", "100", "100 gems", "Gems");
        choose("Operator Billing");
        choose("Digi");
        // Field 5 takes the phone number and button 21 submits it; the code is then looked up by
        // that same number, so the second step only goes through with the code the gateway sent to
        // the number just entered.
        enter(5, "60123456789", 21);
        enter(5, codeSentTo("Digi", "60123456789"), 21);
        assertEquals("FAIL 100 Digi", host.awaitResult());
        // A failed charge still shows a popup and is still saved through AddTransaction, which
        // awaitSaved matches by the transaction id the host received.
        assertEquals("Billing Failed", popupMessage());
        host.awaitSaved();
    }

    @Test
    public void uMobileChargesTheNumberItVerified() {
        PaymentHost host = PaymentHost.start("my", MALAYSIAN_SIM);
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("Malaysia", "500", "Gems", "Gems");
        choose("Operator Billing");
        choose("UMobile");
        enter(5, "60181234567", 21);
        enter(5, codeSentTo("UMobile", "60181234567"), 21);
        assertEquals("FAIL 500 UMobile", host.awaitResult());
        host.awaitSaved();
    }

    @Test
    public void gameIdAndKeyReachTheServerWhole() {
        // An id and key holding '+', '&' and '=' are registered under their own game name, so that
        // name can only show if both strings reach the gateway unchanged.
        GATEWAY.addGame("forest+2", "key&2=x", "Moon Farm");
        PaymentHost host = PaymentHost.start("my", MALAYSIAN_SIM);
        new Aseandcb(host, "forest+2", "key&2=x").AseandcbPay("Malaysia", "1000", "Gems", "Gems");
        choose("Operator Billing");
        choose("Maxis");
        // Text view 1 carries the item and the game name the gateway holds for this id, here Moon
        // Farm rather than the Space Farm that start registers, with four trailing spaces the
        // expected string must keep.
        assertEquals("Gems (Moon Farm)    ", text(1));
    }

    @Test
    public void maxisPaidChargeIsAcceptedByCheckPayment() {
        PaymentHost host = PaymentHost.start("my", MALAYSIAN_SIM);
        Aseandcb aseandcb = new Aseandcb(host, FOREST_ID, FOREST_KEY);
        aseandcb.AseandcbPay("Malaysia", "1000", "Gems", "Gems");
        choose("Operator Billing");
        choose("Maxis");
        assertEquals("Gems (Space Farm)    ", text(1));
        // The price point is divided by 100 for display: 1000 is shown as RM 10.0.
        assertEquals("RM 10.0", text(3));
        // Only the next charge is answered as paid, so the Maxis status comes back as 0, which
        // checkPayment counts as paid for Maxis.
        GATEWAY.chargeNextPaid();
        press(21);
        assertEquals("0 1000 Maxis", host.awaitResult());
        // result holds transaction id, status, amount and service in that order, so indexes 1 and
        // 3 are the status and the service.
        assertTrue(aseandcb.getHelper().checkPayment(host.result[1], host.result[3]));
        assertEquals("Billing Successful", popupMessage());
        host.awaitSaved();
    }

    @Test
    public void tuneTalkSimRegistersThenPaysWithThePinSent() {
        PaymentHost host = PaymentHost.start("my", TUNETALK_SIM);
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("Malaysia", "100", "Gems", "Gems");
        fill(4, "60111234567");
        fill(5, "800101-14-5555");
        enter(6, "Ali", 8);
        // Fields 4 and 5 and name field 6 register the SIM and button 8 sends them; the PIN sent
        // for TuneDCB then goes into field 6 again and button 8 pays.
        enter(6, codeSentTo("TuneDCB", "60111234567"), 8);
        assertEquals("FAIL 100 TuneTalk", host.awaitResult());
        // The transaction id is TX followed by six digits; the id itself is the failure message if
        // it does not match.
        assertTrue(host.result[0], host.result[0].matches("TX\\d{6}"));
    }

    @Test
    public void dialogInSriLankaChargesTheNumberItVerified() {
        PaymentHost host = PaymentHost.start("lk", "413021234567890");
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("Sri Lanka", "100", "Gems", "Gems");
        // In Sri Lanka the operator list comes first, with no Operator Billing choice before it.
        choose("Dialog");
        enter(5, "94771234567", 21);
        enter(5, codeSentTo("Dialog", "94771234567"), 21);
        assertEquals("FAIL 100 Dialog", host.awaitResult());
        assertEquals("Billing Failed, Check Balance", popupMessage());
        host.awaitSaved();
    }

    @Test
    public void codapayInThePhilippines() {
        PaymentHost host = PaymentHost.start("ph", "515021234567890");
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("Philippines", "100", "Gems", "Gems");
        choose("Operator Billing");
        choose("Smart, Sun & Globe");
        // Codapay asks for no number or code: button 21 on the operator's dialog sends the charge.
        press(21);
        assertEquals("FAIL 100 CodapayPhilippines", host.awaitResult());
        host.awaitSaved();
    }

    @Test
    public void m1InSingapore() {
        PaymentHost host = PaymentHost.start("sg", "525031234567890");
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("Singapore", "10", "Gems", "Gems");
        choose("Operator Billing");
        choose("M1 Post-Paid");
        press(21);
        // The amount in the result is the price point as given, 10, not a converted value.
        assertEquals("FAIL 10 M1", host.awaitResult());
        host.awaitSaved();
    }

    @Test
    public void aisInThailandChargesThePriceWithTax() {
        PaymentHost host = PaymentHost.start("th", "520011234567890");
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("Thailand", "100", "Gems", "Gems");
        choose("Operator Billing");
        choose("AIS");
        // AIS adds 7% to the price point: 100 × 1.07 = 107.0, shown in baht.
        assertEquals("THB 107.0", text(3));
        press(21);
        assertEquals("FAIL 107.0 AIS", host.awaitResult());
        host.awaitSaved();
        // The request to AIS's Payment.aspx carries amount=107.0, so the taxed price, not 100, is
        // what reaches the operator.
        assertTrue(GATEWAY.requests().stream().anyMatch(r -> r.startsWith("/AseanDCBAPI/AIS/Payment.aspx") && r.contains("amount=107.0")));
    }
}
