/*
 * Plain stand-in for Google Play services' Plus (Google+ sign-in, which cannot be had here).
 * Written from this project's calls: API, SCOPE_PLUS_LOGIN, PeopleApi.getCurrentPerson,
 * AccountApi.getAccountName and AccountApi.clearDefaultAccount.
 *
 * The person is the client's signed-in account: its id is 21 digits computed from the SHA-256 of
 * the account name, so the same account always gives the same id.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.math.BigInteger;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();

    private Plus() {
    }

    public static final class PeopleApi {
        private PeopleApi() {
        }

        /** The signed-in account's person; null when the client is not connected or has no account. */
        public static Person getCurrentPerson(GoogleApiClient client) {
            String accountName = client.signedInAccountName();
            return accountName == null ? null : new Person(personId(accountName));
        }
    }

    public static final class AccountApi {
        private AccountApi() {
        }

        /** The signed-in account's name; null when not connected or after clearDefaultAccount. */
        public static String getAccountName(GoogleApiClient client) {
            return client.signedInAccountName();
        }

        public static void clearDefaultAccount(GoogleApiClient client) {
            client.forgetAccount();
        }
    }

    private static String personId(String accountName) {
        BigInteger number = new BigInteger(1, GoogleApiClient.sha256(accountName)).mod(BigInteger.TEN.pow(20));
        return "1" + String.format("%020d", number);
    }
}
