/*
 * Plain stand-in for the Facebook SDK's FacebookSdk (Facebook is a sign-in service that cannot be
 * reached here), written from this project's calls. Initialising needs nothing here.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
    }
}
