package com.prilaro.mcoin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.activity.MCoinActivity;
import com.prilaro.mcoin.fragment.ConfirmPaymentDialogFragment;
import com.prilaro.mcoin.stub.McoinBillingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Example: a host app sells a product through mCoin, by MT and by MO, under Robolectric, against
 * the stand-in billing server. It plays the host app (starts MCoinActivity from the Builder intent
 * and reads the result), the device (its SIM and SMS radio) and the user (types and taps), and
 * prints every screen. The stand-in answers unpaid, so each purchase ends with
 * RESULT_TIMEOUT_ON_PROCESSING.
 */
@RunWith(RobolectricTestRunner.class)
public class McoinPurchaseExample {

    private MCoinActivity activity;
    private Fragment lastPrinted;

    private McoinBillingServer server;

    /** The host app starts the purchase on a device with a SIM on this network operator. */
    private void start(String networkOperator, String operatorName) throws Exception {
        server = McoinBillingServer.shared();
        // Set before the activity starts: the SDK reads mcoin.server once per Robolectric sandbox,
        // so a later change would not be seen.
        System.setProperty("mcoin.server", server.getUrl());
        Application app = RuntimeEnvironment.getApplication();

        System.out.println("== device: a SIM on " + operatorName + " (network operator " + networkOperator + ")");
        TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_READY);
        // The network operator (MCC+MNC) picks the flow: here 50216 leads to the MT screens and
        // 50213 to the MO ones.
        shadowOf(telephonyManager).setNetworkOperator(networkOperator);

        Intent intent = new MCoinActivity.Builder(app, "gold-100", "partner-1", "partner-secret",
                "100 gold coins", "100").setProductDescription("Gold coins for the game").build();
        // setup() takes the activity through create, start and resume, as a launch by the host
        // would.
        activity = Robolectric.buildActivity(MCoinActivity.class, intent).setup().get();
    }

    /** The user confirms the payment. */
    private void confirm() throws Exception {
        // The confirm dialog is found by its tag; it does not sit in the fragment container.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(ConfirmPaymentDialogFragment.TAG);
        print(dialog);
        tap(dialog, R.id.confirm_payment_yes_button_frame_layout);
    }

    /** Android runs the status service on its own thread; the user taps Done; the host gets the result. */
    private void finish() throws Exception {
        Fragment processing = screen("ProcessingFragment");
        // Robolectric only records a started service, so it is run here by hand, or the processing
        // screen would never end.
        runStartedService();
        System.out.println("  (waiting for the status service to give up: about a minute)");
        View done = processing.getView().findViewById(R.id.done_button_frame_layout);
        // 90 seconds leaves room beyond the minute the status service takes to give up.
        await(done::isEnabled, 90);
        print(processing);
        tap(processing, R.id.done_button_frame_layout);

        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("result code " + shadowOf(activity).getResultCode()
                + (shadowOf(activity).getResultCode() == MCoinActivity.RESULT_TIMEOUT_ON_PROCESSING
                ? " (RESULT_TIMEOUT_ON_PROCESSING)" : "")
                + ", transaction id " + result.getStringExtra(MCoinActivity.EXTRA_TRANSACTION_ID));
    }

    /** MT: the operator sends the user a password by SMS. */
    @Test
    public void mtPurchase() throws Exception {
        start("50216", "Digi, Malaysia");
        tap(screen("MTProductDescriptionFragment"), R.id.buy_product_button_frame_layout);
        type(screen("MTGetPhoneNumberFragment"), R.id.phone_number_edit_text, "60161234567");
        tap(screen("MTGetPhoneNumberFragment"), R.id.send_phone_number_button_frame_layout);
        String password = server.passwordSentTo("60161234567");
        System.out.println("  (SMS from the operator to 60161234567: password " + password + ")");
        type(screen("MTGetPasswordFragment"), R.id.password_edit_text, password);
        tap(screen("MTGetPasswordFragment"), R.id.send_client_password_button_frame_layout);
        confirm();
        finish();
    }

    /** MO: the phone sends an SMS with a keyword to the operator's large account. */
    @Test
    public void moPurchase() throws Exception {
        start("50213", "Celcom, Malaysia");
        tap(screen("MOProductDescriptionFragment"), R.id.buy_product_button_frame_layout);
        confirm();
        screen("MOSendMessageFragment");

        // the device: Android runs the SMS service; the radio reports the message sent
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 20);
        ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        // Cleared first, so a message left over from an earlier test is not taken for this one.
        smsManager.clearLastSentTextMessageParams();
        runStartedService();
        await(() -> smsManager.getLastSentTextMessageParams() != null, 20);
        ShadowSmsManager.TextSmsParams sms = smsManager.getLastSentTextMessageParams();
        System.out.println("  (SMS sent to " + sms.getDestinationAddress() + ": " + sms.getText() + ")");
        // Fires the sent intent with RESULT_OK, as the radio does when the message has gone out.
        sms.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        finish();
    }

    /** Waits (the server answers on other threads) for this screen, and prints it when new. */
    private Fragment screen(String name) throws InterruptedException {
        // A screen counts only once resumed, so its views exist and it is the one the user sees.
        await(() -> {
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return screen != null && screen.isResumed() && screen.getClass().getSimpleName().equals(name);
        }, 20);
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Prints a screen once, however many steps ask for it.
        if (screen != lastPrinted) {
            print(screen);
        }
        return screen;
    }

    private void print(Fragment fragment) {
        // Kept so screen() does not print the same fragment again.
        lastPrinted = fragment;
        List<String> texts = new ArrayList<>();
        visibleTexts(fragment.getView(), texts);
        System.out.println("[" + fragment.getClass().getSimpleName() + "] " + String.join(" | ", texts));
    }

    private static void visibleTexts(View view, List<String> texts) {
        // A hidden view hides its children too, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            visibleTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    private static void tap(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // Runs the work the click left on the main looper before the next step looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to seconds × 10 rounds of 100 ms looper time and 100 ms sleep: 20 gives about 20 s. It
     * returns without failing if the condition never holds.
     */
    private static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void runStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends IntentService> service =
                Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        // startCommand hands the intent to the IntentService, which handles it on its own worker
        // thread.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }
}
