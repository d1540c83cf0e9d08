/*
 * Lists the four option kinds, each with an int code and a name string. FromInteger scans the
 * constants for a matching code and falls back to Cancel, so an unknown number such as 7 cannot be
 * told apart from 0.
 */
package com.garnonex.sdk.session;

public enum NFreeChannelOptionType
{
    Cancel(0, "Cancel"),
    UpdateChannelConnection(1, "UpdateChannelConnection"),
    LoadChannelConnection(2, "LoadChannelConnection"),
    NewChannelConnection(3, "NewChannelConnection");

    private int value;
    private String optionName;

    NFreeChannelOptionType(int value, String name)
    {
        this.value = value;
        this.optionName = name;
    }

    public static NFreeChannelOptionType FromInteger(int nType)
    {
        for (NFreeChannelOptionType kType : NFreeChannelOptionType.values())
        {
            if (kType.getValue() == nType)
            {
                return kType;
            }
        }

        return NFreeChannelOptionType.Cancel;
    }

    public int getValue()
    {
        return value;
    }

    public String getName()
    {
        return optionName;
    }
}
