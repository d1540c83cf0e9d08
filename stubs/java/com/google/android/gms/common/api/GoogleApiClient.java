/*
 * Plain stand-in for Google Play services' GoogleApiClient (the connection to Google's sign-in
 * services, which cannot be had here). Written from this project's calls: the Builder with its
 * callbacks, APIs, scopes and popup view; connect, disconnect, reconnect, isConnected.
 *
 * connect() answers later on the main looper, as the real one does: when the device holds a
 * "com.google" account (AccountManager) the client signs in with the first one and the
 * ConnectionCallbacks get onConnected(null); otherwise the OnConnectionFailedListeners get a
 * ConnectionResult SIGN_IN_REQUIRED, whose resolution is the sign-in screen.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public static final String ACCOUNT_TYPE = "com.google";

    /** SHA-256 of the text's UTF-8 bytes: the stand-ins derive their ids and tokens from it. */
    public static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** This stand-in serves every API it stands in for; the list is not kept. */
        public Builder addApi(Api api) {
            return this;
        }

        /** Scopes are granted with the account; the list is not kept. */
        public Builder addScope(Scope scope) {
            return this;
        }

        /** The view popups would be anchored to; this stand-in shows no popups. */
        public Builder setViewForPopups(View view) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean connected;
    private volatile boolean connecting;
    private volatile String accountName;
    /** Bumped by connect and disconnect, so an answer still queued for an older attempt is dropped. */
    private int attempt;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int thisAttempt = ++attempt;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(thisAttempt);
            }
        });
    }

    private void finishConnect(int thisAttempt) {
        Account[] accounts;
        synchronized (this) {
            if (thisAttempt != attempt) {
                return;
            }
            connecting = false;
            accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length > 0) {
                accountName = accounts[0].name;
                connected = true;
            }
        }
        if (accounts.length > 0) {
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        } else {
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
        }
    }

    public synchronized void disconnect() {
        attempt++;
        connecting = false;
        connected = false;
        accountName = null;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    // ---- stand-in plumbing for Plus and Games (not members the project calls) ----

    /** The account this client signed in with; null when not connected or once forgotten. */
    public String signedInAccountName() {
        return connected ? accountName : null;
    }

    /** Forgets the signed-in account (Plus.AccountApi.clearDefaultAccount, Games.signOut). */
    public void forgetAccount() {
        accountName = null;
    }
}
