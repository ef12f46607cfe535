package com.prilaro.mcoin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;
import com.prilaro.mcoin.activity.MCoinActivity;
import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.RequestManager;
import com.prilaro.mcoin.stub.McoinBillingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host app, the device and the user for the mCoin tests. All of them share one
 * stand-in server: ServerApi.EndPoint reads mcoin.server once per Robolectric sandbox.
 */
public final class McoinHost {

    /**
     * One server for every test in the JVM, since the SDK reads mcoin.server only once per
     * sandbox.
     */
    public static final McoinBillingServer SERVER;

    static {
        try {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            SERVER = McoinBillingServer.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set in the static block, so it is in place before any test builds the activity.
        System.setProperty("mcoin.server", SERVER.getUrl());
    }

    public final ActivityController<MCoinActivity> controller;
    public final MCoinActivity activity;

    /** Gives the device a SIM on this network operator (MCC+MNC) and starts a purchase. */
    public McoinHost(String networkOperator, String purchaseValue) {
        TelephonyManager telephonyManager = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephonyManager).setNetworkOperator(networkOperator);
        Intent intent = new MCoinActivity.Builder(RuntimeEnvironment.getApplication(),
                "product-1", "role-1", "secret", "Gold coins", purchaseValue).build();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MCoinActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Wraps an activity that was restored from saved state.
     */
    private McoinHost(ActivityController<MCoinActivity> controller) {
        this.controller = controller;
        activity = controller.get();
    }

    /**
     * Holds the server requests that the step sends; the process dies with them pending, and the
     * host's activity comes back from its saved state.
     */
    public static McoinHost restartedWhilePending(Callable<McoinHost> step) throws Exception {
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // A stopped queue still accepts requests but sends none, so those the step adds stay
        // pending.
        queue.stop();
        try {
            McoinHost host = step.call();
            Bundle state = new Bundle();
            // State is saved before the activity is torn down, in the order Android uses when the
            // process dies.
            host.controller.saveInstanceState(state).pause().stop().destroy();
            // The same intent and the saved bundle, as Android gives them when the activity is
            // recreated.
            return new McoinHost(Robolectric.buildActivity(MCoinActivity.class, host.activity.getIntent()).setup(state));
        } finally {
            // Restarted even if the step fails, since the queue is shared by every later test. The
            // held requests are sent then.
            queue.start();
        }
    }

    public Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Idles the main looper (the server answers on Volley's threads) until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds give 100 s of looper time and at least 10 s of real time before the
        // assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public <T extends Fragment> T awaitScreen(Class<T> screen) throws InterruptedException {
        // The screen must be resumed, not only attached, so its views exist.
        await(() -> screen.isInstance(screen()) && screen().isResumed());
        return screen.cast(screen());
    }

    public static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // Runs the work the click left on the main looper before the caller looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Runs the next service the SDK started as Android runs an IntentService: on its own thread. */
    public static IntentService runStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends IntentService> service =
                Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        // Only a recorded start is run; the IntentService handles it on its own worker thread.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /** A column of this purchase's workflow row (the newest row). */
    public String column(String name) {
        // The newest row (highest _id) is taken as this purchase's; the query must return at least
        // one row.
        Cursor cursor = activity.getContentResolver().query(Contract.Workflow.CONTENT_URI,
                new String[] {name}, null, null, "_id DESC");
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }
}
