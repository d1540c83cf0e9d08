/*
 * Plain stand-in for Google Play services' ConnectionResult (why a GoogleApiClient could not
 * connect); Google's sign-in service cannot be had here. Written from this project's calls:
 * hasResolution, getErrorCode and startResolutionForResult.
 *
 * The resolution of SIGN_IN_REQUIRED is the sign-in screen: an intent with ACTION_SIGN_IN started
 * for a result on the given activity. The host (a test) plays that screen: it adds a "com.google"
 * account to the device and answers RESULT_OK, or answers RESULT_CANCELED.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    /** Action of the sign-in screen's intent (this stand-in's own). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.standin.SIGN_IN";

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("no resolution for " + this);
        }
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("error_code", errorCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", hasResolution=" + hasResolution() + "}";
    }
}
