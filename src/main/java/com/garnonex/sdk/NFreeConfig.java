/*
 * Holds the SDK's runtime settings in one lazily created instance and derives the API server base
 * URL from the chosen zone. LoadConfig finds the nfreeconfiguration XML resource through the
 * Activity. LoadXML copies the text of each recognized tag into the instance fields, and
 * LoadConfig then builds the static server URL. The static getters read that same instance, while
 * SetZone and SetCustomURL replace the zone and URL afterwards and log the result through print. A
 * later LoadConfig rereads the XML and rebuilds the URL, replacing what an earlier SetZone or
 * SetCustomURL set.
 */
package com.garnonex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.garnonex.sdk.utils.NFreeLog;

import org.xmlpull.v1.XmlPullParser;

public class NFreeConfig {

    /**
     * Keeps the Activity passed to LoadConfig; it is null until LoadConfig runs.
     */
    private Context mContext;
/*

    <nfree>
        <zone>real, test, dev</zone>
        <gameCode>GameCode</gameCode>
        <gameTitle>GameTitle</gameTitle>
        <market>google</market>
        <useLog>true, false</useLog>
        <httpTimeOutSec>15</httpTimeOutSec>
        <maxGameLogDataCount>50</maxGameLogDataCount>
        <sendGameLogDataIntervalMin>1</sendGameLogDataIntervalMin>
    </nfree>*/

    private static final String SDK_VERSION = "0.1";
    /**
     * Static, unlike the other settings; it keeps its initial value until LoadConfig finds the XML
     * file or SetZone or SetCustomURL runs.
     */
    private static String mSvrURL = "";

    /**
     * These defaults stay in place for any tag that is missing from the XML, or for every setting
     * when the file isn't found.
     */
    private String mZone = "test";
    private String mGameCode;
    private String mGameTitle;
    private String mMarket = "google";
    private boolean mUseLog = false;
    private int mHttpTimeOutSec = 15;
    private int mMaxGameLogCount = 50;
    private int mSendLogIntervalMin = 1;

    /**
     * The JVM creates Instance on the first GetInstance call, and class initialization makes that
     * creation happen once, even across threads.
     */
    private static class NFreeConfigHolder
    {
        static final NFreeConfig Instance = new NFreeConfig();
    }

    public static NFreeConfig GetInstance() {
        return NFreeConfigHolder.Instance;
    }

    public void LoadConfig(Activity kActivity){
        mContext = kActivity;

        // getIdentifier returns 0 when the app package has no xml resource with this name.
        int nResourceID = mContext.getResources().getIdentifier("nfreeconfiguration", "xml", mContext.getPackageName());

        // When the file is missing, the method only logs, and every setting and the server URL
        // keep their defaults.
        if (nResourceID == 0) {
            NFreeLog.e(NFreeMetaData.TAG, "res/xml/nfreeconfiguration.xml file is not found.");
        }else {

            XmlResourceParser kXMLParser = mContext.getResources().getXml(nResourceID);

            LoadXML(kXMLParser);
            // LoadXML catches its own exceptions, so the parser is still closed here after a parse
            // failure.
            kXMLParser.close();

            // Removing the dots turns "0.1" into "01", so the base URL ends in "v01/".
            String szVersion = SDK_VERSION.replaceAll("[.]", "");

            // compareTo is an exact, case-sensitive match: "dev" and "test" pick their hosts,
            // while "Dev", "real", "custom" or any other zone falls through to the HTTPS live
            // host.
            if(NFreeConfig.GetInstance().mZone.compareTo("dev") == 0)
            {
                mSvrURL = "http://dev.gameapi.example:18001/nfree/v" + szVersion + "/";
            }
            else if(NFreeConfig.GetInstance().mZone.compareTo("test") == 0)
            {
                mSvrURL = "http://test.gameapi.example:18001/nfree/v" + szVersion + "/";
            }
            else    // real id default
            {
                mSvrURL = "https://live.gameapi.example:18001/nfree/v" + szVersion + "/";
            }
        }
    }

    @Override
    public String toString() {
        return "Configuration{" +
                "Zone="+ mZone +
                ", GameCode=" + mGameCode +
                ", GameTitle=" + mGameTitle +
                ", Market=" + mMarket +
                ", UseLog=" + mUseLog +
                ", HttpTimeOutSec=" + mHttpTimeOutSec +
                ", MaxGameLogCount=" + mMaxGameLogCount +
                ", SendLogIntervalMin=" + mSendLogIntervalMin + "}";
    }

    public static String GetSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Returns the base URL, which ends in a slash, as last set by LoadConfig, SetZone or
     * SetCustomURL.
     */
    public static String GetAPIServer()
    {
        return mSvrURL;
    }

    //==================================================
    // Static Interface
    //==================================================
    public static String GetZone(){
        return NFreeConfig.GetInstance().mZone;
    }

    public static String GetGameCode(){
        return NFreeConfig.GetInstance().mGameCode;
    }

    public static String GetGameTitle(){
        return NFreeConfig.GetInstance().mGameTitle;
    }

    public static String GetMarket(){
        return NFreeConfig.GetInstance().mMarket;
    }

    public static boolean UseLog(){
        return NFreeConfig.GetInstance().mUseLog;
    }

    public static int GetHttpTimeOutSec(){
        return NFreeConfig.GetInstance().mHttpTimeOutSec;
    }

    public static int GetMaxGameLogCount(){
        return NFreeConfig.GetInstance().mMaxGameLogCount;
    }

    public static int GetSendLogIntervalMin(){
        return NFreeConfig.GetInstance().mSendLogIntervalMin;
    }


    //==================================================
    // Public Interface
    //==================================================
    public static void SetZone(String szZone)
    {
        // Uses the same zone-to-host mapping as LoadConfig, applied at call time and followed by a
        // log of the whole configuration.
        NFreeConfig.GetInstance().mZone = szZone;

        String szVersion = SDK_VERSION.replaceAll("[.]", "");

        if(NFreeConfig.GetInstance().mZone.compareTo("dev") == 0)
        {
            mSvrURL = "http://dev.gameapi.example:18001/nfree/v" + szVersion + "/";
        }
        else if(NFreeConfig.GetInstance().mZone.compareTo("test") == 0)
        {
            mSvrURL = "http://test.gameapi.example:18001/nfree/v" + szVersion + "/";
        }
        else    // real id default
        {
            mSvrURL = "https://live.gameapi.example:18001/nfree/v" + szVersion + "/";
        }

        NFreeConfig.GetInstance().print();
    }

    /**
     * Marks the zone as "custom" and stores the URL in NFreeMetaData.URL_CUSTOM, then builds the
     * base URL from that field.
     */
    public static void SetCustomURL(String szURL)
    {
        NFreeConfig.GetInstance().mZone = "custom";
        NFreeMetaData.URL_CUSTOM = szURL;

        String szVersion = SDK_VERSION.replaceAll("[.]", "");

        // Only "v01/" is appended, so szURL needs a trailing slash: a base ending in "/nfree/"
        // gives "/nfree/v01/", while one without the slash runs the two segments together.
        mSvrURL = NFreeMetaData.URL_CUSTOM + "v" + szVersion + "/";

        NFreeConfig.GetInstance().print();
    }


    //==================================================
    // print
    //==================================================
    public void print(){

        NFreeLog.i(NFreeMetaData.TAG, "NFreeSDK Config Version : " + NFreeConfig.GetSDKVersion());

        StringBuffer kBuilder = new StringBuffer();

        kBuilder.append("///////////////////////////////////////////////////" + "\n");
        kBuilder.append("Zone : " + mZone + "\n");
        kBuilder.append("GameCode : " + mGameCode + "\n");
        kBuilder.append("GameTitle : " + mGameTitle + "\n");
        kBuilder.append("Market : " + mMarket + "\n");
        kBuilder.append("UseLog : " + mUseLog + "\n");
        kBuilder.append("HttpTimeOutSec : " + mHttpTimeOutSec + "\n");
        kBuilder.append("MaxGameLogCount : " + mMaxGameLogCount + "\n");
        kBuilder.append("SendLogIntervalMin : " + mSendLogIntervalMin + "\n");
        kBuilder.append("ServerURL : " + mSvrURL + "\n");
        kBuilder.append("///////////////////////////////////////////////////" + "\n");

        NFreeLog.i(NFreeMetaData.TAG, kBuilder.toString());
    }

    /**
     * Walks the parser events until END_DOCUMENT. It remembers the name of the latest start tag
     * and, on each TEXT event, stores the text in the field for that name, ignoring case. Text
     * under an unrecognized tag is skipped.
     */
    void LoadXML(XmlPullParser kXMLParser){

        try {
            int nEventType = kXMLParser.getEventType();
            String szParentTag = null;

            while (nEventType != XmlPullParser.END_DOCUMENT){

                switch (nEventType)
                {
                    case XmlPullParser.START_TAG:
                        // END_TAG doesn't clear this, so szParentTag keeps the name of the most
                        // recent start tag.
                        szParentTag = kXMLParser.getName();
                        break;

                    case XmlPullParser.TEXT:

                        if (szParentTag.equalsIgnoreCase("zone")){
                            mZone = kXMLParser.getText();
                        }
                        else if (szParentTag.equalsIgnoreCase("gameCode")){
                            mGameCode = kXMLParser.getText();
                        }
                        else if (szParentTag.equalsIgnoreCase("gameTitle")){
                            mGameTitle = kXMLParser.getText();
                        }
                        else if (szParentTag.equalsIgnoreCase("market")){
                            mMarket = kXMLParser.getText();
                        }
                        else if (szParentTag.equalsIgnoreCase("useLog")){
                            // parseBoolean gives true only for "true" in any letter case; any
                            // other text, such as "yes" or "1", sets false.
                            mUseLog = Boolean.parseBoolean(kXMLParser.getText());
                        }
                        else if (szParentTag.equalsIgnoreCase("httpTimeOutSec")){

                            String szValue = kXMLParser.getText();

                            if(!TextUtils.isEmpty(szValue)){

                                // isDigitsOnly rejects signs and decimals, so "-5" or "1.5" leave
                                // the default. "0" passes here but fails the positive check below,
                                // while "30" sets a 30-second timeout.
                                if(TextUtils.isDigitsOnly(szValue)){

                                    // A digit string too large for an int, such as "99999999999",
                                    // throws NumberFormatException; the outer catch handles it,
                                    // and the remaining tags go unread.
                                    int iValue = Integer.parseInt(szValue);

                                    if(iValue > 0)
                                        mHttpTimeOutSec = iValue;
                                }
                            }

                        }
                        else if (szParentTag.equalsIgnoreCase("maxGameLogDataCount")){

                            // Applies the same digits-only, positive-only rule as the timeout.
                            String szValue = kXMLParser.getText();

                            if(!TextUtils.isEmpty(szValue)){

                                if(TextUtils.isDigitsOnly(szValue)){

                                    int iValue = Integer.parseInt(szValue);

                                    if(iValue > 0)
                                        mMaxGameLogCount = iValue;
                                }
                            }

                        }
                        else if (szParentTag.equalsIgnoreCase("sendGameLogDataIntervalMin")){

                            String szValue = kXMLParser.getText();
                            if(!TextUtils.isEmpty(szValue)){

                                if(TextUtils.isDigitsOnly(szValue)){

                                    int iValue = Integer.parseInt(szValue);

                                    if(iValue > 0)
                                        mSendLogIntervalMin = iValue;
                                }
                            }
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }

                nEventType = kXMLParser.next();
            }
        } catch (Exception e) {

            // error log
            NFreeLog.e(NFreeMetaData.TAG, "nfreeconfiguration.xml file parsing fail.");
            // Values read before the failure stay set, and fields for later tags keep their
            // defaults.
            e.printStackTrace();
        }
    }

}
