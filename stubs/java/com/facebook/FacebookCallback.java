/*
 * Plain stand-in for the Facebook SDK's FacebookCallback (Facebook is a sign-in service that
 * cannot be reached here), written from this project's calls.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
