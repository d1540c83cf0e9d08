package com.garnonex.sdk.utils.iap;

/**
 * Outcome of one billing operation: the store's response code (0 and up) or one of IabHelper's
 * own negative codes, with a readable message.
 */
public class IabResult {
	private final int		mResponse;
	private final String	mMessage;

	IabResult(int nResponse, String szMessage) {
		mResponse	= nResponse;
		mMessage	= szMessage;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	/** Only response 0 (BILLING_RESPONSE_RESULT_OK) is a success. */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
