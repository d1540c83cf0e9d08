/*
 * Plain stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). It keeps the
 * current activity and writes each message sent to the game's C# side as one log line under the
 * tag "Unity": object, method and payload.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String szObject, String szMethod, String szPayload) {
        Log.i("Unity", szObject + "|" + szMethod + "|" + szPayload);
    }
}
