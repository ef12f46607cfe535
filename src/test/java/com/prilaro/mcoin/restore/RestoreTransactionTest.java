/*
 * Tests RestoreTransaction.isTransactionPending, which reports the state of an earlier
 * transaction. A purchase is played to processing with MTPurchaseTest.buy, its activity is
 * destroyed and a new host is started. Each server answer is then checked against the State it
 * must map to.
 */
package com.prilaro.mcoin.restore;

import static com.prilaro.mcoin.McoinHost.SERVER;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Executors;

import com.prilaro.mcoin.McoinHost;
import com.prilaro.mcoin.activity.MTPurchaseTest;
import com.prilaro.mcoin.fragment.ProcessingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestoreTransactionTest {

    /** The host's call, off the main thread. */
    private static RestoreTransaction.State pending(String transactionId) throws Exception {
        // The call is made on a single-thread executor and joined with get, keeping it off the
        // main thread as a host would; any exception inside surfaces from get wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() -> RestoreTransaction.isTransactionPending(
                RuntimeEnvironment.getApplication(), transactionId)).get();
    }

    @Test
    public void earlierPurchaseIsFoundAfterANewStartAndMapsEachStatus() throws Exception {
        McoinHost earlier = new McoinHost("50216", "100");
        MTPurchaseTest.buy(earlier, null);
        earlier.awaitScreen(ProcessingFragment.class);
        String transactionId = earlier.column("transaction_id");
        earlier.controller.pause().stop().destroy();

        // The new host represents the app's next start, and the earlier transaction must still be
        // found from it.
        new McoinHost("50216", "100");
        assertEquals(RestoreTransaction.State.PROCESSING, pending(transactionId));
        SERVER.markPaid(transactionId);
        assertEquals(RestoreTransaction.State.ENDED_SUCCESSFULLY, pending(transactionId));
        // An id the server does not know maps to FAILED, and a stopped server maps to
        // QUERYING_ERROR.
        assertEquals(RestoreTransaction.State.FAILED, pending("999999"));
        SERVER.stop();
        try {
            assertEquals(RestoreTransaction.State.QUERYING_ERROR, pending(transactionId));
        } finally {
            SERVER.start();
        }
    }
}
