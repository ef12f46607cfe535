/*
 * Tests the MT purchase. The user buys on the product screen, enters a phone number, types the
 * password the operator sent to it, confirms, and waits on the processing screen until SERVER
 * reports the transaction paid. The public static helpers toPassword and buy play the user through
 * these screens and are also used by RestoreTransactionTest. The tests check the success result
 * and that it survives recreation and delivery while in the background. They also cover re-sending
 * each pending request after process death, the error screens and dialogs, the back-press
 * confirmations, and how a price point is chosen for the purchase value.
 */
package com.prilaro.mcoin.activity;

import static com.prilaro.mcoin.McoinHost.SERVER;
import static com.prilaro.mcoin.McoinHost.click;
import static com.prilaro.mcoin.McoinHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.prilaro.mcoin.McoinHost;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.ConfirmPaymentDialogFragment;
import com.prilaro.mcoin.fragment.ErrorDialogFragment;
import com.prilaro.mcoin.fragment.ErrorFragment;
import com.prilaro.mcoin.fragment.ProcessingFragment;
import com.prilaro.mcoin.fragment.StopProcessingDialogFragment;
import com.prilaro.mcoin.fragment.mt.MTGetPasswordFragment;
import com.prilaro.mcoin.fragment.mt.MTGetPhoneNumberFragment;
import com.prilaro.mcoin.fragment.mt.MTProductDescriptionFragment;
import com.prilaro.mcoin.fragment.mt.StopTransactionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTPurchaseTest {

    /** Plays the user from the product screen to the password screen. */
    public static MTGetPasswordFragment toPassword(McoinHost host) throws Exception {
        MTProductDescriptionFragment description = host.awaitScreen(MTProductDescriptionFragment.class);
        // The header joins the product name with the formatted price: "100", read as hundredths
        // under the 502 prefix, gives RM1.00.
        assertEquals("Gold coins (RM1.00)", text(description, R.id.header_text_view));
        click(description, R.id.buy_product_button_frame_layout);
        MTGetPhoneNumberFragment phoneNumber = host.awaitScreen(MTGetPhoneNumberFragment.class);
        ((EditText) phoneNumber.getView().findViewById(R.id.phone_number_edit_text)).setText("60161234567");
        click(phoneNumber, R.id.send_phone_number_button_frame_layout);
        MTGetPasswordFragment getPassword = host.awaitScreen(MTGetPasswordFragment.class);
        assertEquals("RM1.00", text(getPassword, R.id.price_text_view));
        return getPassword;
    }

    /** Plays the user on to Yes on the payment confirmation, with the password the operator sent. */
    public static void buy(McoinHost host, String password) throws Exception {
        MTGetPasswordFragment getPassword = toPassword(host);
        ((EditText) getPassword.getView().findViewById(R.id.password_edit_text))
                .setText(password != null ? password : SERVER.passwordSentTo("60161234567"));
        click(getPassword, R.id.send_client_password_button_frame_layout);
        click(host.fragment(ConfirmPaymentDialogFragment.TAG), R.id.confirm_payment_yes_button_frame_layout);
    }

    @Test
    public void paidPurchaseEndsWithResultOk() throws Exception {
        McoinHost host = new McoinHost("50216", "100");
        buy(host, null);
        ProcessingFragment processing = host.awaitScreen(ProcessingFragment.class);
        // "50216" resolves to large account "32313", which is in the workflow row once processing
        // is shown.
        assertEquals("32313", host.column("large_account"));

        SERVER.markPaid(host.column("transaction_id"));
        // The status check is a started service that Robolectric does not run by itself, so it is
        // run here and the test waits for Done to become enabled.
        McoinHost.runStartedService();
        View done = processing.getView().findViewById(R.id.done_button_frame_layout);
        McoinHost.await(done::isEnabled);
        assertEquals(View.VISIBLE, processing.getView().findViewById(R.id.done_status_image_view).getVisibility());
        assertEquals("Success", text(processing, R.id.header_text_view));
        assertEquals("Your purchase is complete.", text(processing, R.id.information_text_view));
        // Done after a success must finish the activity with RESULT_OK.
        click(processing, R.id.done_button_frame_layout);
        assertTrue(host.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host.activity).getResultCode());
    }

    @Test
    public void theResultStaysShownAfterARotation() throws Exception {
        McoinHost host = new McoinHost("50216", "100");
        buy(host, null);
        ProcessingFragment processing = host.awaitScreen(ProcessingFragment.class);
        SERVER.markPaid(host.column("transaction_id"));
        McoinHost.runStartedService();
        McoinHost.await(processing.getView().findViewById(R.id.done_button_frame_layout)::isEnabled);
        // No service is run after the recreate, so the enabled Done button and the visible status
        // image must come back from saved state alone.
        host.controller.recreate();
        McoinHost.await(processing.getView().findViewById(R.id.done_button_frame_layout)::isEnabled);
        assertEquals(View.VISIBLE, processing.getView().findViewById(R.id.done_status_image_view).getVisibility());
    }

    @Test
    public void theResultSentWhileInTheBackgroundShowsOnReturn() throws Exception {
        McoinHost host = new McoinHost("50216", "100");
        buy(host, null);
        ProcessingFragment processing = host.awaitScreen(ProcessingFragment.class);
        SERVER.markPaid(host.column("transaction_id"));
        // Pausing first makes the service deliver its result while the activity is not resumed.
        host.controller.pause();
        IntentService service = McoinHost.runStartedService();
        // Waiting until the service stops itself ensures its result went out before the resume,
        // and the screen must then pick it up.
        McoinHost.await(() -> shadowOf(service).isStoppedBySelf());
        host.controller.resume();
        McoinHost.await(processing.getView().findViewById(R.id.done_button_frame_layout)::isEnabled);
    }

    @Test
    public void phoneNumberPendingWhenTheProcessDiedIsSentAgain() throws Exception {
        McoinHost host = new McoinHost("50216", "100");
        click(host.awaitScreen(MTProductDescriptionFragment.class), R.id.buy_product_button_frame_layout);
        MTGetPhoneNumberFragment phoneNumber = host.awaitScreen(MTGetPhoneNumberFragment.class);
        ((EditText) phoneNumber.getView().findViewById(R.id.phone_number_edit_text)).setText("60161234567");
        // The send click happens inside the restart callback, so the restored activity must send
        // the pending phone number again and go on to the password screen.
        McoinHost.restartedWhilePending(() -> {
            click(phoneNumber, R.id.send_phone_number_button_frame_layout);
            return host;
        }).awaitScreen(MTGetPasswordFragment.class);
    }

    @Test
    public void passwordPendingWhenTheProcessDiedIsSentAgain() throws Exception {
        McoinHost host = new McoinHost("50216", "100");
        MTGetPasswordFragment getPassword = toPassword(host);
        ((EditText) getPassword.getView().findViewById(R.id.password_edit_text))
                .setText(SERVER.passwordSentTo("60161234567"));
        // The password is accepted before the restart; Yes is then pressed inside the callback, so
        // the request it starts is pending when the process dies.
        click(getPassword, R.id.send_client_password_button_frame_layout);
        McoinHost.restartedWhilePending(() -> {
            click(host.fragment(ConfirmPaymentDialogFragment.TAG), R.id.confirm_payment_yes_button_frame_layout);
            return host;
        }).awaitScreen(ProcessingFragment.class);
    }

    @Test
    public void wrongPasswordShowsItsErrorAndRetryGoesBackToThePassword() throws Exception {
        McoinHost host = new McoinHost("50216", "100");
        // Any password other than the one SERVER sent is rejected, and the description of
        // invalid_client_password is shown.
        buy(host, "wrong");
        ErrorFragment error = host.awaitScreen(ErrorFragment.class);
        assertEquals(host.activity.getString(R.string.mcoin_error_code_invalid_client_password),
                text(error, R.id.error_text_view));
        // Retry returns to the password screen rather than to the start of the flow.
        click(error, R.id.retry_button_frame_layout);
        host.awaitScreen(MTGetPasswordFragment.class);
    }

    @Test
    public void noConnectionAtBuyShowsTheDialogAndTheUserStays() throws Exception {
        McoinHost host = new McoinHost("50216", "100");
        MTProductDescriptionFragment description = host.awaitScreen(MTProductDescriptionFragment.class);
        ConnectivityManager connectivityManager = host.activity.getSystemService(ConnectivityManager.class);
        // A null active network means no connection; it is set only after the product screen has
        // loaded, so only the buy click runs into it.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        click(description, R.id.buy_product_button_frame_layout);
        Fragment dialog = host.fragment(ErrorDialogFragment.TAG);
        assertEquals(host.activity.getString(R.string.mcoin_error_header), text(dialog, R.id.title_text_view));
        assertEquals(host.activity.getString(R.string.mcoin_no_internet_connection), text(dialog, R.id.message_text_view));
        click(dialog, R.id.ok_button_frame_layout);
        // OK dismisses the dialog, and the same product screen stays current.
        assertNull(host.fragment(ErrorDialogFragment.TAG));
        assertSame(description, host.screen());
    }

    @Test
    public void backOnThePasswordThenYesGoesBackOneScreen() throws Exception {
        McoinHost host = new McoinHost("50216", "100");
        toPassword(host);
        host.activity.onBackPressed();
        // Idling the main looper lets the back press show the stop dialog before the dialog is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        click(host.fragment(StopTransactionDialogFragment.TAG), R.id.confirm_stop_transaction_yes_button_frame_layout);
        // Yes on the stop dialog from the password screen goes back one step, to the phone number
        // screen.
        host.awaitScreen(MTGetPhoneNumberFragment.class);
    }

    @Test
    public void backOnProcessingThenYesCancelsWithTheTransactionId() throws Exception {
        McoinHost host = new McoinHost("50216", "100");
        buy(host, null);
        host.awaitScreen(ProcessingFragment.class);
        host.activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(host.fragment(StopProcessingDialogFragment.TAG), R.id.confirm_stop_processing_yes_button_frame_layout);
        assertTrue(host.activity.isFinishing());
        // Stopping during processing must finish with RESULT_CANCELLED_ON_PROCESSING and put the
        // row's transaction id in EXTRA_TRANSACTION_ID.
        assertEquals(MCoinActivity.RESULT_CANCELLED_ON_PROCESSING, shadowOf(host.activity).getResultCode());
        assertEquals(host.column("transaction_id"),
                shadowOf(host.activity).getResultIntent().getStringExtra(MCoinActivity.EXTRA_TRANSACTION_ID));
    }

    @Test
    public void pricePointFallsBackToPriceZeroElseInvalidProduct() throws Exception {
        // Maxis (MNC 12) has only a price point of any price (0): its large account is taken
        McoinHost anyPrice = new McoinHost("50212", "250");
        anyPrice.awaitScreen(MTProductDescriptionFragment.class);
        assertEquals("32311", anyPrice.column("large_account"));
        // The first activity is torn down so that only one is live when the second host starts.
        anyPrice.controller.pause().stop().destroy();

        // U Mobile (MNC 18) has none
        McoinHost none = new McoinHost("50218", "100");
        // With no price point for "100" and none for price 0, the invalid product id error is
        // shown.
        ErrorFragment error = none.awaitScreen(ErrorFragment.class);
        assertEquals(none.activity.getString(R.string.mcoin_error_code_invalid_product_id),
                text(error, R.id.error_text_view));
    }
}
