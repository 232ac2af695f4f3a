// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player.UnityPlayer); not the real engine.
// The game's scripts are not here, so each message the Java side sends them is printed as one line
// on standard output, where a run and a test read what the game receives.
package com.unity3d.player;

public class UnityPlayer {

    /**
     * Prints {@code UnitySendMessage <object> <method> <message>}; line breaks inside the message are
     * written as \n and \r so each message stays one line.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Unity itself passes the message to the script unescaped.
        String text = message == null ? null : message.replace("\r", "\\r").replace("\n", "\\n");
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + text);
    }
}
