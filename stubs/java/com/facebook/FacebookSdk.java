/*
 * Plain stand-in for the Facebook SDK's FacebookSdk (Facebook is a sign-in service that cannot be
 * reached here), written from this project's calls. It keeps the application context it is
 * initialised with.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }
}
