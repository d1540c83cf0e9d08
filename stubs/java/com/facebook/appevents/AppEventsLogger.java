/*
 * Plain stand-in for the Facebook SDK's AppEventsLogger (Facebook is a sign-in service that cannot
 * be reached here), written from this project's calls. Events are written to the log under the
 * tag "AppEventsLogger" instead of being sent: activateApp one line with the app's package,
 * logPurchase one line with the amount and the currency.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String mPackageName;

    private AppEventsLogger(Context context) {
        mPackageName = context.getPackageName();
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "logPurchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode()
                + " " + mPackageName);
    }
}
