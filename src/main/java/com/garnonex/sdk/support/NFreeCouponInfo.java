/*
 * Holds one coupon's key, reward item index, reward message and consumed flag. Only package code
 * can construct it. After that, the two SetInfoAfter methods are the only writers, and each
 * updates the reward fields together with the flag while the key stays fixed.
 */
package com.garnonex.sdk.support;

public class NFreeCouponInfo
{
	private long	mCouponKey;
	private int		mRewardItemIndex;
	private boolean	mIsConsumed;
	private String	mRewardItemMessage;

	NFreeCouponInfo(long nKey, int nItemIndex, boolean bIsConsumed, String szItemMessage)
	{
		mCouponKey = nKey;
		mRewardItemIndex = nItemIndex;
		mIsConsumed = bIsConsumed;
		mRewardItemMessage = szItemMessage;
	}

	public void SetInfoAfterConsume(int nItemIndex, String szItemMessage)
	{
		mRewardItemIndex = nItemIndex;
		mRewardItemMessage = szItemMessage;
		mIsConsumed = true;
	}

	/**
	 * This makes the same field updates as SetInfoAfterConsume but clears the flag, so verifying a
	 * coupon that was already consumed makes it read as unconsumed again.
	 */
	public void SetInfoAfterVerify(int nItemIndex, String szItemMessage)
	{
		mRewardItemIndex = nItemIndex;
		mRewardItemMessage = szItemMessage;
		mIsConsumed = false;
	}

	public long GetKey()
	{
		return mCouponKey;
	}

	public int GetRewardItemIndex()
	{
		return mRewardItemIndex;
	}

	public boolean IsConsumed()
	{
		return mIsConsumed;
	}

	public String GetRewardItemMsg()
	{
		return mRewardItemMessage;
	}

	/**
	 * The capital T means this does not override Object.toString, so string concatenation and
	 * logging of the object itself won't use this text.
	 */
	public String ToString()
	{
		return "[NFreeCouponInfo] Key(" + mCouponKey + "), Item(" + mRewardItemIndex + "), IsConsumed(" + mIsConsumed + "), Msg(" + mRewardItemMessage +")";
	}
};
