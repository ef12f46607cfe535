/*
 * Drives the Unity bridge's static methods the way a game does and reads what the bridge sends
 * back through UnityPlayer.MESSAGES. Each message is an array of object name, method and payload.
 * The bridge keeps its state in static fields, so each test resets them before it starts a new
 * activity with a Malaysian SIM. A payment needs InitializeAseandcbUnity, then initAsean, then
 * AseandcbPay; a call that skips a step, or that comes after the activity is gone, only logs.
 */
package com.velledex.aseandcbunity;

import static com.velledex.aseandcb.PaymentHost.FOREST_ID;
import static com.velledex.aseandcb.PaymentHost.FOREST_KEY;
import static com.velledex.aseandcb.PaymentHost.GATEWAY;
import static com.velledex.aseandcb.PaymentHost.await;
import static com.velledex.aseandcb.PaymentHost.choose;
import static com.velledex.aseandcb.PaymentHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velledex.aseandcb.PaymentHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The bridge driven as a Unity game drives it: static calls in, UnitySendMessage out. */
@RunWith(RobolectricTestRunner.class)
public class AsesandcbUnityBridgeTest {

    private ActivityController<AsesandcbUnityBridgeActivity> game;

    @Before
    public void startGame() {
        // Building a new activity does not reset static fields, so the flags, the Aseandcb
        // instance and the recorded messages are cleared here before each test.
        AsesandcbUnityBridgeActivity.initialized = false;
        AsesandcbUnityBridgeActivity.logToOutput = false;
        AsesandcbUnityBridgeActivity.logToUnity = false;
        AsesandcbUnityBridgeActivity.aseandcb = null;
        UnityPlayer.MESSAGES.clear();
        GATEWAY.addGame(FOREST_ID, FOREST_KEY, "Space Farm");
        System.setProperty("aseandcb.server", GATEWAY.url());
        game = Robolectric.buildActivity(AsesandcbUnityBridgeActivity.class).setup();
        PaymentHost.giveSim(game.get(), "my", "502121234567890");
    }

    @Test
    public void paymentResultReachesUnity() {
        AsesandcbUnityBridgeActivity.InitializeAseandcbUnity(false, true);
        AsesandcbUnityBridgeActivity.initAsean(FOREST_ID, FOREST_KEY, false);
        // Unlike Aseandcb.AseandcbPay, the bridge takes the price point third: "1000" comes after
        // "Gems".
        AsesandcbUnityBridgeActivity.AseandcbPay("Malaysia", "Gems", "1000", "Gems");
        choose("Operator Billing");
        choose("Maxis");
        press(21);
        await(() -> UnityPlayer.MESSAGES.stream().anyMatch(m -> m[1].equals("AseandcbChargingResultCallback")));

        String[] result = UnityPlayer.MESSAGES.stream()
                .filter(m -> m[1].equals("AseandcbChargingResultCallback")).findFirst().get();
        assertEquals("AseanDCB", result[0]);
        // The payload joins status, amount, service, transaction id and a flag with #|#, which is
        // escaped here because split takes a regex.
        String[] fields = result[2].split("#\\|#");
        assertEquals("FAIL", fields[0]);
        assertEquals("1000", fields[1]);
        assertEquals("Maxis", fields[2]);
        assertTrue(fields[3].startsWith("TX"));
        assertEquals("false", fields[4]);
        // After InitializeAseandcbUnity(false, true), each call is also logged to Unity, quoted as
        // the game made it.
        assertTrue(UnityPlayer.MESSAGES.stream().anyMatch(m -> m[1].equals("AseandcbLogCallback")
                && m[2].equals("AseanDCB: AseandcbPay(\"Malaysia\", \"Gems\", \"1000\", \"Gems\")")));
    }

    @Test
    public void callsThatMissAStepOnlyLog() {
        // logToOutput sends the bridge's logs to Logcat, where logged reads them under the
        // activity's tag.
        AsesandcbUnityBridgeActivity.logToOutput = true;
        AsesandcbUnityBridgeActivity.AseandcbPay("Malaysia", "Gems", "1000", "Gems");
        assertTrue(logged("AseandcbPay ERROR - not initialized"));

        AsesandcbUnityBridgeActivity.InitializeAseandcbUnity(true, false);
        AsesandcbUnityBridgeActivity.AseandcbPayDetect("Gems", new String[] {"1000"}, "Gems");
        assertTrue(logged("AseandcbPayDetect ERROR - aseandcb is null"));

        // Destroying the activity leaves the bridge with no current activity, so the next two
        // calls fail.
        game.pause().stop().destroy();
        assertFalse(AsesandcbUnityBridgeActivity.isCountryAvailable());
        assertTrue(logged("isCountryAvailable ERROR - currActivity is null"));
        AsesandcbUnityBridgeActivity.initAsean(FOREST_ID, FOREST_KEY, false);
        assertTrue(logged("initAsean ERROR - currActivity is null"));

        shadowOf(Looper.getMainLooper()).idle();
        // None of the failed calls opened a dialog or sent Unity a message.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(UnityPlayer.MESSAGES.isEmpty());
    }

    @Test
    public void countryComesFromTheSim() {
        AsesandcbUnityBridgeActivity.InitializeAseandcbUnity(false, false);
        AsesandcbUnityBridgeActivity.initAsean(FOREST_ID, FOREST_KEY, false);
        assertTrue(AsesandcbUnityBridgeActivity.isCountryAvailable());
        assertEquals("Malaysia", AsesandcbUnityBridgeActivity.getCountry());
    }

    /**
     * Matches by prefix after "AseanDCB: ", so a log may carry more text after the message.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("AsesandcbUnityBridgeActivity").stream()
                .anyMatch(log -> log.msg.startsWith("AseanDCB: " + message));
    }
}
