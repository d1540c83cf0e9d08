/*
 * Plain stand-in for the Facebook SDK's FacebookRequestError (Facebook is a sign-in service that
 * cannot be reached here), written from this project's calls: the error a GraphResponse carries.
 */
package com.facebook;

public final class FacebookRequestError {
    private final int mErrorCode;
    private final String mErrorType;
    private final String mErrorMessage;

    FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        mErrorCode = errorCode;
        mErrorType = errorType;
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError(" + mErrorCode + ", " + mErrorType + ": " + mErrorMessage + ")";
    }
}
