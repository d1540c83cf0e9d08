/*
 * Lists store types with the integer codes sent as StoreType to the server; FromInteger maps a
 * code back, falling back to AppgleGameCenter when none match.
 */
package com.garnonex.sdk.billing;

public enum NFreeIAPStoreType
{
	AppgleGameCenter(0),
	GooglePlay(1),
	CafeBazaar(2),
	Max(3);
	    
	private int mValue;
    private NFreeIAPStoreType(int value)
    {
        mValue = value;
    }

    public int get()
    {
    	return mValue;
    }
    
    public static NFreeIAPStoreType FromInteger(int iValue)
    {
        for (NFreeIAPStoreType e : values())
        {
        	if (e.get() == iValue)
        		return e;
        }

        return AppgleGameCenter;
    }
}
