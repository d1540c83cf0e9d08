/*
 * Plain stand-in for Google Play services' GoogleAuthUtil (OAuth tokens for a Google account on
 * the device); Google's sign-in service cannot be had here. Written from this project's calls:
 * getTokenWithNotification and clearToken.
 *
 * A token is "ya29." followed by the hex SHA-256 of account name and scope. It is kept in the
 * device's AccountManager as the account's auth token for that scope (peekAuthToken reads it) and
 * clearToken invalidates it there. An account not on the device gives GoogleAuthException.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.math.BigInteger;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getTokenWithNotification(Context context, String accountName, String scope, Bundle extras)
            throws IOException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        Account account = null;
        for (Account candidate : accountManager.getAccountsByType(GoogleApiClient.ACCOUNT_TYPE)) {
            if (candidate.name.equals(accountName)) {
                account = candidate;
            }
        }
        if (account == null) {
            throw new GoogleAuthException("BadUsername: no Google account " + accountName + " on this device");
        }
        String token = accountManager.peekAuthToken(account, scope);
        if (token == null) {
            token = "ya29." + sha256Hex(accountName + "\n" + scope);
            accountManager.setAuthToken(account, scope, token);
        }
        return token;
    }

    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
        if (token == null || token.isEmpty()) {
            return;
        }
        AccountManager.get(context).invalidateAuthToken(GoogleApiClient.ACCOUNT_TYPE, token);
    }

    private static String sha256Hex(String text) {
        return String.format("%064x", new BigInteger(1, GoogleApiClient.sha256(text)));
    }
}
