/*
 * Plain stand-in for Google Play services' GamesActivityResultCodes (result codes of the Play Games
 * screens); Play Games cannot be had here. Written from this project's calls: the one code it
 * compares against.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
