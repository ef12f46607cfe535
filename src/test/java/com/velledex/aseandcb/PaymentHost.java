package com.velledex.aseandcb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.BillingGateway;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The host app of the tests: an Activity that implements AseandcbResult, with a SIM, driven as a user would. */
public class PaymentHost extends Activity implements AseandcbResult {
    /**
     * start registers these with the gateway as "Space Farm".
     */
    public static final String FOREST_ID = "forest-1", FOREST_KEY = "key-1";
    public static final BillingGateway GATEWAY = BillingGateway.get();
    /**
     * Stays null until the callback fires, then holds transaction id, status, amount and service,
     * in that order.
     */
    String[] result;

    @Override
    public void AseandcbChargingResult(String transactionId, String status, String amount, String service) {
        result = new String[] {transactionId, status, amount, service};
    }

    /** Points the SDK at the gateway stand-in and starts the host on a device with this SIM, in a new second
     *  (Mimopay transaction ids are the second a payment starts: an earlier test's are not reused). */
    static PaymentHost start(String countryIso, String imsi) {
        // The wait takes about a second at most per test.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            sleep();
        }
        GATEWAY.addGame(FOREST_ID, FOREST_KEY, "Space Farm");
        // This is set before the Activity is built, so all requests of the test go to this
        // gateway.
        System.setProperty("aseandcb.server", GATEWAY.url());
        PaymentHost host = Robolectric.buildActivity(PaymentHost.class).setup().get();
        giveSim(host, countryIso, imsi);
        return host;
    }

    /** Points the SDK at the gateway, or at a closed port of this machine, where its requests fail to connect. */
    static void gatewayReachable(boolean reachable) {
        System.setProperty("aseandcb.server", reachable ? GATEWAY.url() : "http://127.0.0.1:1");
    }

    /** Puts a SIM of this country and subscriber id in the device, readable by the app. */
    public static void giveSim(Activity activity, String countryIso, String imsi) {
        // Without READ_PHONE_STATE the app cannot read the subscriber id.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager sim = shadowOf(activity.getSystemService(TelephonyManager.class));
        sim.setSimCountryIso(countryIso);
        sim.setSubscriberId(imsi);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // At most 1000 steps of 10 ms sleep each, about 10 s, then "timed out" fails the test
        // instead of hanging.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure.
            throw new AssertionError(e);
        }
    }

    /** Waits until no request is in progress; returns the dialog that waits for the user, or null. */
    public static Dialog settle() {
        await(() -> {
            // The looper runs inside the condition, so queued posts finish before the dialogs are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
        });
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs from the newest dialog, because earlier ones may still be listed after
        // they were dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Picks an entry of the waiting dialog's list (view 10) and presses its button (view 21). */
    public static void choose(String entry) {
        Dialog dialog = settle();
        Spinner spin = (Spinner) dialog.findViewById(10);
        for (int i = 0; i < spin.getCount(); i++) {
            if (spin.getItemAtPosition(i).equals(entry)) {
                spin.setSelection(i);
                // The listener is called directly so the choice is in effect before button 21 is
                // clicked.
                spin.getOnItemSelectedListener().onItemSelected(spin, spin.getSelectedView(), i, i);
            }
        }
        // This fails if the entry is not in the list.
        assertTrue(entry, entry.equals(spin.getSelectedItem()));
        dialog.findViewById(21).performClick();
    }

    /** Types into a field of the waiting dialog. */
    public static void fill(int field, String text) {
        ((TextView) settle().findViewById(field)).setText(text);
    }

    /** Presses a button of the waiting dialog. */
    public static void press(int button) {
        settle().findViewById(button).performClick();
    }

    /**
     * Fills a field of the waiting dialog, then presses a button of it.
     */
    public static void enter(int field, String text, int button) {
        fill(field, text);
        press(button);
    }

    /** The text of a view of the waiting dialog. */
    public static String text(int view) {
        return ((TextView) settle().findViewById(view)).getText().toString();
    }

    /** The code the gateway sent by SMS, once the request for it is done. */
    public static String codeSentTo(String telco, String msisdn) {
        settle();
        return GATEWAY.codeSentTo(telco, msisdn);
    }

    /** The message of the waiting popup. */
    public static String popupMessage() {
        return text(4);
    }

    /** Waits for AseandcbChargingResult; gives "status amount service". */
    String awaitResult() {
        await(() -> result != null);
        // The transaction id is left out because it differs on each run.
        return result[1] + " " + result[2] + " " + result[3];
    }

    /** Waits for AseandcbChargingResult of a flow that polls its result, the clock advancing a second a step. */
    String awaitPolledResult() {
        await(() -> {
            // Each step moves the clock on 1 s, so up to 1000 s of delays in the flow can pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return result != null;
        });
        return awaitResult();
    }

    /** Waits until the gateway has saved the charged transaction through AddTransaction. */
    void awaitSaved() {
        // Call this only after awaitResult, since result[0] must be set.
        await(() -> GATEWAY.transactions().stream().anyMatch(t -> result[0].equals(t.get("transactionid"))));
    }
}
