/*
 * Plain stand-in for Google Play services' UserRecoverableNotifiedException (a token request that
 * needs the user, who has been sent a notification); Google's sign-in service cannot be had here.
 * Written from this project's calls: caught around GoogleAuthUtil's calls. This stand-in never
 * needs the user, so it does not throw it.
 */
package com.google.android.gms.auth;

public class UserRecoverableNotifiedException extends GoogleAuthException {
    public UserRecoverableNotifiedException(String message) {
        super(message);
    }
}
