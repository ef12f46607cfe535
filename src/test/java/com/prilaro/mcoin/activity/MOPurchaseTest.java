/*
 * Tests the MO purchase, in which the device pays by sending an SMS. The user confirms on the
 * product screen, the activity starts a service, and running that service by hand sends a keyword
 * to a large account. Sent results are then fired by hand through the SMS's sent PendingIntent,
 * with chosen result codes and delays, to drive the purchase to processing or to an error.
 * buyAndSendSms plays the flow up to the send and keeps the running service in smsService. Later
 * tests need that service to check whether it stopped itself and to queue a second message on the
 * same instance.
 */
package com.prilaro.mcoin.activity;

import static com.prilaro.mcoin.McoinHost.SERVER;
import static com.prilaro.mcoin.McoinHost.click;
import static com.prilaro.mcoin.McoinHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;

import com.prilaro.mcoin.McoinHost;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.ConfirmPaymentDialogFragment;
import com.prilaro.mcoin.fragment.ErrorFragment;
import com.prilaro.mcoin.fragment.ProcessingFragment;
import com.prilaro.mcoin.fragment.mo.MOProductDescriptionFragment;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.service.CheckTextMessageDeliveryIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class MOPurchaseTest {

    /**
     * Set by each buyAndSendSms call, and null before the first one.
     */
    private IntentService smsService;

    /** Plays the user to Yes on the confirmation and the device up to its SMS send. */
    private ShadowSmsManager.TextSmsParams buyAndSendSms(McoinHost host) throws Exception {
        MOProductDescriptionFragment description = host.awaitScreen(MOProductDescriptionFragment.class);
        // A purchase value of "100" shows as RM1.00: the hundredths rule applied under the 502
        // prefix of "50213".
        assertEquals("Gold coins (RM1.00)", text(description, R.id.header_text_view));
        assertEquals("RM1.00", text(description, R.id.price_text_view));
        click(description, R.id.buy_product_button_frame_layout);
        click(host.fragment(ConfirmPaymentDialogFragment.TAG), R.id.confirm_payment_yes_button_frame_layout);
        // The Yes click only records a service start, and that start must exist before
        // runStartedService can take it.
        McoinHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        // Cleared so the await below can only be met by the message this service sends.
        smsManager.clearLastSentTextMessageParams();
        // Robolectric records started services without running them, so the queued one is run
        // here.
        smsService = McoinHost.runStartedService();
        McoinHost.await(() -> smsManager.getLastSentTextMessageParams() != null);
        return smsManager.getLastSentTextMessageParams();
    }

    @Test
    public void paidPurchaseSendsTheKeywordToTheLargeAccountAndEndsWithResultOk() throws Exception {
        McoinHost host = new McoinHost("50213", "100");
        ShadowSmsManager.TextSmsParams sms = buyAndSendSms(host);
        // "50213" routes the message to large account "32312", and its text is "MC" followed by
        // the row's transaction id, for example "MC1000" for id 1000.
        assertEquals("32312", sms.getDestinationAddress());
        assertEquals("MC" + host.column("transaction_id"), sms.getText());

        // RESULT_OK on the sent intent reports a successful send, which must move the purchase on
        // to the processing screen.
        sms.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        ProcessingFragment processing = host.awaitScreen(ProcessingFragment.class);
        // Once SERVER reports the transaction paid, the next started service is run, and the test
        // waits until it has enabled Done.
        SERVER.markPaid(host.column("transaction_id"));
        McoinHost.runStartedService();
        View done = processing.getView().findViewById(R.id.done_button_frame_layout);
        McoinHost.await(done::isEnabled);
        click(processing, R.id.done_button_frame_layout);
        assertEquals(Activity.RESULT_OK, shadowOf(host.activity).getResultCode());
    }

    @Test
    public void aSentResultAfterTenSecondsStillReachesThePurchase() throws Exception {
        McoinHost host = new McoinHost("50213", "100");
        ShadowSmsManager.TextSmsParams sms = buyAndSendSms(host);
        Thread.sleep(11000); // the network reports the send after more than ten seconds
        // The late sent result must still reach the purchase even after the service that sent the
        // message has been destroyed.
        if (shadowOf(smsService).isStoppedBySelf()) {
            smsService.onDestroy(); // as Android does with a service that stopped itself
        }
        sms.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        host.awaitScreen(ProcessingFragment.class);
    }

    @Test
    public void aLateSentResultUpdatesItsOwnPurchaseNotTheNextQueued() throws Exception {
        // another purchase's row, whose message is queued after this purchase's
        ContentValues values = new ContentValues();
        // Inserted before the host starts, so this row at state 1 exists before the purchase's own
        // row does.
        values.put("workflow_state_id", 1);
        Uri next = RuntimeEnvironment.getApplication().getContentResolver().insert(Contract.Workflow.CONTENT_URI, values);
        McoinHost host = new McoinHost("50213", "100");
        ShadowSmsManager.TextSmsParams sms = buyAndSendSms(host);
        // Queues the other row's message on the same service instance with start id 2 and keyword
        // "MC0", while this purchase's send is still unreported.
        smsService.onStartCommand(new Intent(host.activity, CheckTextMessageDeliveryIntentService.class)
                .putExtra("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", ContentUris.parseId(next))
                .putExtra("com.prilaro.mcoin.extra.LARGE_ACCOUNT", "32312")
                .putExtra("com.prilaro.mcoin.extra.KEYWORD", "MC0"), 0, 2);
        Thread.sleep(11000); // this purchase's send is reported after more than ten seconds
        ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        smsManager.clearLastSentTextMessageParams();
        sms.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        // The late RESULT_OK must move this host's own row to state 3, not the queued row.
        McoinHost.await(() -> "3".equals(host.column("workflow_state_id")));
        // the next message goes out now; its result ends the service
        McoinHost.await(() -> smsManager.getLastSentTextMessageParams() != null);
        smsManager.getLastSentTextMessageParams().getSentIntent()
                .send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
    }

    @Test
    public void messageScreenPendingWhenTheProcessDiedOpensTheTransactionAgain() throws Exception {
        McoinHost host = new McoinHost("50213", "100");
        click(host.awaitScreen(MOProductDescriptionFragment.class), R.id.buy_product_button_frame_layout);
        // Yes is pressed inside the restart callback, so the process dies with the message step
        // pending, and after the restore a service start must be requested again.
        McoinHost.restartedWhilePending(() -> {
            click(host.fragment(ConfirmPaymentDialogFragment.TAG), R.id.confirm_payment_yes_button_frame_layout);
            return host;
        });
        McoinHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
    }

    @Test
    public void smsNotSentShowsItsError() throws Exception {
        McoinHost host = new McoinHost("50213", "100");
        // A failing sent code, here RESULT_ERROR_NO_SERVICE, must lead to the error screen showing
        // mcoin_mo_not_sent_error.
        buyAndSendSms(host).getSentIntent().send(RuntimeEnvironment.getApplication(),
                SmsManager.RESULT_ERROR_NO_SERVICE, null);
        ErrorFragment error = host.awaitScreen(ErrorFragment.class);
        assertEquals(host.activity.getString(R.string.mcoin_mo_not_sent_error), text(error, R.id.error_text_view));
    }
}
