/*
 * Plain stand-in for Google Play services' GoogleAuthException (a failed OAuth token request);
 * Google's sign-in service cannot be had here. Written from this project's calls: caught around
 * GoogleAuthUtil.getTokenWithNotification and clearToken.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
