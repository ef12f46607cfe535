package com.velledex.aseandcbunity;

import static com.velledex.aseandcb.PaymentHost.await;
import static com.velledex.aseandcb.PaymentHost.choose;
import static com.velledex.aseandcb.PaymentHost.press;

import com.unity3d.player.UnityPlayer;
import com.velledex.aseandcb.PaymentHost;

import gateway.BillingGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part: starts the bridge activity as a Unity game's launch activity, calls the
 * bridge's static API as the game's C# would and clicks through the payment dialogs. The stand-in
 * UnityPlayer prints every message the game receives, ending with the charging result.
 * Run: mvn -B -q test -Dtest=UnityBridgeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeExample {

    @Test
    public void payFromUnity() {
        BillingGateway gateway = BillingGateway.get();
        gateway.addGame("forest-1", "key-1", "Space Farm");
        System.setProperty("aseandcb.server", gateway.url());

        AsesandcbUnityBridgeActivity game = Robolectric.buildActivity(AsesandcbUnityBridgeActivity.class).setup().get();
        // 502121234567890 is an IMSI that begins with MCC 502 (Malaysia) and MNC 12.
        PaymentHost.giveSim(game, "my", "502121234567890");

        AsesandcbUnityBridgeActivity.InitializeAseandcbUnity(false, true);
        AsesandcbUnityBridgeActivity.initAsean("forest-1", "key-1", false);
        System.out.println("game  : isCountryAvailable() = " + AsesandcbUnityBridgeActivity.isCountryAvailable()
                + ", getCountry() = " + AsesandcbUnityBridgeActivity.getCountry());
        // Unlike Aseandcb.AseandcbPay, the bridge takes the description before the price.
        AsesandcbUnityBridgeActivity.AseandcbPay("Malaysia", "1000 gems for Space Farm", "1000", "1000 Gems");
        System.out.println("user  : chooses Operator Billing, then Maxis, and confirms");
        choose("Operator Billing");
        choose("Maxis");
        // 21 is the CONTINUE button of AdcbHelper's dialog layout.
        press(21);
        await(() -> UnityPlayer.MESSAGES.stream().anyMatch(m -> m[1].equals("AseandcbChargingResultCallback")));
    }
}
