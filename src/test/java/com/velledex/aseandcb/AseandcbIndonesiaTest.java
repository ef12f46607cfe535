/*
 * Tests the Indonesian payment paths of Aseandcb through PaymentHost's helpers. The host calls
 * AseandcbPay, the test picks dialog entries with choose and enter, and the outcome lands in
 * host.result: element 0 is matched as the transaction id, and elements 1 and 3 are checkPayment's
 * inputs. GATEWAY records requests and saved transactions and can mark the next Mimopay payment
 * paid. gatewayReachable toggles access to the gateway, which the tests use to make polls fail
 * first and succeed later. Further tests cover the alarm receiver and AlarmService, polling by
 * PulsaXL, Smartfren and ATMBersama after a failed connection, and Cancel pressed while a poll is
 * in flight.
 */
package com.velledex.aseandcb;

import static com.velledex.aseandcb.PaymentHost.FOREST_ID;
import static com.velledex.aseandcb.PaymentHost.FOREST_KEY;
import static com.velledex.aseandcb.PaymentHost.GATEWAY;
import static com.velledex.aseandcb.PaymentHost.await;
import static com.velledex.aseandcb.PaymentHost.choose;
import static com.velledex.aseandcb.PaymentHost.codeSentTo;
import static com.velledex.aseandcb.PaymentHost.enter;
import static com.velledex.aseandcb.PaymentHost.popupMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.ProgressDialog;
import android.os.Looper;

import com.mimopay.Mimopay;
import com.telkomsel.duniagamespurchaselib.DuniaGamesPurchase;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Each Indonesian path, from the host's AseandcbPay through the dialogs to the charging result, and the result alarm. */
@RunWith(RobolectricTestRunner.class)
public class AseandcbIndonesiaTest {
    /**
     * Each test starts its host with one of these SIM ids, or with null for no SIM.
     */
    static final String TELKOMSEL_SIM = "510101234567890", XL_SIM = "510111234567890";

    @Test
    public void telkomselPaidThroughDuniaGamesIsSavedAndAccepted() {
        PaymentHost host = PaymentHost.start("id", TELKOMSEL_SIM);
        Aseandcb aseandcb = new Aseandcb(host, FOREST_ID, FOREST_KEY);
        aseandcb.AseandcbPay("Indonesia", "10000", "Gems", "Gems");
        choose("Operator Billing");
        // Called before the Telkomsel choice, so it applies to the payment that this choice
        // starts.
        DuniaGamesPurchase.payNext();
        choose("Telkomsel");
        assertEquals("1 10000 Telkomsel", host.awaitResult());
        // checkPayment must accept elements 1 and 3 of a paid result.
        assertTrue(aseandcb.getHelper().checkPayment(host.result[1], host.result[3]));
        // The save to GATEWAY can land after the result is returned, so it is awaited, and the
        // saved row must carry this transaction's id with status OK.
        await(() -> GATEWAY.transactions().stream().anyMatch(t -> host.result[0].equals(t.get("transactionid")) && "OK".equals(t.get("status"))));
    }

    @Test
    public void xlAxiataChargesTheNumberItVerified() {
        PaymentHost host = PaymentHost.start("id", XL_SIM);
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("Indonesia", "10000", "Gems", "Gems");
        choose("Operator Billing");
        choose("XL Axiata");
        enter(5, "6281712345678", 21);
        // The code entered must be the one XL sent to the number entered just before; the charge
        // still ends as FAIL with the balance popup, and the result is saved.
        enter(5, codeSentTo("XL", "6281712345678"), 21);
        assertEquals("FAIL 10000 XL Axiata", host.awaitResult());
        assertEquals("Billing Failed, Check Balance", popupMessage());
        host.awaitSaved();
    }

    @Test
    public void atmBcaPaidAtTheAtmIsAcceptedByCheckPayment() {
        PaymentHost host = PaymentHost.start("id", TELKOMSEL_SIM);
        Aseandcb aseandcb = new Aseandcb(host, FOREST_ID, FOREST_KEY);
        aseandcb.AseandcbPay("IndoATM", "50000", "Gems", "Gems");
        // Marked paid before ATM BCA is chosen, so the polled result comes back OK; without this,
        // as in the ATM Bersama test, the ATM path ends rejected.
        GATEWAY.mimopayNextPaid("50000");
        choose("ATM BCA");
        assertEquals("OK 50000 ATMBCA", host.awaitPolledResult());
        assertTrue(aseandcb.getHelper().checkPayment(host.result[1], host.result[3]));
        // Mimopay must have been asked to run executeATMs with atm_bca and the amount for this
        // transaction id.
        assertTrue(Mimopay.asked().contains(host.result[0] + " executeATMs atm_bca 50000"));
        assertEquals("OK", popupMessage());
        host.awaitSaved();
    }

    @Test
    public void atmBersamaFromTheServiceTypeList() {
        PaymentHost host = PaymentHost.start("id", TELKOMSEL_SIM);
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("Indonesia", "50000", "Gems", "Gems");
        // Choosing ATM from the Indonesia list opens a second list of ATM service types.
        choose("ATM");
        choose("ATM Bersama");
        assertEquals("Payment Was Rejected / Charging Failed 50000 ATMBersama", host.awaitPolledResult());
        assertTrue(Mimopay.asked().contains(host.result[0] + " executeATMs atm_bersama 50000"));
        host.awaitSaved();
    }

    @Test
    public void smartfrenVoucher() {
        PaymentHost host = PaymentHost.start("id", TELKOMSEL_SIM);
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("IndoVoucher", "10000", "Gems", "Gems");
        choose("Smartfren");
        // Smartfren's voucher result carries an amount of 0, not the requested 10000.
        assertEquals("Payment Was Rejected / Charging Failed 0 Smartfren", host.awaitPolledResult());
        assertEquals("Payment Was Rejected / Charging Failed", popupMessage());
        host.awaitSaved();
    }

    @Test
    public void sevelinVoucherPollsItsResult() {
        PaymentHost host = PaymentHost.start("id", TELKOMSEL_SIM);
        new Aseandcb(host, FOREST_ID, FOREST_KEY).AseandcbPay("Indonesia", "20000", "Gems", "Gems");
        choose("Voucher");
        choose("Sevelin");
        assertEquals("Payment Was Rejected / Charging Failed 0 Sevelin", host.awaitPolledResult());
        // The Sevelin voucher path calls executeTopup without an amount.
        assertTrue(Mimopay.asked().contains(host.result[0] + " executeTopup sevelin"));
        host.awaitSaved();
    }

    @Test
    public void alarmReceiverHandsTheTransactionToAlarmServiceWhichBroadcastsItsResult() {
        PaymentHost host = PaymentHost.start("id", TELKOMSEL_SIM);
        // A one-element array lets the anonymous receiver hand the intent out to the test.
        Intent[] heard = new Intent[1];
        host.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = intent;
            }
        }, new IntentFilter("Sevelin"));
        // service_name "Sevelin" is also the action that the filter above listens for, so the
        // result broadcast is expected under the service's name.
        Intent alarm = new Intent(host, AlarmReceiver.class).putExtra("trans_id", "alarm-1").putExtra("alarm_id", 7)
                .putExtra("service_name", "Sevelin");
        // An unreachable gateway, and then a reachable one with nothing paid, must each end only
        // in the "Pinging" toast; only after mimopayNextPaid does the receiver start AlarmService.
        PaymentHost.gatewayReachable(false);
        host.sendBroadcast(alarm);
        await(() -> "Pinging".equals(ShadowToast.getTextOfLatestToast()));
        PaymentHost.gatewayReachable(true);
        // Reset so that the second "Pinging" toast must come from this broadcast rather than the
        // first.
        ShadowToast.reset();
        host.sendBroadcast(alarm);
        await(() -> "Pinging".equals(ShadowToast.getTextOfLatestToast()));
        GATEWAY.mimopayNextPaid("20000");
        host.sendBroadcast(alarm);
        await(() -> shadowOf(host.getApplication()).peekNextStartedService() != null);
        // The started service is built from its recorded intent and driven by hand.
        ServiceController<AlarmService> service =
                Robolectric.buildService(AlarmService.class, shadowOf(host.getApplication()).getNextStartedService());
        // With the gateway down, the first start command only toasts the transaction id; the
        // second, with the gateway back, must broadcast result OK with amount 20000.
        PaymentHost.gatewayReachable(false);
        service.create().startCommand(0, 1);
        await(() -> {
            // Advancing the main looper one second per check lets the service's delayed posts run
            // while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Transid alarm-1".equals(ShadowToast.getTextOfLatestToast());
        });
        PaymentHost.gatewayReachable(true);
        service.startCommand(0, 2);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return heard[0] != null;
        });
        assertEquals("OK", heard[0].getStringExtra("result"));
        assertEquals("20000", heard[0].getStringExtra("amount"));
    }

    @Test
    public void mimopayPaymentsPollOnAfterAFailedConnectionAndSaveWithoutASim() {
        // With no SIM, each payment must still be saved.
        PaymentHost host = PaymentHost.start("id", null);
        AdcbHelper helper = new AdcbHelper(host);
        PulsaXL pulsaXl = new PulsaXL();
        firstPollFails(host, () -> pulsaXl.PulsaXLPayment(host, "Gems", "10000", "Gems", FOREST_ID, FOREST_KEY), () -> pulsaXl.transResult);
        assertEquals("Payment Was Rejected / Charging Failed 10000 PulsaXL", host.awaitPolledResult());
        Smartfren smartfren = new Smartfren();
        firstPollFails(host, () -> smartfren.SmartfrenVoucher(host, "Gems", "Gems", FOREST_ID, FOREST_KEY, helper), () -> smartfren.transResult);
        assertEquals("Payment Was Rejected / Charging Failed 0 Smartfren", host.awaitPolledResult());
        ATMBersama atmBersama = new ATMBersama();
        firstPollFails(host, () -> atmBersama.ATMBersamaPayment(host, "50000", "Gems", "Gems", FOREST_ID, FOREST_KEY, helper),
                () -> atmBersama.transResult);
        assertEquals("Payment Was Rejected / Charging Failed 50000 ATMBersama", host.awaitPolledResult());
        host.awaitSaved();
        // an unpaid PulsaXL payment is not recorded as a paid one
        assertTrue(GATEWAY.transactions().stream().noneMatch(t -> host.result[0].equals(t.get("rcode"))));
    }

    /** Starts a payment while the gateway is out of reach, until its first poll has failed to connect. */
    private static void firstPollFails(PaymentHost host, Runnable payment, Supplier<String> polled) {
        // Cleared so that the next result seen belongs to this payment.
        host.result = null;
        PaymentHost.gatewayReachable(false);
        payment.run();
        // Each check advances the main looper one second so the scheduled poll can run;
        // transResult is set once that poll has failed to connect.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return polled.get() != null;
        });
        // With the gateway reachable again, later polls must get through and report the rejection.
        PaymentHost.gatewayReachable(true);
    }

    @Test
    public void cancelStopsThePollingThoughAPollIsInFlight() {
        PaymentHost host = PaymentHost.start("id", TELKOMSEL_SIM);
        PulsaXL pulsaXl = new PulsaXL();
        pulsaXl.PulsaXLPayment(host, "Gems", "10000", "Gems", FOREST_ID, FOREST_KEY);
        cancelWhilePolling(pulsaXl.progressDialog, () -> pulsaXl.transResult, pulsaXl.transID);
        host = PaymentHost.start("id", TELKOMSEL_SIM);
        Smartfren smartfren = new Smartfren();
        smartfren.SmartfrenVoucher(host, "Gems", "Gems", FOREST_ID, FOREST_KEY, new AdcbHelper(host));
        cancelWhilePolling(smartfren.progressDialog, () -> smartfren.transResult, smartfren.transID);
        host = PaymentHost.start("id", TELKOMSEL_SIM);
        ATMBersama atmBersama = new ATMBersama();
        atmBersama.ATMBersamaPayment(host, "50000", "Gems", "Gems", FOREST_ID, FOREST_KEY, new AdcbHelper(host));
        cancelWhilePolling(atmBersama.progressDialog, () -> atmBersama.transResult, atmBersama.transID);
    }

    /** Presses Cancel while the first poll is under way; its reply then comes, and no poll follows. */
    private static void cancelWhilePolling(ProgressDialog progress, Supplier<String> polled, String transactionId) {
        // One second of main-looper time lets the first poll start before Cancel is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        progress.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply of the poll already in flight still arrives and sets transResult.
        await(() -> polled.get() != null);
        // Twenty more seconds of main-looper time give any rescheduled poll the chance to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(progress.isShowing());
        // Exactly one request ends with this transaction's trid, which shows Cancel stopped every
        // later poll.
        assertEquals(1, GATEWAY.requests().stream().filter(r -> r.endsWith("trid=" + transactionId)).count());
    }
}
