/*
 * Plain stand-in for the Facebook SDK's LoginResult (Facebook is a sign-in service that cannot be
 * reached here), written from this project's calls: the token a successful login gave.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
