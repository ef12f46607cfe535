/*
 * Stand-in for the Unity engine's player (an engine is not rebuilt). UnitySendMessage prints each
 * message and keeps it in MESSAGES, where whoever plays Unity's part reads it.
 */
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** Each message sent to Unity, in order, as {gameObject, method, message}. */
    public static final List<String[]> MESSAGES = new CopyOnWriteArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(\"" + message + "\")");
        MESSAGES.add(new String[] {gameObject, method, message});
    }
}
