/*
 * Plain stand-in for the Facebook SDK's AccessToken (Facebook is a sign-in service that cannot be
 * reached here), written from this project's calls. A token holds its expiry and the
 * graph data of the signed-in account, from which GraphRequest answers. Setting a different current
 * token tells every AccessTokenTracker.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken sCurrent;

    private final String mGraphData;
    private final long mExpiresAt;

    /** expiresAtMillis: epoch milliseconds; 0 or less means the token does not expire. */
    public AccessToken(JSONObject graphData, long expiresAtMillis) {
        mGraphData = graphData == null ? "{}" : graphData.toString();
        mExpiresAt = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = sCurrent;
        if (old == token) {
            return;
        }
        sCurrent = token;
        AccessTokenTracker.notifyChanged(old, token);
    }

    public boolean isExpired() {
        return mExpiresAt > 0 && System.currentTimeMillis() >= mExpiresAt;
    }

    /** A fresh copy of the account's graph data. */
    JSONObject graphData() {
        try {
            return new JSONObject(mGraphData);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
