/*
 * Enumerates the login channels the session code can work with. Each constant carries four
 * strings: a display value, a class name, a numeric code written as text, and a key name.
 * GetChannelNumber turns a constant into an int through a chain of identity checks. FromInteger
 * turns an int back by scanning the constants against that same chain, so the two stay inverse
 * only while the chain covers every constant.
 */
package com.garnonex.sdk.session;

public enum NFreeChannel
{
    WelbemexS("Welbemex", "com.welbemex.Session", "0", "emailIdKey"),
    Facebook("Facebook", "com.facebook.Settings", "1", "facebookKey"),
    Kakao("Kakao", "com.kakao.api.Kakao", "2", "kakaoTalkKey"),
    GooglePlus("GooglePlus", "com.google.android.gms.plus.Plus", "3", "googleKey"),
    AppleGameCenter("AppleGameCenter", "NONE", "4", "gameCenterKey"),
    Naver("Naver", "com.nhn.android.naverlogin.OAuthLogin", "5", "naverKey"),
    MaxChannel("MaxChannel", "com.welbemex.max", "6", "");

    private String value;
    private String packageName;
    /**
     * Held as text and never parsed in this enum. The int from GetChannelNumber is hard-coded
     * separately, so a new or renumbered constant must be changed in both places.
     */
    private String channelCode;
    private String idKey;

    NFreeChannel(String value, String packageName, String channelCode, String idKey)
    {
        this.value = value;
        this.packageName = packageName;
        this.channelCode = channelCode;
        this.idKey = idKey;
    }

    public String GetValue()
    {
        return value;
    }

    public String GetPackageName()
    {
        return packageName;
    }

    public String GetChannelCode()
    {
        return channelCode;
    }

    public String GetIdKey()
    {
        return idKey;
    }


    public int GetChannelNumber()
    {
        return NFreeChannel.GetChannelNumber(this);
    }

    /**
     * Maps each constant to a number that equals its channel code as text. For example, Kakao
     * gives 2 and its code is "2". A null or unmatched argument gives 0, the same as WelbemexS.
     */
    public static int GetChannelNumber(NFreeChannel kChannel)
    {
        int nResult = 0;
        if (kChannel == NFreeChannel.WelbemexS)
        {
            nResult = 0;
        }
        else if (kChannel == NFreeChannel.Facebook)
        {
            nResult = 1;
        }
        else if (kChannel == NFreeChannel.Kakao)
        {
            nResult = 2;
        }
        else if (kChannel == NFreeChannel.GooglePlus)
        {
            nResult = 3;
        }
        else if (kChannel == NFreeChannel.AppleGameCenter)
        {
            nResult = 4;
        }
        else if (kChannel == NFreeChannel.Naver)
        {
            nResult = 5;
        }
        else if (kChannel == NFreeChannel.MaxChannel)
        {
            nResult = 6;
        }

        return nResult;
    }

    /**
     * Any number outside 0..6 falls back to WelbemexS, so callers cannot tell an unknown number
     * from 0.
     */
    public static NFreeChannel FromInteger(int nChannelNum)
    {
        // Constants are scanned in declaration order and the first match returns; as the numbers
        // 0..6 are distinct, 5 yields Naver and 6 yields MaxChannel.
        for (NFreeChannel kChannel : NFreeChannel.values())
        {
            if (kChannel.GetChannelNumber() == nChannelNum)
            {
                return kChannel;
            }
        }

        return NFreeChannel.WelbemexS;
    }
}
