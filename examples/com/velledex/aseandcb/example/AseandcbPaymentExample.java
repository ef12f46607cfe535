package com.velledex.aseandcb.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mimopay.Mimopay;
import com.velledex.aseandcb.Aseandcb;
import com.velledex.aseandcb.AseandcbResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.BillingGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * A host app buys "100 Gems" for RM 1 in Malaysia with Digi operator billing, and for IDR 50000 in Indonesia
 * at an ATM BCA (through the Mimopay stand-in), against the gateway stand-in, and prints every dialog, popup
 * and toast the SDK shows and the charging result it hands back.
 * Run: mvn -B -q test -Dtest=AseandcbPaymentExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AseandcbPaymentExample {

    /** The host app: an Activity that implements AseandcbResult and prints what it receives. */
    public static class ShopActivity extends Activity implements AseandcbResult {
        /**
         * Left null until the SDK reports a result; the tests wait for it to become non-null as
         * the sign that the charge has finished.
         */
        String status;

        @Override
        public void AseandcbChargingResult(String transactionId, String status, String amount, String service) {
            System.out.println("host  : AseandcbChargingResult(transactionId=" + transactionId + ", status=" + status
                    + ", amount=" + amount + ", service=" + service + ")");
            this.status = status;
        }
    }

    /**
     * How many shown dialogs and toasts have already been printed; they start at zero for each
     * test because JUnit builds a new instance per test method.
     */
    private int dialogsSeen, toastsSeen;

    @Test
    public void payWithDigiInMalaysia() {
        BillingGateway gateway = BillingGateway.get();
        ShopActivity shop = openShop(gateway, "my", "502161234567890");

        new Aseandcb(shop, "forest-1", "key-1").AseandcbPay("Malaysia", "100", "100 gems for Space Farm", "100 Gems");
        // Each step feeds the next dialog the SDK shows: the payment method, the operator, then
        // the phone number.
        choose(waitForUser(), "Operator Billing");
        choose(waitForUser(), "Digi");
        type(waitForUser(), "60123456789");
        // Takes no action here: the dialog shown at this step is only waited for and printed.
        waitForUser();
        type(waitForUser(), gateway.codeSentTo("Digi", "60123456789"));
        waitFor(() -> shop.status != null);
        // Lets the popup and toasts that follow the result be printed before the test ends.
        waitForUser();
    }

    @Test
    public void payAtAtmBcaInIndonesia() {
        ShopActivity shop = openShop(BillingGateway.get(), "id", "510101234567890");

        new Aseandcb(shop, "forest-1", "key-1").AseandcbPay("IndoATM", "50000", "500 gems for Space Farm", "500 Gems");
        // Here the method choice alone leads to the result; no number or code is typed.
        choose(waitForUser(), "ATM BCA");
        waitFor(() -> shop.status != null);
        System.out.println("sdk   : Mimopay was asked " + Mimopay.asked());
        waitForUser();
    }

    /** Registers the game with the gateway stand-in, points the SDK at it and opens the host app on a SIM. */
    private static ShopActivity openShop(BillingGateway gateway, String countryIso, String imsi) {
        gateway.addGame("forest-1", "key-1", "Space Farm");
        System.setProperty("aseandcb.server", gateway.url());

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Grants phone-state access, which Android requires before the subscriber id set below can
        // be read.
        shadowOf(shop.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager sim = shadowOf(shop.getSystemService(TelephonyManager.class));
        sim.setSimCountryIso(countryIso);
        sim.setSubscriberId(imsi);
        return shop;
    }

    private void choose(Dialog dialog, String entry) {
        // Ids 10 (the list), 5 (the text field) and 21 (CONTINUE) are the ones the SDK's dialog
        // layout uses, as CarrierCharging shows.
        Spinner list = (Spinner) dialog.findViewById(10);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(entry)) {
                list.setSelection(i);
                // The listener is invoked directly rather than left to the spinner, so the SDK
                // sees the choice before CONTINUE is pressed; if entry is not in the list nothing
                // is selected, but CONTINUE is still pressed.
                list.getOnItemSelectedListener().onItemSelected(list, list.getSelectedView(), i, i);
            }
        }
        System.out.println("user  : chooses " + entry + ", presses CONTINUE");
        dialog.findViewById(21).performClick();
    }

    private void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(5)).setText(text);
        System.out.println("user  : types " + text + ", presses CONTINUE");
        dialog.findViewById(21).performClick();
    }

    /** Waits until no request is in progress and returns the dialog that waits for the user. */
    private Dialog waitForUser() {
        // A showing progress dialog means a request is still running, so only once none is showing
        // is the dialog under it the one waiting for input.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog and skips dismissed ones, so the last dialog still
        // on screen is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        // Null when no dialog is showing, so a following choose or type fails on it.
        return null;
    }

    /** Runs the app's main looper (10 s at most; its clock 100 s), printing each dialog and toast as it shows. */
    private void waitFor(BooleanSupplier condition) {
        // Each round advances the looper clock by 100 ms and sleeps 10 ms of real time, giving the
        // SDK's background threads time to finish their HTTP calls.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (; dialogsSeen < shown.size(); dialogsSeen++) {
                // Progress dialogs are counted but not printed.
                if (!(shown.get(dialogsSeen) instanceof ProgressDialog)) {
                    System.out.println("dialog: " + texts(shown.get(dialogsSeen).getWindow().getDecorView(), new ArrayList<>()));
                }
            }
            for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
                System.out.println("toast : " + ShadowToast.getTextOfLatestToast());
            }
            // Checked after printing, so the dialogs and toasts that led to the condition are
            // printed first.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("the app did not answer");
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Spinner and EditText are tested before ViewGroup and TextView because a Spinner is a
        // ViewGroup and an EditText is a TextView; a list prints its entries, not its child views.
        if (view instanceof Spinner) {
            Spinner list = (Spinner) view;
            List<Object> entries = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++) {
                entries.add(list.getItemAtPosition(i));
            }
            texts.add("list " + entries);
        } else if (view instanceof EditText) {
            // A field prints its hint, not what was typed into it.
            texts.add("field (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // Labels that are blank after trimming are dropped.
            if (!text.isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
