package com.unity3d.player;

/**
 * Stand-in for the Unity engine's player: a message to a game object is printed, one line each,
 * as "UnitySendMessage <object> <method> <message>".
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }
}
