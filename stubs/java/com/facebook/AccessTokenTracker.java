/*
 * Plain stand-in for the Facebook SDK's AccessTokenTracker (Facebook is a sign-in service that
 * cannot be reached here), written from this project's calls. A tracker follows the current
 * token from the moment it is made: each change of AccessToken.setCurrentAccessToken reaches
 * onCurrentAccessTokenChanged.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> sTrackers = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        synchronized (sTrackers) {
            sTrackers.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void notifyChanged(AccessToken oldToken, AccessToken newToken) {
        List<AccessTokenTracker> trackers;
        synchronized (sTrackers) {
            trackers = new ArrayList<AccessTokenTracker>(sTrackers);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
