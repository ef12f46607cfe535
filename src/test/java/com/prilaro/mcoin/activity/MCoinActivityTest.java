/*
 * Tests MCoinActivity's start-up through the shared McoinHost helper. The Builder's intent must
 * insert one workflow row into the content provider and show the loading screen, and a loading
 * screen restored after process death must fetch the price points again. Deleting workflow rows
 * must notify observers, and the network operator code must be resolved only within the SIM's
 * country. Server error codes and a failed request must each show their own error text. Tests that
 * stop McoinHost.SERVER restart it in finally, because it is static and shared by every test that
 * uses McoinHost.
 */
package com.prilaro.mcoin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.prilaro.mcoin.McoinHost;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.fragment.ErrorFragment;
import com.prilaro.mcoin.fragment.LoadingFragment;
import com.prilaro.mcoin.fragment.mt.MTProductDescriptionFragment;
import com.prilaro.mcoin.provider.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MCoinActivityTest {

    @Test
    public void builderIntentStartsActivityWithWorkflowRowAndLoadingScreen() throws Exception {
        // The product id, product name and purchase value given here are the values the workflow
        // row must hold, read back below as product_id, product_name and purchase_value.
        Intent intent = new MCoinActivity.Builder(RuntimeEnvironment.getApplication(),
                "product-1", "role-1", "secret", "Gold coins", "100").build();

        // started, not yet resumed: the loading screen has not asked the stand-in server yet
        ActivityController<MCoinActivity> controller =
                Robolectric.buildActivity(MCoinActivity.class, intent).create().start();
        MCoinActivity activity = controller.get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(fragment instanceof LoadingFragment);
        assertNotNull(fragment.getView());

        Cursor cursor = activity.getContentResolver().query(Contract.Workflow.CONTENT_URI,
                new String[] {"product_id", "product_name", "purchase_value"}, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("product-1", cursor.getString(0));
        assertEquals("Gold coins", cursor.getString(1));
        assertEquals("100", cursor.getString(2));
        cursor.close();
    }

    @Test
    public void loadingRestoredAfterTheProcessDiedAsksForThePricePointsAgain() throws Exception {
        // The host is rebuilt as if the process died while loading, and the restored loading
        // screen must query again and reach the MT product description.
        McoinHost.restartedWhilePending(() -> new McoinHost("50216", "100"))
                .awaitScreen(MTProductDescriptionFragment.class);
    }

    @Test
    public void deletingWorkflowRowsNotifiesTheirObservers() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A one-element array lets the anonymous observer record the change, since a captured
        // local boolean would have to be effectively final.
        boolean[] changed = {false};
        // With a null Handler, onChange is not posted to a looper, so the flag can be read right
        // after delete without idling; true also matches notifications on descendant URIs.
        resolver.registerContentObserver(Contract.Workflow.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // No row is inserted beforehand, so the observer must fire from this delete alone.
        resolver.delete(Contract.Workflow.CONTENT_URI, "workflow_state_id=?", new String[] {"0"});
        assertTrue(changed[0]);
    }

    @Test
    public void aNetworkCodeIsLookedUpInTheSimsCountryOnly() throws Exception {
        // dtac, Thailand (MNC 18): not Malaysia's U Mobile, which has the same MNC
        McoinHost host = new McoinHost("52018", "100");
        // The expected country id is "3" with no operator id, because MNC 18 is looked up only
        // among the SIM country's operators.
        assertEquals("3", host.column("country_id"));
        assertNull(host.column("operator_id"));
    }

    @Test
    public void anApiErrorCodeShowsItsDescription() throws Exception {
        // no network operator: no country, which the server rejects
        McoinHost host = new McoinHost("", "100");
        // The code the server returns is shown as its own resource string rather than as the
        // generic error.
        ErrorFragment error = host.awaitScreen(ErrorFragment.class);
        assertEquals(host.activity.getString(R.string.mcoin_error_code_invalid_country_id),
                McoinHost.text(error, R.id.error_text_view));
    }

    @Test
    public void aFailedRequestShowsTheGenericError() throws Exception {
        // With SERVER stopped, the request fails outright and mcoin_generic_error must be shown
        // instead of any code's description; finally restarts SERVER for the other tests.
        McoinHost.SERVER.stop();
        try {
            McoinHost host = new McoinHost("50216", "100");
            ErrorFragment error = host.awaitScreen(ErrorFragment.class);
            assertEquals(host.activity.getString(R.string.mcoin_generic_error),
                    McoinHost.text(error, R.id.error_text_view));
        } finally {
            McoinHost.SERVER.start();
        }
    }
}
