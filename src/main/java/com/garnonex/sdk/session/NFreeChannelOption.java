/*
 * Holds one channel choice as a mutable record: a channel, an option type saying what to do with
 * it, a channel ID and a player ID. The no-argument constructor fills in MaxChannel, Cancel and
 * two empty strings, while the four-argument constructor goes through Set, which stores its
 * arguments as given, nulls included.
 */
package com.garnonex.sdk.session;

public class NFreeChannelOption
{
    private NFreeChannel channel;
    private NFreeChannelOptionType type;
    private String channelID;
    private String playerID;

    public NFreeChannelOption()
    {
        channel = NFreeChannel.MaxChannel;
        type = NFreeChannelOptionType.Cancel;
        channelID = "";
        playerID = "";
    }

    public NFreeChannelOption(NFreeChannel channel, NFreeChannelOptionType type, String channelID, String playerID)
    {
        Set(channel, type, channelID, playerID);
    }

    public void Set(NFreeChannel channel, NFreeChannelOptionType type, String channelID, String playerID)
    {
        this.channel = channel;
        this.type = type;
        this.channelID = channelID;
        this.playerID = playerID;
    }

    public NFreeChannel GetChannel()
    {
        return channel;
    }

    public NFreeChannelOptionType GetType()
    {
        return type;
    }

    public String GetChannelID()
    {
        return channelID;
    }

    public String GetPlayerID()
    {
        return playerID;
    }
}
