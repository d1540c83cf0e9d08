/*
 * Plain stand-in for the Facebook SDK's FacebookException (Facebook is a sign-in service that
 * cannot be reached here), written from this project's calls.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
