/*
 * Signs a user in through a Google Play services GoogleApiClient with the Plus and Games APIs,
 * fetches an OAuth token for the account, and then drives achievement and leaderboard calls.
 * ConnectToChannel or SignIn stores the caller's callback in mCallbackConnect and starts a
 * connection, and the client answers through onConnected or onConnectionFailed. A failure with a
 * resolution opens an activity whose result comes back through onActivityResult, which retries via
 * connect. onConnected passes the callback on to GetAccessToken, which runs on a thread pool and
 * sets mIsConnected, mChannelID and mEmail together once a token arrives. The game methods check
 * that flag rather than the client's own state, and GetInstance hands out one shared instance.
 */
package com.garnonex.sdk.session;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.NFreeThreadPool;

import java.io.IOException;

public class NFreeGooglePlus extends NFreeSocial implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * RC_GOOGLE_PLUS and RC_SIGN_IN are the request codes onActivityResult reacts to; results for
     * RC_ACHIEVEMENT and RC_LEADERBOARD, used by the UI methods below, pass through it untouched.
     */
    public static final int RC_ACHIEVEMENT = 20165002;
    public static final int RC_GOOGLE_PLUS = 20161124;
    public static final int RC_LEADERBOARD = 20165001;
    public static final int RC_SIGN_IN = 9001;

    private GoogleApiClient mGoogleAPIClient;
    private Bundle mConnectionHint;
    /**
     * Set to null while a token request runs, after it fails and after DisconnectFromChannel, and
     * to "" by a successful ClearToken, so readers must allow both values.
     */
    private String mAccessToken = ""; /* 구글 서버로부터 토큰으로 발급된 액세스 토큰 */
    private String mChannelID = ""; /* 구글 자체에서 제공하는 유저 고유값 */
    private String mEmail = "";
    /**
     * Set true only by GetAccessToken once a token is obtained, so the client can be connected
     * while this is false, e.g. while the token is still being fetched.
     */
    private boolean mIsConnected = false;
    /**
     * The one pending connect callback shared by the connect paths; each path that answers it
     * through this field then sets it to null, so a later event finds null instead of answering it
     * again.
     */
    private DelegateConnect mCallbackConnect = null;
    private boolean mIsAutoConnect = false;

    public NFreeGooglePlus()
    {
    }

    public GoogleApiClient GetGooglePlusClient()
    {
        return mGoogleAPIClient;
    }

    public Bundle GetConnectionHint()
    {
        return mConnectionHint;
    }


    @Override
    public boolean IsConnected()
    {
        return mIsConnected;
    }

    @Override
    public String GetChannelID()
    {
        // Gives "" whenever the token flag is false, even when mChannelID still holds an ID, as it
        // does after DoDisconnect or SignOut, which clear only the flag.
        return mIsConnected == false ? "" : mChannelID;
    }

    public void Reconnect()
    {
        if (mGoogleAPIClient != null)
        {
            mGoogleAPIClient.reconnect();
        }
    }

    @Override
    public String GetEmail()
    {
        return mEmail;
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Reconnects the same client and leaves mCallbackConnect pending, so the next onConnected
        // or onConnectionFailed answers the caller that started the attempt.
        if (mGoogleAPIClient != null)
        {
            mGoogleAPIClient.connect();
        }
    }

    /**
     * On this path the person ID becomes the channel ID only once a token is obtained, and the
     * pending callback is handed to GetAccessToken and cleared here. If there is no person,
     * GOOGLEPLUS_ERROR is reported instead.
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        NFreeLog.d("NFreeSDK", "GooglePlus connected");
        mConnectionHint = connectionHint;

        Person kPerson = Plus.PeopleApi.getCurrentPerson(mGoogleAPIClient);
        if(null != kPerson)
        {
            String szID = kPerson.getId();
            GetAccessToken(NFreeSession.GetActivity(), szID, mCallbackConnect);
            mCallbackConnect = null;
        }
        else if(null != mCallbackConnect)
        {
            mCallbackConnect.onCallbackConnect(NFreeResult.GOOGLEPLUS_ERROR);
            mCallbackConnect = null;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // With a resolution the callback stays pending: the resolution activity runs under
        // RC_GOOGLE_PLUS and its outcome reaches the caller through onActivityResult.
        if(connectionResult.hasResolution())
        {
            NFreeLog.d("NFreeSDK","GooglePlus result : " + connectionResult);
            try
            {
                connectionResult.startResolutionForResult(NFreeSession.GetActivity(), RC_GOOGLE_PLUS);
                NFreeLog.d("NFreeSDK", "startResolutionForResult : " + connectionResult);
            }
            catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
                NFreeLog.e("NFreeSDK", "NFreeGooglePlus.onConnectionFailed => " + e.getMessage());
                // If the resolution cannot be launched, the client simply connects again, which
                // can lead back into this method.
                mGoogleAPIClient.connect();
            }
        }
        else
        {
            // No resolution is possible, so the attempt ends here with GOOGLEPLUS_CONNECTION.
            NFreeLog.e("NFreeSDK", "NFreeGooglePlus.onConnectionFailed => " + connectionResult.getErrorCode());
            if (mCallbackConnect != null)
            {
                mCallbackConnect.onCallbackConnect(NFreeResult.GOOGLEPLUS_CONNECTION);
            }
            mCallbackConnect = null;
        }
    }

    /**
     * Resets the signed-in state and replaces any pending callback, which is then never answered,
     * before dropping the old client and building a fresh one. The popup view comes from
     * NFreeSession.GetActivity(), so an activity must be current when this is called.
     */
    @Override
    public void ConnectToChannel(boolean bAutoConnect, DelegateConnect callback)
    {
        NFreeLog.d("NFreeSDK", "NFreeGooglePlus.ConnectToChannel" + " AutoConnect => " + bAutoConnect);
        mIsConnected = false;
        mChannelID = "";
        mEmail = "";
        mIsAutoConnect = bAutoConnect;
        mCallbackConnect = callback;

        if (null != mGoogleAPIClient)
        {
            mGoogleAPIClient.disconnect();
            mGoogleAPIClient = null;
        }

        mGoogleAPIClient = new GoogleApiClient.Builder(NFreeSession.GetApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .setViewForPopups(NFreeSession.GetActivity().findViewById(android.R.id.content))
                .build();
        mGoogleAPIClient.connect();
    }

    /**
     * Used after a resolution activity returns. An already connected client gets SUCCESS reported
     * straight away without a token fetch, so the flag and channel ID stay as they were; otherwise
     * connecting leads to onConnected and the token path.
     */
    void connect()
    {
        if (mGoogleAPIClient.isConnected())
        {
            if (mCallbackConnect != null)
            {
                mCallbackConnect.onCallbackConnect(NFreeResult.SUCCESS);
            }
            mCallbackConnect = null;
        }
        else
        {
            mGoogleAPIClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        NFreeLog.v("NFreeSDK", "NFreeGooglePlus.OnActivityResult. requestCode : " + requestCode + ", resultCode : " + resultCode);
        // Only the two sign-in request codes are handled: RESULT_OK and RESULT_RECONNECT_REQUIRED
        // both retry through connect, cancel gives USER_CANCELED, and every other result code
        // gives GOOGLEPLUS_DOMAIN.
        if (requestCode == RC_GOOGLE_PLUS || requestCode == RC_SIGN_IN)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                connect();
            }
            else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                connect();
            }
            else if(resultCode == Activity.RESULT_CANCELED)
            {
                NFreeLog.d("NFreeSDK", "Try googlePlus login, but user canceled.");
                if(null != mCallbackConnect)
                {
                    mCallbackConnect.onCallbackConnect(NFreeResult.USER_CANCELED);
                }
                mCallbackConnect = null;
            }
            else
            {
                // The text describing the Games result codes goes to the log only; the result code
                // is not inspected further.
                StringBuffer kBuffer = new StringBuffer();
                kBuffer.append("see https://developer.android.com/reference/com/google/android/gms/games/GamesActivityResultCodes.html");
                kBuffer.append("\n\nRESULT_APP_MISCONFIGURED(10004 (0x00002714))\n");
                kBuffer.append("Result code sent back to the calling Activity when the game is not properly configured to access the Games service. Developers should check the logs for more details.");
                kBuffer.append("\nRESULT_LICENSE_FAILED(10003 (0x00002713))\n");
                kBuffer.append("Result code sent back to the calling Activity when the game is not licensed to the user.");
                kBuffer.append("\nRESULT_NETWORK_FAILURE(10006 (0x00002716))\n");
                kBuffer.append("Result code sent back to the calling Activity when the server request resulted in a network error.");
                kBuffer.append("\nRESULT_RECONNECT_REQUIRED(10001 (0x00002711))\n");
                kBuffer.append("Result code sent back to the calling Activity when a reconnect is required.");
                kBuffer.append("\n\nThe GoogleApiClient is in an inconsistent state and must reconnect to the service to resolve the issue. Further calls to the service using the current connection are unlikely to succeed.");
                kBuffer.append("\nRESULT_SIGN_IN_FAILED(10002 (0x00002712))\n");
                kBuffer.append("Result code sent back to the calling Activity when the server request resulted in a network error.");
                NFreeLog.e("NFreeSDK", kBuffer.toString());

                if(null != mCallbackConnect)
                {
                    mCallbackConnect.onCallbackConnect(NFreeResult.GOOGLEPLUS_DOMAIN);
                }
                mCallbackConnect = null;
            }
        }
    }

    /**
     * GoogleAuthUtil.clearToken blocks on I/O, so it runs on the pool with the token given here.
     * Failures are only logged, and mAccessToken is then left unchanged.
     */
    private void ClearToken(final Activity activity, final String szToken)
    {
        NFreeThreadPool.GetInstance().GetThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    GoogleAuthUtil.clearToken(activity, szToken);
                    mAccessToken = "";
                }
                catch (UserRecoverableNotifiedException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (GoogleAuthException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void DisconnectFromChannel(DelegateDisconnect callback)
    {
        // clearDefaultAccount needs a connected client, so it runs before disconnect.
        if (mGoogleAPIClient != null && mGoogleAPIClient.isConnected())
        {
            Plus.AccountApi.clearDefaultAccount(mGoogleAPIClient);
            mGoogleAPIClient.disconnect();
            // Captured before mAccessToken is nulled, because ClearToken runs later on the pool
            // and must still receive the old token.
            final String szToken = mAccessToken;

            mIsConnected = false;
            mChannelID = "";
            mEmail = "";
            mAccessToken = null;

            if (null != callback)
            {
                // The caller hears SUCCESS before the token is cleared in the background; with no
                // connected client it also hears SUCCESS, so this method never reports failure.
                callback.onCallbackDisconnect(NFreeResult.SUCCESS);
            }
            final Activity activity = NFreeSession.GetActivity();

            ClearToken(activity, szToken);
        }
        else
        {
            NFreeLog.d("NFreeSDK", "GooglePlus not connected");

            if (null != callback)
            {
                callback.onCallbackDisconnect(NFreeResult.SUCCESS);
            }
        }
    }

    /**
     * Unlike DisconnectFromChannel, it also signs out of Games and takes no callback. It leaves
     * mChannelID, mEmail and mAccessToken as they are until ClearToken empties the token, and with
     * no current activity the token is not cleared at all.
     */
    @Override
    public void DoDisconnect()
    {
        mIsConnected = false;

        if (null != mGoogleAPIClient && mGoogleAPIClient.isConnected())
        {
            Plus.AccountApi.clearDefaultAccount(mGoogleAPIClient);

            if (null != mGoogleAPIClient)
            {
                Games.signOut(mGoogleAPIClient);
            }
            mGoogleAPIClient.disconnect();

            Activity activity = NFreeSession.GetActivity();
            if (null != activity)
            {
                ClearToken(activity, mAccessToken);
            }
        }
    }

    // Looks up the account name and OAuth token off the UI thread, then reports the result.
    private void GetAccessToken(final Activity activity, final String szUserID, final DelegateConnect callback)
    {
        NFreeThreadPool.GetInstance().GetThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                String szAccountName = "";
                try
                {
                    // A request that throws leaves no token, so no earlier one counts for it.
                    mAccessToken = null;
                    // A null account name ends the attempt with PERMISSION; the return skips the
                    // token check, so mAccessToken stays null and the flag stays false.
                    szAccountName = Plus.AccountApi.getAccountName(mGoogleAPIClient);
                    if (null == szAccountName)
                    {
                        if(null != callback)
                        {
                            NFreeLog.d("NFreeSDK", "NFreeGooglePlus : callback => " + NFreeResult.PERMISSION);
                            callback.onCallbackConnect(NFreeResult.PERMISSION);
                        }
                        return;
                    }
                    NFreeLog.d("NFreeSDK", "GoogleAccountName is => " + szAccountName);

                    String szScope = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me";
                    // Blocks until the token arrives, which is why the whole lookup runs on the
                    // pool.
                    mAccessToken = GoogleAuthUtil.getTokenWithNotification(activity, szAccountName, szScope, null);
                    NFreeLog.d("NFreeSDK", "NFreeGooglePlus : ChannelToken requested");
                }
                catch (UserRecoverableNotifiedException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (GoogleAuthException e)
                {
                    e.printStackTrace();
                }

                // A null token is a failure, also when the request threw.
                if(null == mAccessToken)
                {
                    if(null != callback)
                    {
                        NFreeLog.d("NFreeSDK", "NFreeGooglePlus : callback => " + NFreeResult.GOOGLEPLUS_ACCESSTOKEN);
                        callback.onCallbackConnect(NFreeResult.GOOGLEPLUS_ACCESSTOKEN);
                    }
                }
                else
                {
                    // These three fields change only on this success path; the callbacks in this
                    // method run on the pool thread, not on the thread that called onConnected.
                    mIsConnected = true;
                    mChannelID = szUserID;
                    mEmail = szAccountName;

                    if(null != callback)
                    {
                        NFreeLog.d("NFreeSDK", "NFreeGooglePlus : callback => " + NFreeResult.SUCCESS);
                        callback.onCallbackConnect(NFreeResult.SUCCESS);
                    }
                }
            }
        });
    }

    /**
     * Reuses an existing client instead of rebuilding it and does not reset the signed-in fields.
     * An already connected client answers SUCCESS at once without storing the callback; otherwise
     * the callback becomes the pending one and the client connects, ending in onConnected.
     */
    public void SignIn(DelegateConnect callback)
    {
        NFreeLog.d("NFreeSDK", "SignIn 1");
        if (null != mGoogleAPIClient && mGoogleAPIClient.isConnected())
        {
            if (null != callback)
            {
                callback.onCallbackConnect(NFreeResult.SUCCESS);
            }
            return;
        }

        NFreeLog.d("NFreeSDK", "SignIn 2");
        mCallbackConnect = callback;

        if (null == mGoogleAPIClient)
        {
            // Built without a popup view, unlike ConnectToChannel, so no current activity is
            // needed at this point.
            mGoogleAPIClient = new GoogleApiClient.Builder(NFreeSession.GetApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
        }

        NFreeLog.d("NFreeSDK", "SignIn 3");
        if (mGoogleAPIClient.isConnected())
        {
            if (null != callback)
            {
                callback.onCallbackConnect(NFreeResult.SUCCESS);
            }
        }
        else
        {
            NFreeLog.d("NFreeSDK", "SignIn 4");
            mGoogleAPIClient.connect();
        }
    }

    /**
     * Clears only the flag; the ID, email and token stay set, and a null client makes both steps
     * no-ops.
     */
    public void SignOut()
    {
        mIsConnected = false;

        if (null != mGoogleAPIClient)
        {
            Games.signOut(mGoogleAPIClient);
        }

        if (null != mGoogleAPIClient)
        {
            mGoogleAPIClient.disconnect();
        }
    }

    /**
     * Returns false while the token flag is false; otherwise it needs a current activity, and the
     * result comes back under RC_ACHIEVEMENT, which onActivityResult does not handle.
     */
    public boolean ShowAchievementUI()
    {
        if (!IsConnected())
        {
            return false;
        }

        Activity activity = NFreeSession.GetActivity();
        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleAPIClient), RC_ACHIEVEMENT);
        return true;
    }

    public boolean ShowLeaderBoardUI(String szLeaderBoardID)
    {
        if (!IsConnected())
        {
            return false;
        }

        Activity activity = NFreeSession.GetActivity();
        activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleAPIClient, szLeaderBoardID), RC_LEADERBOARD);
        return true;
    }

    /**
     * The returned PendingResult is dropped, so true means the submission was sent, not that it
     * succeeded.
     */
    public boolean ReportScore(String szLeaderBoardID, int iScore)
    {
        if (!IsConnected())
        {
            return false;
        }

        NFreeLog.i("NFreeSDK", "ReportScore ID[" + szLeaderBoardID + "] Score[" + iScore + "]");
        Games.Leaderboards.submitScoreImmediate(mGoogleAPIClient, szLeaderBoardID, iScore);

        return true;
    }

    /**
     * iPercentage is only logged; the achievement is unlocked outright.
     */
    public boolean ReportAchievement(String szAchievementID, int iPercentage)
    {
        if (!IsConnected())
        {
            return false;
        }

        NFreeLog.i("NFreeSDK", "ReportAchievement ID[" + szAchievementID + "] Percentage[" + iPercentage + "]");

        Games.Achievements.unlock(mGoogleAPIClient, szAchievementID);
        return true;
    }

    /**
     * iPercentage is passed on as the achievement's step count.
     */
    public boolean SetAchievement(String szAchievementID, int iPercentage)
    {
        if (!IsConnected())
        {
            return false;
        }

        NFreeLog.i("NFreeSDK", "ReportAchievement ID[" + szAchievementID + "] Percentage[" + iPercentage + "]");
        Games.Achievements.setSteps(mGoogleAPIClient, szAchievementID, iPercentage);
        return true;
    }

    /**
     * The holder class is initialised, and the instance created, on the first call; the public
     * constructor can still make separate instances.
     */
    public static NFreeGooglePlus GetInstance()
    {
        return NFreeGooglePlusHolder.Instance;
    }

    private static class NFreeGooglePlusHolder
    {
        static final NFreeGooglePlus Instance = new NFreeGooglePlus();
    }

    public interface DelegateDisconnectGooglePlus
    {
        void onCallbackDisconnected(NFreeResult result);
    }
}
