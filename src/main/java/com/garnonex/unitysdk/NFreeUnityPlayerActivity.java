/*
 * Bridges a Unity game to the NFree SDK on Android. Static nfree_* methods, called from Unity
 * script, forward each request to the SDK's session, channel, push, UI, coupon, social, billing
 * and dialog classes. The SDK's asynchronous answers are flattened into a string with StringUtil
 * and sent back through UnityPlayer.UnitySendMessage to the GameObject named in _CALLBACK_OBJECT,
 * and most of them put the caller's handler first so Unity can match an answer to its request. The
 * activity overrides forward lifecycle and activity-result events to the session and billing
 * objects, and answer the account-permission request. nfree_session_createSession must run before
 * the other session calls, because it stores the callback target and turns on activity-result
 * routing; the static fields keep this state for the whole process.
 */
package com.garnonex.unitysdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.billing.NFreeIAP;
import com.garnonex.sdk.billing.NFreeIAPBase;
import com.garnonex.sdk.billing.NFreePurchaseItem;
import com.garnonex.sdk.billing.NFreeSkuItem;
import com.garnonex.sdk.push.NFreePush;
import com.garnonex.sdk.session.NFreeChannel;
import com.garnonex.sdk.session.NFreeChannelOption;
import com.garnonex.sdk.session.NFreeChannelOptionType;
import com.garnonex.sdk.session.NFreeFacebook;
import com.garnonex.sdk.session.NFreeGooglePlus;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.session.NFreeSocial;
import com.garnonex.sdk.support.NFreeCoupon;
import com.garnonex.sdk.support.NFreeCouponInfo;
import com.garnonex.sdk.support.NFreeDialog;
import com.garnonex.sdk.support.NFreeDialogResult;
import com.garnonex.sdk.support.NFreeUIView;
import com.garnonex.sdk.support.NFreeUtils;
import com.garnonex.sdk.support.NFreeViewManager;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.StringUtil;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class NFreeUnityPlayerActivity extends UnityPlayerActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
     * permission result is answered only when it carries this code.
     */
    private static final int REQUEST_CODE_GET_ACCOUNTS = 201702011;

    /**
     * Raised by nfree_session_createSession and never cleared in this class. Until it is set,
     * onActivityResult skips the billing and session handlers, so such results reach only the
     * superclass.
     */
    private static boolean mIsCreatedSession = false;
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage from this class. It holds
     * the empty string until nfree_session_createSession sets it, and each later call to that
     * method replaces it.
     */
    private static String _CALLBACK_OBJECT = "";
    /**
     * Permission checked and requested by nfree_permission_account; onRequestPermissionsResult
     * expects a single-entry result for it.
     */
    private static String requestPermission = Manifest.permission.GET_ACCOUNTS;
    /**
     * Toast text shown when the account permission is refused. nfree_permission_account fills it
     * with the caller's text, or with the getAccount string resource when that text is empty.
     */
    private static String m_szErrorToast = "";

    /**
     * The live activity, set in onCreate and cleared in onDestroy. The static
     * nfree_permission_account uses it as Context and Activity for its permission calls, so that
     * method can only run while an activity exists.
     */
    private static NFreeUnityPlayerActivity Instance = null;
    /**
     * Handler of the pending account-permission request. It is kept across the asynchronous system
     * dialog so onRequestPermissionsResult can echo it. A second request made before the first is
     * answered replaces it.
     */
    private static int m_PermissionHandler = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Instance is published and IsRunning raised before super.onCreate, so static bridge calls
        // made while the superclass sets up already find them set.
        Instance = this;
        NFreeSession.IsRunning = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The session is told first, while the activity is still intact, and only when it exists;
        // IsCreated covers the case where nfree_session_createSession never ran.
        if (NFreeSession.IsCreated()) {
            NFreeSession.GetInstance().OnDestroy();
        }

        super.onDestroy();

        // After the superclass teardown, the running flag is dropped, the billing singleton
        // released, and Instance cleared, so Instance no longer points at a destroyed activity.
        NFreeSession.IsRunning = false;
        NFreeIAP.Release();

        Instance = null;
    }

    @Override
    protected void onPause() {
        // The superclass pauses first; the session then gets OnPause only if one has been created.
        super.onPause();
        if (NFreeSession.IsCreated()) {
            NFreeSession.GetInstance().OnPause();
        }
    }

    @Override
    protected void onResume() {
        // Mirrors onPause: the superclass resumes first, then a created session gets OnResume.
        super.onResume();
        if (NFreeSession.IsCreated()) {
            NFreeSession.GetInstance().OnResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the first chance at the result. A true return from OnActivityResult means
        // billing consumed it, and the session is skipped; only a false return passes it on to the
        // session. The whole block is skipped until nfree_session_createSession has set
        // mIsCreatedSession.
        if (mIsCreatedSession && !NFreeIAP.GetInstance().OnActivityResult(requestCode, resultCode, data)) {
            NFreeSession.GetInstance().onActivityResult(requestCode, resultCode, data);
            // GPG disconnect 를 체크하기 위해서..
            if (requestCode == NFreeGooglePlus.RC_LEADERBOARD || requestCode == NFreeGooglePlus.RC_ACHIEVEMENT) {
                // Logged for either of the two request codes whatever the result code, so the log
                // shows every return from those screens, not only disconnects.
                NFreeLog.d("NFreeSDK", "Logout from onActivityResult => " + resultCode);
                // On those two request codes, RESULT_RECONNECT_REQUIRED is treated as a GPGS
                // disconnect. Unity is notified with an empty payload and no handler, so the
                // receiver cannot tie it to a request.
                if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_gpgs_disconnected", "");
                    NFreeLog.i("NFreeSDK", "GPGS Disconnected!!");
                }
            }

        }

        // The superclass always receives the result, whether or not billing or the session handled
        // it, and also before any session exists.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        NFreeLog.d("NFreeSDK", "Permission is " + requestCode);

        // Only the account-permission request code is answered; any other code is logged above and
        // otherwise ignored.
        if (requestCode == REQUEST_CODE_GET_ACCOUNTS) {
            // Counted as granted only when exactly one result comes back and it is
            // PERMISSION_GRANTED. An empty grantResults array, which the platform can deliver when
            // the request is interrupted, falls to the refusal branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Answer string: the stored handler, then true. This is the same layout
                // nfree_permission_account sends when the permission was already held.
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, m_PermissionHandler);
                StringUtil.addBooleanValue(kResult, true);
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_permission_account_callback", kResult.toString());
            } else {
                // The refusal path shows m_szErrorToast with this activity as context, then sends
                // the handler and false to the same Unity method as the grant path.
                NFreeUtils.ShowToastMessage(this, m_szErrorToast, Toast.LENGTH_SHORT);
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, m_PermissionHandler);
                StringUtil.addBooleanValue(kResult, false);
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_permission_account_callback", kResult.toString());
            }
        }
    }

    /**
     * Checks the account permission, requests it if needed, and answers on
     * nfree_permission_account_callback with nHandler and a granted flag. There are three
     * outcomes. If the permission is already held, it answers true at once. If the platform says a
     * rationale should be shown, it toasts and answers false at once without asking again.
     * Otherwise it opens the system dialog, and onRequestPermissionsResult answers later.
     * szErrorToast must not be null, because its length is read.
     */
    public static void nfree_permission_account(final int nHandler, String szErrorToast) {
        m_szErrorToast = szErrorToast;

        m_PermissionHandler = nHandler;
        // An empty toast text falls back to the app's getAccount string resource; a non-empty one
        // is used as given.
        if (szErrorToast.length() == 0) {
            m_szErrorToast = Instance.getString(R.string.getAccount);
        }

        // checkSelfPermission is compared against requestPermission, which holds the same
        // GET_ACCOUNTS value named on the next line.
        if (ActivityCompat.checkSelfPermission(Instance, requestPermission) != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is true after the user has refused once without
            // choosing not to be asked again. This branch treats that as a refusal and does not
            // request the permission again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Instance, Manifest.permission.GET_ACCOUNTS)) {
                // This toast uses the NFreeUtils overload without an activity argument, while the
                // refusal in onRequestPermissionsResult passes the activity.
                NFreeUtils.ShowToastMessage(m_szErrorToast, Toast.LENGTH_SHORT);

                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addBooleanValue(kResult, false);
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_permission_account_callback", kResult.toString());
            } else {

                // Asynchronous: the answer arrives in onRequestPermissionsResult under
                // REQUEST_CODE_GET_ACCOUNTS, which reads the handler stored in m_PermissionHandler
                // above.
                ActivityCompat.requestPermissions(Instance, new String[]{requestPermission}, REQUEST_CODE_GET_ACCOUNTS);
            }
        } else {
            // Already granted: the answer is true, sent immediately without any dialog.
            StringBuilder kResult = new StringBuilder();
            StringUtil.addIntValue(kResult, nHandler);
            StringUtil.addBooleanValue(kResult, true);
            UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_permission_account_callback", kResult.toString());

        }

    }

    /**
     * Must run before the other session calls. It records which GameObject receives callbacks,
     * enables activity-result routing, and creates the session on the activity currently hosting
     * the Unity player. The three log lines after creation only report device values.
     */
    public static void nfree_session_createSession(String szCallbackObject) {
        NFreeLog.i("NFreeSDK", "nfree_session_createSession");

        // Stored first. Every later UnitySendMessage in this class reads this field, so calling
        // this method again with another name redirects all answers, including those from requests
        // still pending.
        _CALLBACK_OBJECT = szCallbackObject;

        // Raised before the session exists, so onActivityResult routes to billing and the session
        // from this point on.
        mIsCreatedSession = true;

        NFreeSession.CreateSession(UnityPlayer.currentActivity);

        NFreeLog.i("NFreeSDK", "MyKeyHash is => " + NFreeUtils.GetMyKeyHash());
        NFreeLog.i("NFreeSDK", "CountryCode is => " + NFreeUtils.GetCountryCode());
        NFreeLog.i("NFreeSDK", "LanguageCode is => " + NFreeUtils.GetLanguageCode());
    }

    /**
     * Resets only an existing session; without one the call does nothing. The player ID is read
     * before and after ResetSession so the log shows whether the reset changed it.
     */
    public static void nfree_session_resetSession() {
        if (NFreeSession.IsCreated()) {
            String szPID = NFreeSession.GetInstance().GetPlayerID();
            NFreeSession.ResetSession();
            NFreeLog.d("NFreeSDK", "nfree_session_resetSession BeforeID[" + szPID + "] AfterID[" + NFreeSession.GetInstance().GetPlayerID() + "]");
        }
    }

    /**
     * Logs in asynchronously and answers on nfree_login_session_callback. The message holds, in
     * order: handler, result, channel count, then a channel number and channel ID for each
     * channel. A null list is sent as count 0, so the count is always present. For example, two
     * channels give handler, result, 2, number1, id1, number2, id2.
     */
    public static void nfree_session_loginSession(final int nHandler) {
        NFreeLog.i("NFreeSDK", "nfree_session_loginSession => " + nHandler);

        NFreeSession.GetInstance().LoginSession(new NFreeSession.DelegateLoginSession() {
            @Override
            public void onCallbackLoginSession(NFreeResult eResult, List<NFreeSession.NFreeChannelInfo> kChannelList) {
                StringBuilder kResult = new StringBuilder();
                // The handler comes first so Unity can route the answer to the request that made
                // it; addResultValue then writes the NFreeResult.
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                if (kChannelList != null) {
                    StringUtil.addIntValue(kResult, kChannelList.size());
                    for (NFreeSession.NFreeChannelInfo kChannelInfo : kChannelList) {
                        StringUtil.addIntValue(kResult, kChannelInfo.GetChannelNumber());
                        StringUtil.addStringValue(kResult, kChannelInfo.GetChannelID());
                    }
                } else {
                    StringUtil.addIntValue(kResult, 0);
                }

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_login_session_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_login_session_callback", kResult.toString());
            }
        });
    }

    /**
     * Connects the channel given by its raw number, converted with NFreeChannel.FromInteger. The
     * answer lists the channel options returned, after the handler, result and count. Each option
     * is written as four fields: channel number, option type value, channel ID and player ID. A
     * null list gives count 0 with no entries.
     */
    public static void nfree_channel_connectChannel(final int nHandler, int nChannelNum) {
        NFreeLog.i("NFreeSDK", "nfree_channel_connectChannel => " + nHandler);

        NFreeChannel kChannel = NFreeChannel.FromInteger(nChannelNum);
        NFreeSession.GetInstance().ConnectChannel(kChannel, new NFreeSession.DelegateConnectChannel() {
            @Override
            public void onCallbackConnectChannel(NFreeResult eResult, List<NFreeChannelOption> kChannelOptionList) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                if (kChannelOptionList != null) {
                    StringUtil.addIntValue(kResult, kChannelOptionList.size());
                    for (NFreeChannelOption kChannelOption : kChannelOptionList) {
                        StringUtil.addIntValue(kResult, kChannelOption.GetChannel().GetChannelNumber());
                        // The channel is sent as GetChannelNumber and the type as getValue. These
                        // are the same ints nfree_channel_selectChannel takes back and turns into
                        // objects through FromInteger, so one option from this list can be passed
                        // back as is.
                        StringUtil.addIntValue(kResult, kChannelOption.GetType().getValue());
                        StringUtil.addStringValue(kResult, kChannelOption.GetChannelID());
                        StringUtil.addStringValue(kResult, kChannelOption.GetPlayerID());
                    }
                } else {
                    StringUtil.addIntValue(kResult, 0);
                }

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_connect_channel_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_connect_channel_callback", kResult.toString());
            }
        });
    }

    /**
     * Builds the chosen option from Unity's raw values and asks the session to apply it. The
     * callback echoes the option as it was built here, not a value returned by the session. The
     * layout is handler, result, then the option's channel number, type value, channel ID and
     * player ID, the same per-option order as the connect callback.
     */
    public static void nfree_channel_selectChannel(final int nHandler, int nChannelNum, int nChannelOptionType, String szChannelID, String szPlayerID) {
        NFreeLog.i("NFreeSDK", "nfree_channel_seleteChannel => " + nHandler);

        // kOption is final so the anonymous callback can still read it after SelectChannel
        // returns.
        final NFreeChannelOption kOption = new NFreeChannelOption(
                NFreeChannel.FromInteger(nChannelNum),
                NFreeChannelOptionType.FromInteger(nChannelOptionType),
                szChannelID,
                szPlayerID);

        NFreeSession.GetInstance().SelectChannel(kOption, new NFreeSession.DelegateSelectChannel() {
            @Override
            public void onCallbackSelectChannel(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);
                StringUtil.addIntValue(kResult, kOption.GetChannel().GetChannelNumber());
                StringUtil.addIntValue(kResult, kOption.GetType().getValue());
                StringUtil.addStringValue(kResult, kOption.GetChannelID());
                StringUtil.addStringValue(kResult, kOption.GetPlayerID());

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_select_channel_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_select_channel_callback", kResult.toString());
            }
        });
    }

    /**
     * Disconnects one channel and answers on nfree_disconnect_channel_callback, using the
     * select-channel layout.
     */
    public static void nfree_channel_disconnectChannel(final int nHandler, int nChannelNum) {
        NFreeLog.i("NFreeSDK", "nfree_channel_disconnectChannel => " + nHandler);

        // The option reported back is built here with type Cancel, an empty channel ID, and the
        // player ID read at call time, before the disconnect runs. Only its channel comes from the
        // request; DisconnectChannel itself receives just the channel.
        final NFreeChannelOption kOption = new NFreeChannelOption(
                NFreeChannel.FromInteger(nChannelNum),
                NFreeChannelOptionType.Cancel,
                "",
                NFreeSession.GetInstance().GetPlayerID());

        // Reuses DelegateSelectChannel, so the callback has the same single-result shape as
        // select.
        NFreeSession.GetInstance().DisconnectChannel(NFreeChannel.FromInteger(nChannelNum), new NFreeSession.DelegateSelectChannel() {
            @Override
            public void onCallbackSelectChannel(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);
                StringUtil.addIntValue(kResult, kOption.GetChannel().GetChannelNumber());
                StringUtil.addIntValue(kResult, kOption.GetType().getValue());
                StringUtil.addStringValue(kResult, kOption.GetChannelID());
                StringUtil.addStringValue(kResult, kOption.GetPlayerID());

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_disconnect_channel_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_disconnect_channel_callback", kResult.toString());
            }
        });
    }

    public static String nfree_session_getPlayerID() {
        // Synchronous read of the current session's player ID, meant for use after
        // nfree_session_createSession.
        String szPlayerID = NFreeSession.GetInstance().GetPlayerID();
        NFreeLog.i("NFreeSDK", "nfree_session_getPlayerID : " + szPlayerID);
        return szPlayerID;
    }

    public static String nfree_session_getGameToken() {
        // Synchronous read; the log line records only the call, not the token, unlike the player
        // ID getter above.
        String szGameToken = NFreeSession.GetInstance().GetGameToken();
        NFreeLog.i("NFreeSDK", "nfree_session_getGameToken");
        return szGameToken;
    }

    public static void nfree_config_set_zone(String szZone) {
        NFreeLog.i("NFreeSDK", "nfree_config_set_zone : " + szZone);
        // Forwards the zone to NFreeConfig; nothing is sent back to Unity.
        NFreeConfig.SetZone(szZone);
    }

    public static void nfree_config_set_custom_sdk_url(String szURL) {
        NFreeLog.i("NFreeSDK", "nfree_config_set_custom_sdk_url : " + szURL);
        // Stores a custom SDK URL in NFreeConfig; the value is logged as given.
        NFreeConfig.SetCustomURL(szURL);
    }

    public static String nfree_session_getChannelID(int nChannelNum) {
        // Maps the raw channel number through NFreeChannel.FromInteger and returns that channel's
        // ID from the session.
        String szChannelID = NFreeSession.GetInstance().GetChannelID(NFreeChannel.FromInteger(nChannelNum));
        NFreeLog.i("NFreeSDK", "nfree_session_getChannelID : " + nChannelNum + " => " + szChannelID);
        return szChannelID;
    }

    public static String nfree_api_address_log() {
        // The log endpoint is GetAPIServer's value with log/write appended directly; no separator
        // is inserted here.
        String szAddress = NFreeConfig.GetAPIServer() + "log/write";
        NFreeLog.i("NFreeSDK", "nfree_api_address_log : " + szAddress);
        return szAddress;
    }

    /**
     * Sends one game log entry for szDB and szTable and answers on nfree_send_game_log_callback
     * with handler, result and szLogKey. szLogKey is not passed to SendGameLog; it is only echoed
     * back, so Unity can tell which log finished when several are in flight.
     */
    public static void nfree_send_game_log(final int nHandler, final String szLogKey, String szDB, String szTable, String szLog) {
        NFreeLog.i("NFreeSDK", "nfree_send_game_log : " + nHandler);

        NFreeLog.SendGameLog(szDB, szTable, szLog, new NFreeLog.DelegateSendGameLog() {
            @Override
            public void onCallback(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);
                StringUtil.addStringValue(kResult, szLogKey);
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_send_game_log_callback", kResult.toString());
            }
        });
    }

    // ---------------------------------------
    // Push
    // ---------------------------------------
    public static int nfree_setLocalNotification(int iSecond, int nNotificationID, String szTitle, String szMessage, String szSoundFile, boolean useVibrate) {
        // Synchronous pass-through to NFreePush: its int result is returned unchanged, and nothing
        // goes through UnitySendMessage.
        return NFreePush.SendLocalPush(iSecond, nNotificationID, szTitle, szMessage, szSoundFile, useVibrate);
    }

    public static boolean nfree_cancelLocalNotification(int nPushID) {
        // Cancels by ID through NFreePush and returns its boolean unchanged.
        return NFreePush.CancelLocalPush(nPushID);
    }

    /**
     * Sends a remote notification addressed to szPlayerID through NFreePush.SendGCM. The answer
     * carries only handler and result, on nfree_send_gcm_callback.
     */
    public static void nfree_sendPushNotification(final int nHandler, String szPlayerID, int nNotificationID, String szTitle, String szMessage,
                                                  String szSoundFile, boolean useVibrate) {
        NFreeLog.i("NFreeSDK", "nfree_sendPushNotification => " + nHandler);

        NFreePush.SendGCM(szPlayerID, nNotificationID, szTitle, szMessage, szSoundFile, useVibrate, new NFreePush.DeligatePush() {
            @Override
            public void onCallbackPush(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);
                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_send_gcm_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_send_gcm_callback", kResult.toString());
            }
        });
    }

    /**
     * Stores the push on or off preference through NFreePush and reports handler and result on
     * nfree_set_use_push_callback.
     */
    public static void nfree_setUsePushNotification(final int nHandler, boolean bUse) {
        NFreeLog.i("NFreeSDK", "nfree_setUsePushNotification => " + nHandler);

        NFreePush.SetUsePush(bUse, new NFreePush.DeligatePush() {
            @Override
            public void onCallbackPush(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);
                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_set_use_push_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_set_use_push_callback", kResult.toString());
            }
        });
    }

    /**
     * Reads the push preference asynchronously. The answer is handler, result and a flag. Inside
     * the callback, the callback's own bUse shadows this method's bUse parameter, so the flag
     * written is the one NFreePush reports.
     */
    public static void nfree_getUsePushNotification(final int nHandler, boolean bUse) {
        NFreeLog.i("NFreeSDK", "nfree_getUsePushNotification => " + nHandler);

        NFreePush.GetUsePush(new NFreePush.DeligateGetPush() {
            @Override
            public void onCallbackPush(NFreeResult eResult, boolean bUse) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);
                StringUtil.addBooleanValue(kResult, bUse);
                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_get_use_push_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_get_use_push_callback", kResult.toString());
            }
        });
    }

    // ---------------------------------------
    // UI Support
    // ---------------------------------------
    public static void nfree_show_notice(final int nHandler, boolean bIgnoreDontShowForToday, String szTitle) {
        // Shows the notice view. The listener can send several messages per call to
        // nfree_show_notice_callback, each with the handler and an event code: 0 opened, 1 closed,
        // 2 failed, 3 rewarded. For example, a notice that opens and is then closed yields
        // handler,0 followed by handler,1. bIgnoreDontShowForToday is handed to ShowNoticeView
        // unchanged.
        NFreeLog.i("NFreeSDK", "nfree_show_notice => Title : " + szTitle);

        NFreeUIView.ShowNoticeView(bIgnoreDontShowForToday, szTitle, new NFreeViewManager.DelegateShowListener() {
            @Override
            public void OnOpened() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                // 0 marks OnOpened. The code is a plain int written with addIntValue, not an
                // NFreeResult as in most other answers.
                StringUtil.addIntValue(kResult, 0);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_notice_callback : 0");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_notice_callback", kResult.toString());
            }

            @Override
            public void OnClosed() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 1);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_notice_callback : 1");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_notice_callback", kResult.toString());
            }

            @Override
            public void OnFailed() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                // 2 marks OnFailed; no reason or result value is attached.
                StringUtil.addIntValue(kResult, 2);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_notice_callback : 2");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_notice_callback", kResult.toString());
            }

            @Override
            public void OnRewarded() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                // 3 marks OnRewarded; only the code is sent, with no reward details.
                StringUtil.addIntValue(kResult, 3);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_notice_callback : 3");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_notice_callback", kResult.toString());
            }
        });
    }

    public static void nfree_show_promotion(final int nHandler, boolean bIgnoreDontShowForToday) {
        // Promotion view with the same listener events and the same 0 to 3 codes as the notice,
        // sent to nfree_show_promotion_callback.
        NFreeLog.i("NFreeSDK", "nfree_show_promotion => " + nHandler);

        NFreeUIView.ShowPromotionView(bIgnoreDontShowForToday, new NFreeViewManager.DelegateShowListener() {
            @Override
            public void OnOpened() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 0);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_promotion_callback : 0");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_promotion_callback", kResult.toString());
            }

            @Override
            public void OnClosed() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 1);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_promotion_callback : 1");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_promotion_callback", kResult.toString());
            }

            @Override
            public void OnFailed() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 2);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_promotion_callback : 2");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_promotion_callback", kResult.toString());
            }

            @Override
            public void OnRewarded() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 3);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_promotion_callback : 3");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_promotion_callback", kResult.toString());
            }
        });
    }

    public static void nfree_show_agreement(final int nHandler, String szTitle, String szTermsURL, String szPrivacyURL) {
        // Agreement view showing the given terms and privacy URLs. Events use the 0 to 3 codes on
        // nfree_show_agreement_callback, and all three strings are logged as passed.
        NFreeLog.i("NFreeSDK", "nfree_show_agreement => Title : " + szTitle + ", TermsURL : " + szTermsURL + ", PrivacyURL : " + szPrivacyURL);

        NFreeUIView.ShowAgreeView(szTitle, szTermsURL, szPrivacyURL, new NFreeViewManager.DelegateShowListener() {
            @Override
            public void OnOpened() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 0);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_agreement_callback : 0");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_agreement_callback", kResult.toString());
            }

            @Override
            public void OnClosed() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 1);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_agreement_callback : 1");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_agreement_callback", kResult.toString());
            }

            @Override
            public void OnFailed() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 2);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_agreement_callback : 2");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_agreement_callback", kResult.toString());
            }

            @Override
            public void OnRewarded() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 3);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_agreement_callback : 3");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_agreement_callback", kResult.toString());
            }
        });
    }

    public static void nfree_show_cs_inquiry(final int nHandler, String szTitle) {
        // CS inquiry view; the same four event codes are sent to nfree_show_cs_inquiry_callback.
        NFreeLog.i("NFreeSDK", "nfree_show_cs_inquiry => Title : " + szTitle);

        NFreeUIView.ShowCSInquiryView(szTitle, new NFreeViewManager.DelegateShowListener() {
            @Override
            public void OnOpened() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 0);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_cs_inquiry_callback : 0");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_cs_inquiry_callback", kResult.toString());
            }

            @Override
            public void OnClosed() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 1);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_cs_inquiry_callback : 1");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_cs_inquiry_callback", kResult.toString());
            }

            @Override
            public void OnFailed() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 2);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_cs_inquiry_callback : 2");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_cs_inquiry_callback", kResult.toString());
            }

            @Override
            public void OnRewarded() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 3);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_cs_inquiry_callback : 3");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_cs_inquiry_callback", kResult.toString());
            }
        });
    }

    public static void nfree_show_base(final int nHandler, String szTitle, String szURL, boolean bUseSpinner, boolean bUseCancelable) {
        // General view for szURL, with optional spinner and cancel flags. It reports the same 0 to
        // 3 codes on nfree_show_base_callback. Only the title is logged, not the URL.
        NFreeLog.i("NFreeSDK", "nfree_show_base => Title : " + szTitle);

        NFreeUIView.ShowBaseView(szTitle, szURL, bUseSpinner, bUseCancelable, new NFreeViewManager.DelegateShowListener() {
            @Override
            public void OnOpened() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 0);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_base_callback : 0");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_base_callback", kResult.toString());
            }

            @Override
            public void OnClosed() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 1);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_base_callback : 1");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_base_callback", kResult.toString());
            }

            @Override
            public void OnFailed() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 2);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_base_callback : 2");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_base_callback", kResult.toString());
            }

            @Override
            public void OnRewarded() {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addIntValue(kResult, 3);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_base_callback : 3");
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_base_callback", kResult.toString());
            }
        });
    }

    /**
     * Opens the coupon view. When it finishes, the callback sends handler, result, coupon count,
     * then four fields per coupon: key as a long, reward item index, consumed flag and reward
     * message. bWithConsume is passed to ShowCouponView unchanged.
     */
    public static void nfree_show_coupon(final int nHandler, String szTitle, boolean bWithConsume) {
        NFreeLog.i("NFreeSDK", "nfree_show_coupon => Title : " + szTitle);

        NFreeCoupon.ShowCouponView(szTitle, bWithConsume, new NFreeCoupon.DelegateShowCoupon() {
            @Override
            public void onCallback(NFreeResult eResult, List<NFreeCouponInfo> kCouponList) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                // A null list counts as zero, so the loop never touches it. The count is written
                // before the entries so the receiver knows how many groups of four follow. For
                // example, two coupons give handler, result, 2, then key, index, flag, message
                // twice.
                int nCouponCount = 0;
                if (kCouponList != null) {
                    nCouponCount = kCouponList.size();
                }

                StringUtil.addIntValue(kResult, nCouponCount);

                for (int i = 0; i < nCouponCount; ++i) {
                    NFreeCouponInfo kInfo = kCouponList.get(i);
                    StringUtil.addLongValue(kResult, kInfo.GetKey());
                    StringUtil.addIntValue(kResult, kInfo.GetRewardItemIndex());
                    StringUtil.addBooleanValue(kResult, kInfo.IsConsumed());
                    StringUtil.addStringValue(kResult, kInfo.GetRewardItemMsg());
                }

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_coupon_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_coupon_callback", kResult.toString());
            }
        });
    }

    public static void nfree_get_coupon_remain_transaction(final int nHandler, boolean bWithConsume) {
        // Fetches the remaining coupon transactions in the same layout as nfree_show_coupon, but
        // on its own callback name; a null list again gives count 0.
        NFreeLog.i("NFreeSDK", "nfree_get_coupon_remain_transaction IsConsume => " + bWithConsume);

        NFreeCoupon.GetRemainTransaction(bWithConsume, new NFreeCoupon.DelegateShowCoupon() {
            @Override
            public void onCallback(NFreeResult eResult, List<NFreeCouponInfo> kCouponList) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                int nCouponCount = 0;
                if (kCouponList != null) {
                    nCouponCount = kCouponList.size();
                }

                StringUtil.addIntValue(kResult, nCouponCount);

                for (int i = 0; i < nCouponCount; ++i) {
                    NFreeCouponInfo kInfo = kCouponList.get(i);
                    StringUtil.addLongValue(kResult, kInfo.GetKey());
                    StringUtil.addIntValue(kResult, kInfo.GetRewardItemIndex());
                    StringUtil.addBooleanValue(kResult, kInfo.IsConsumed());
                    StringUtil.addStringValue(kResult, kInfo.GetRewardItemMsg());
                }

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_get_coupon_remain_transaction_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_get_coupon_remain_transaction_callback", kResult.toString());
            }
        });
    }

    /**
     * Checks one coupon by key and answers with handler, result and that coupon's four fields.
     * Unlike the list calls, there is no count, and the four fields are written for every result,
     * not only on success.
     */
    public static void nfree_verify_coupon(final int nHandler, long nKey) {
        NFreeLog.i("NFreeSDK", "nfree_verify_coupon Key => " + nKey);

        NFreeCoupon.VerifyCoupon(nKey, new NFreeCoupon.DelegateCoupon() {
            @Override
            public void onCallback(NFreeResult eResult, NFreeCouponInfo kCoupon) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                StringUtil.addLongValue(kResult, kCoupon.GetKey());
                StringUtil.addIntValue(kResult, kCoupon.GetRewardItemIndex());
                StringUtil.addBooleanValue(kResult, kCoupon.IsConsumed());
                StringUtil.addStringValue(kResult, kCoupon.GetRewardItemMsg());

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_verify_coupon_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_verify_coupon_callback", kResult.toString());
            }
        });
    }

    /**
     * Consumes a coupon by key. The answer has the same layout as nfree_verify_coupon, on
     * nfree_consume_coupon_callback.
     */
    public static void nfree_consume_coupon(final int nHandler, long nKey) {
        NFreeLog.i("NFreeSDK", "nfree_consume_coupon Key => " + nKey);

        NFreeCoupon.ConsumeCoupon(nKey, new NFreeCoupon.DelegateCoupon() {
            @Override
            public void onCallback(NFreeResult eResult, NFreeCouponInfo kCoupon) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                StringUtil.addLongValue(kResult, kCoupon.GetKey());
                StringUtil.addIntValue(kResult, kCoupon.GetRewardItemIndex());
                StringUtil.addBooleanValue(kResult, kCoupon.IsConsumed());
                StringUtil.addStringValue(kResult, kCoupon.GetRewardItemMsg());

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_consume_coupon_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_consume_coupon_callback", kResult.toString());
            }
        });
    }

    // ---------------------------------------
    // Utils
    // ---------------------------------------
    public static void nfree_show_toast_message(String szMessage, int nDuration) {
        NFreeLog.i("NFreeSDK", "nfree_show_toast_message => " + szMessage);
        // Shows a toast through NFreeUtils. nDuration is passed through as is; the
        // Toast.LENGTH_SHORT constant used elsewhere in this class is one valid value.
        NFreeUtils.ShowToastMessage(szMessage, nDuration);
    }

    public static void nfree_copy_to_clipboard(String szData, String szToastMessage) {
        NFreeLog.i("NFreeSDK", "nfree_copy_to_clipboard => Data[" + szData + "] ToastMsg[" + szToastMessage + "]");
        // Copies szData and shows szToastMessage through NFreeUtils; both strings are written to
        // the log first.
        NFreeUtils.CopyToClipBoard(szData, szToastMessage);
    }

    public static String nfree_get_clipboardText() {
        NFreeLog.i("NFreeSDK", "nfree_get_clipboardText");
        // Synchronous; returns NFreeUtils' clipboard string unchanged.
        return NFreeUtils.GetClipboardString();
    }

    public static String nfree_get_packet_name() {
        NFreeLog.i("NFreeSDK", "nfree_get_packet_name");
        // Returns NFreeUtils.GetPackageName; Unity must call this method by its exact name.
        return NFreeUtils.GetPackageName();
    }

    public static String nfree_get_bundle_version() {
        NFreeLog.i("NFreeSDK", "nfree_get_bundle_version");
        // Returns NFreeUtils.GetVersionInfo unchanged.
        return NFreeUtils.GetVersionInfo();
    }

    public static String nfree_get_sha_hash() {
        NFreeLog.i("NFreeSDK", "nfree_get_sha_hash");
        // Returns the same key hash that nfree_session_createSession writes to the log.
        return NFreeUtils.GetMyKeyHash();
    }

    // ---------------------------------------
    // Social - Google Plus
    // ---------------------------------------
    public static void nfree_gpgs_signin(final int nHandler) {
        NFreeLog.i("NFreeSDK", "nfree_gpgs_signin");

        // Signs in asynchronously and reports only handler and result on
        // nfree_gpgs_sign_in_callback. A later disconnect arrives separately, from
        // onActivityResult, as nfree_gpgs_disconnected.
        NFreeGooglePlus.GetInstance().SignIn(new NFreeSocial.DelegateConnect() {
            @Override
            public void onCallbackConnect(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_gpgs_sign_in_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_gpgs_sign_in_callback", kResult.toString());
            }
        });
    }

    public static void nfree_gpgs_signout() {
        NFreeLog.i("NFreeSDK", "nfree_gpgs_signout");

        // Sign-out sends no message back to Unity.
        NFreeGooglePlus.GetInstance().SignOut();
    }

    public static boolean nfree_gpgs_show_achievement_ui() {
        NFreeLog.i("NFreeSDK", "nfree_gpgs_show_achievement_ui");
        // Returns NFreeGooglePlus's boolean as soon as the call is made. When that screen returns,
        // onActivityResult checks its result under RC_ACHIEVEMENT.
        return NFreeGooglePlus.GetInstance().ShowAchievementUI();
    }

    public static boolean nfree_gpgs_show_leaderboard_ui(String szLeaderBoardID) {
        NFreeLog.i("NFreeSDK", "nfree_gpgs_show_leaderboard_ui => " + szLeaderBoardID);
        // Same pattern for a leaderboard, whose result onActivityResult checks under
        // RC_LEADERBOARD.
        return NFreeGooglePlus.GetInstance().ShowLeaderBoardUI(szLeaderBoardID);
    }

    public static boolean nfree_gpgs_report_score(String szLeaderBoardID, int iScore) {
        NFreeLog.i("NFreeSDK", "nfree_gpgs_report_score => LeaderboardID[" + szLeaderBoardID + "] Score[" + iScore + "]");
        // Reports an int score synchronously; the boolean comes straight from ReportScore.
        return NFreeGooglePlus.GetInstance().ReportScore(szLeaderBoardID, iScore);
    }

    public static boolean nfree_gpgs_report_achievement(String szArchievementID, int iPercentage) {
        NFreeLog.i("NFreeSDK", "nfree_gpgs_report_achievement => ID[" + szArchievementID + "] Percentage[" + iPercentage + "]");
        // Passes iPercentage as given to ReportAchievement. nfree_gpgs_set_achievement takes the
        // same arguments but calls SetAchievement instead.
        return NFreeGooglePlus.GetInstance().ReportAchievement(szArchievementID, iPercentage);
    }

    public static boolean nfree_gpgs_set_achievement(String szArchievementID, int iPercentage) {
        NFreeLog.i("NFreeSDK", "nfree_gpgs_set_achievement => ID[" + szArchievementID + "] Percentage[" + iPercentage + "]");
        return NFreeGooglePlus.GetInstance().SetAchievement(szArchievementID, iPercentage);
    }

    // ---------------------------------------
    // Social - Facebook
    // ---------------------------------------
    public static void nfree_facebook_request_my_profile(final int nHandler) {
        NFreeLog.i("NFreeSDK", "nfree_facebook_request_my_profile => " + nHandler);

        // Requests the player's own profile. A non-null profile adds player ID, Facebook ID and
        // user name after handler and result. A null profile sends handler and result alone, so
        // the receiver must check the result before reading further fields.
        NFreeFacebook.GetInstance().RequestMyProfile(new NFreeFacebook.DelegateRequestMyProfile() {
            @Override
            public void onCallback(NFreeResult eResult, NFreeFacebook.NFreeFacebookProfile kProfile) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                if (kProfile != null) {
                    StringUtil.addStringValue(kResult, kProfile.GetPlayerID());
                    StringUtil.addStringValue(kResult, kProfile.GetFacebookID());
                    StringUtil.addStringValue(kResult, kProfile.GetUserName());
                }

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_facebook_request_my_profile_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_facebook_request_my_profile_callback", kResult.toString());
            }
        });
    }

    public static void nfree_facebook_request_game_friends(final int nHandler) {
        NFreeLog.i("NFreeSDK", "nfree_facebook_request_game_friends => " + nHandler);

        // Friend list layout: handler, result, count, then player ID, Facebook ID and user name
        // per friend. A null list sends count 0.
        NFreeFacebook.GetInstance().RequestGameFriends(new NFreeFacebook.DelegateRequestGameFriends() {
            @Override
            public void onCallback(NFreeResult eResult, List<NFreeFacebook.NFreeFacebookProfile> kFriendList) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                if (kFriendList != null) {
                    StringUtil.addIntValue(kResult, kFriendList.size());

                    for (NFreeFacebook.NFreeFacebookProfile kProfile : kFriendList) {
                        StringUtil.addStringValue(kResult, kProfile.GetPlayerID());
                        StringUtil.addStringValue(kResult, kProfile.GetFacebookID());
                        StringUtil.addStringValue(kResult, kProfile.GetUserName());
                    }
                } else {
                    StringUtil.addIntValue(kResult, 0);
                }

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_facebook_request_game_friends_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_facebook_request_game_friends_callback", kResult.toString());
            }
        });
    }

    public static void nfree_facebook_request_invite_friends(final int nHandler, String szImageURL, String szAppLinkURL) {
        NFreeLog.i("NFreeSDK", "nfree_facebook_request_invite_friends => " + nHandler);

        // Sends invitations with the given image and app link URLs; only handler and result come
        // back.
        NFreeFacebook.GetInstance().RequestInviteFriends(szImageURL, szAppLinkURL, new NFreeFacebook.DelegateRequestInviteFriends() {
            @Override
            public void onCallback(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_facebook_request_invite_friends_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_facebook_request_invite_friends_callback", kResult.toString());
            }
        });
    }

    public static void nfree_facebook_request_inviters(final int nHandler) {
        NFreeLog.i("NFreeSDK", "nfree_facebook_request_inviters => " + nHandler);

        // Lists the inviters, in the same layout and with the same null handling as
        // nfree_facebook_request_game_friends.
        NFreeFacebook.GetInstance().RequestInviters(new NFreeFacebook.DelegateRequestInviters() {
            @Override
            public void onCallback(NFreeResult eResult, List<NFreeFacebook.NFreeFacebookProfile> kFriendList) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                if (kFriendList != null) {
                    StringUtil.addIntValue(kResult, kFriendList.size());

                    for (NFreeFacebook.NFreeFacebookProfile kProfile : kFriendList) {
                        StringUtil.addStringValue(kResult, kProfile.GetPlayerID());
                        StringUtil.addStringValue(kResult, kProfile.GetFacebookID());
                        StringUtil.addStringValue(kResult, kProfile.GetUserName());
                    }
                } else {
                    StringUtil.addIntValue(kResult, 0);
                }

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_facebook_request_inviters_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_facebook_request_inviters_callback", kResult.toString());
            }
        });
    }

    public static void nfree_facebook_post_status_update(final int nHandler, String szTitle, String szDesc, String szImageURL, String szLinkURL) {
        NFreeLog.i("NFreeSDK", "nfree_facebook_post_status_update => " + nHandler);

        // Posts a status update built from title, description, image and link; the answer has
        // handler and result only.
        NFreeFacebook.GetInstance().RequestPostStatusUpdate(szTitle, szDesc, szImageURL, szLinkURL, new NFreeFacebook.DelegatePostStatusUpdate() {
            @Override
            public void onCallback(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_facebook_post_status_update_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_facebook_post_status_update_callback", kResult.toString());
            }
        });
    }

    // ---------------------------------------
    // IAP
    // ---------------------------------------
    public static void nfree_iap_createIAP(final int nHandler, int nStoreType, String szIAPKey) {
        NFreeLog.i("NFreeSDK", "nfree_iap_createIAP => " + nHandler);

        // Creates the billing client for nStoreType with szIAPKey and answers with handler and
        // result. This is the billing singleton that onActivityResult consults and onDestroy
        // releases.
        NFreeIAP.GetInstance().CreateIAP(nStoreType, szIAPKey, new NFreeIAPBase.DelegateCreateIAP() {
            @Override
            public void onCallback(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_createIAP_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_createIAP_callback", kResult.toString());
            }
        });
    }

    public static void nfree_iap_status(final int nHandler, int nStoreType) {
        NFreeLog.d("NFreeSDK", "nfree_iap_status => " + nHandler);

        // Queries billing status for nStoreType. The call itself logs at debug level, while the
        // answer logs at info level.
        NFreeIAP.GetInstance().StatusIAP(nStoreType, new NFreeIAPBase.DelegateStatusIAP() {
            @Override
            public void onCallback(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_status_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_status_callback", kResult.toString());
            }
        });
    }

    public static void nfree_iap_buy_item(final int nHandler, String szProductKey) {
        NFreeLog.i("NFreeSDK", "nfree_iap_buy_item => " + nHandler);

        // Starts a purchase for szProductKey. On SUCCESS, the answer adds ten purchase fields
        // after handler and result: player ID, order ID, TID, package name, product ID, purchase
        // time as a long, purchase state as an int, token, original JSON and signature. Any other
        // result sends handler and result only.
        NFreeIAP.GetInstance().BuyItem(szProductKey, new NFreeIAPBase.DelegateBuyItem() {
            @Override
            public void onCallback(NFreeResult eResult, NFreePurchaseItem kItem) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                // kItem is read only on SUCCESS, so a failed purchase sends no item fields.
                if (eResult == NFreeResult.SUCCESS) {
                    StringUtil.addStringValue(kResult, kItem.GetPlayerID());
                    StringUtil.addStringValue(kResult, kItem.GetOrderID());
                    StringUtil.addStringValue(kResult, kItem.GetTID());
                    StringUtil.addStringValue(kResult, kItem.GetPackageName());
                    StringUtil.addStringValue(kResult, kItem.GetProductID());
                    StringUtil.addLongValue(kResult, kItem.GetPurchaseTime());
                    StringUtil.addIntValue(kResult, kItem.GetPurchaseState());
                    StringUtil.addStringValue(kResult, kItem.GetToken());
                    StringUtil.addStringValue(kResult, kItem.GetOriginalJson());
                    StringUtil.addStringValue(kResult, kItem.GetSignature());
                }

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_buy_item_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_buy_item_callback", kResult.toString());
            }
        });
    }

    public static void nfree_iap_buy_item_with_tid(final int nHandler, String szProductKey, String szTID) {
        NFreeLog.i("NFreeSDK", "nfree_iap_buy_item_with_tid => " + nHandler);

        // Same purchase flow with a caller-supplied TID. The answer goes to
        // nfree_iap_buy_item_callback, the same Unity method as nfree_iap_buy_item, so only the
        // handler tells the two apart.
        NFreeIAP.GetInstance().BuyItemWithTID(szProductKey, szTID, new NFreeIAPBase.DelegateBuyItem() {
            @Override
            public void onCallback(NFreeResult eResult, NFreePurchaseItem kItem) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                if (eResult == NFreeResult.SUCCESS) {
                    StringUtil.addStringValue(kResult, kItem.GetPlayerID());
                    StringUtil.addStringValue(kResult, kItem.GetOrderID());
                    StringUtil.addStringValue(kResult, kItem.GetTID());
                    StringUtil.addStringValue(kResult, kItem.GetPackageName());
                    StringUtil.addStringValue(kResult, kItem.GetProductID());
                    StringUtil.addLongValue(kResult, kItem.GetPurchaseTime());
                    StringUtil.addIntValue(kResult, kItem.GetPurchaseState());
                    StringUtil.addStringValue(kResult, kItem.GetToken());
                    StringUtil.addStringValue(kResult, kItem.GetOriginalJson());
                    StringUtil.addStringValue(kResult, kItem.GetSignature());
                }

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_buy_item_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_buy_item_callback", kResult.toString());
            }
        });
    }

    public static void nfree_iap_consume_item(final int nHandler, String szTID, boolean bReportToServer) {
        NFreeLog.i("NFreeSDK", "nfree_iap_consume_item => " + nHandler + " TID => " + szTID);

        // Consumes the purchase identified by szTID; bReportToServer is passed through to
        // ConsumeItem. Only handler and result come back.
        NFreeIAP.GetInstance().ConsumeItem(szTID, bReportToServer, new NFreeIAPBase.DelegateConsumeItem() {
            @Override
            public void onCallback(NFreeResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_consume_item_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_consume_item_callback", kResult.toString());
            }
        });
    }

    public static void nfree_iap_verify_item(final int nHandler, String szTID) {
        NFreeLog.i("NFreeSDK", "nfree_iap_verify_item => " + nHandler);

        // Verifies the purchase identified by szTID and answers with handler, result and the ten
        // purchase fields, in the buy layout.
        NFreeIAP.GetInstance().VerifyItem(szTID, new NFreeIAPBase.DelegateVerifyItem() {
            @Override
            public void onCallback(NFreeResult eResult, NFreePurchaseItem kItem) {
                // A null item is replaced with a newly constructed NFreePurchaseItem, so the ten
                // fields are written for every result. Unlike the buy callbacks, the message
                // length does not depend on success.
                if (kItem == null) {
                    kItem = new NFreePurchaseItem();
                }

                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                StringUtil.addStringValue(kResult, kItem.GetPlayerID());
                StringUtil.addStringValue(kResult, kItem.GetOrderID());
                StringUtil.addStringValue(kResult, kItem.GetTID());
                StringUtil.addStringValue(kResult, kItem.GetPackageName());
                StringUtil.addStringValue(kResult, kItem.GetProductID());
                StringUtil.addLongValue(kResult, kItem.GetPurchaseTime());
                StringUtil.addIntValue(kResult, kItem.GetPurchaseState());
                StringUtil.addStringValue(kResult, kItem.GetToken());
                StringUtil.addStringValue(kResult, kItem.GetOriginalJson());
                StringUtil.addStringValue(kResult, kItem.GetSignature());

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_verify_item_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_verify_item_callback", kResult.toString());
            }
        });
    }

    public static void nfree_iap_get_remain_transaction(final int nHandler) {
        NFreeLog.i("NFreeSDK", "nfree_iap_get_remain_transaction => " + nHandler);

        // Lists the remaining transactions. On SUCCESS, the answer is handler, result, count, then
        // the ten purchase fields per item, in the buy layout. Otherwise the count is 0. For
        // example, one item gives 3 + 10 = 13 fields.
        NFreeIAP.GetInstance().GetRemainTransaction(new NFreeIAPBase.DelegateGetRemainTransaction() {
            @Override
            public void onCallback(NFreeResult eResult, List<NFreePurchaseItem> kTransactionItemList) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                // The list is read only on SUCCESS, so a failing call never touches it.
                if (eResult == NFreeResult.SUCCESS) {
                    StringUtil.addIntValue(kResult, kTransactionItemList.size());

                    for (NFreePurchaseItem kItem : kTransactionItemList) {
                        StringUtil.addStringValue(kResult, kItem.GetPlayerID());
                        StringUtil.addStringValue(kResult, kItem.GetOrderID());
                        StringUtil.addStringValue(kResult, kItem.GetTID());
                        StringUtil.addStringValue(kResult, kItem.GetPackageName());
                        StringUtil.addStringValue(kResult, kItem.GetProductID());
                        StringUtil.addLongValue(kResult, kItem.GetPurchaseTime());
                        StringUtil.addIntValue(kResult, kItem.GetPurchaseState());
                        StringUtil.addStringValue(kResult, kItem.GetToken());
                        StringUtil.addStringValue(kResult, kItem.GetOriginalJson());
                        StringUtil.addStringValue(kResult, kItem.GetSignature());

                        // Each item is also logged at debug level through its toString, in
                        // addition to the full message logged below.
                        NFreeLog.d("NFreeSDK", "GetRemainTransaction : " + kItem.toString());
                    }
                } else {
                    StringUtil.addIntValue(kResult, 0);
                }

                NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_get_remain_transaction_callback : " + kResult.toString());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_get_remain_transaction_callback", kResult.toString());
            }
        });
    }

    public static void nfree_iap_get_sku_list(final int nHandler) {
        NFreeLog.i("NFreeSDK", "nfree_iap_get_sku_list => " + nHandler);

        // Fetches the product list. On SUCCESS, the answer is handler, result, count, then eight
        // strings per product: item type, product key, product ID, type, price, title, description
        // and raw data. Otherwise the count is 0. Unlike the other billing answers, this one is
        // not logged.
        NFreeIAP.GetInstance().GetSkuList(new NFreeIAPBase.DelegateGetSkuList() {
            @Override
            public void onCallback(NFreeResult eResult, List<NFreeSkuItem> kItemList) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nHandler);
                StringUtil.addResultValue(kResult, eResult);

                if (eResult == NFreeResult.SUCCESS) {
                    StringUtil.addIntValue(kResult, kItemList.size());

                    for (NFreeSkuItem kItem : kItemList) {
                        StringUtil.addStringValue(kResult, kItem.GetItemType());
                        StringUtil.addStringValue(kResult, kItem.GetProductKey());
                        StringUtil.addStringValue(kResult, kItem.GetProductID());
                        StringUtil.addStringValue(kResult, kItem.GetType());
                        // Price goes out as the string the item holds, not as a number.
                        StringUtil.addStringValue(kResult, kItem.GetPrice());
                        StringUtil.addStringValue(kResult, kItem.GetTitle());
                        StringUtil.addStringValue(kResult, kItem.GetDesc());
                        StringUtil.addStringValue(kResult, kItem.GetRawData());
                    }
                } else {
                    StringUtil.addIntValue(kResult, 0);
                }

                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_get_sku_list_callback", kResult.toString());
            }
        });
    }

    // ---------------------------------------
    // Dialog
    // ---------------------------------------
    public static void nfree_dialog_show_process(boolean bShow) {
        NFreeLog.i("NFreeSDK", "nfree_dialog_show_process => " + bShow);

        // Shows or hides the process indicator through NFreeDialog; it runs synchronously and
        // sends no answer.
        NFreeDialog.GetInstance().ShowProcess(bShow);
    }

    public static void nfree_dialog_set_label(String szDecide, String szCancel, String szClose) {
        NFreeLog.i("NFreeSDK", "nfree_dialog_set_label");

        // Passes the decide, cancel and close captions to NFreeDialog in that order.
        NFreeDialog.GetInstance().SetLabel(szDecide, szCancel, szClose);
    }

    public static int nfree_dialog_show_select_dialog(String szMessage, boolean bCancelable) {
        NFreeLog.i("NFreeSDK", "nfree_dialog_show_select_dialog");

        // Shows a select dialog and returns its ID at once. The choice arrives later on
        // nfree_dialog_result_callback as that ID plus the NFreeDialogResult value. All dialogs
        // share that Unity method, so the returned ID is what ties an answer to its dialog.
        return NFreeDialog.GetInstance().ShowSelectDialog(szMessage, bCancelable, new NFreeDialog.DelegateDialogResult() {
            @Override
            public void onCallback(int nID, NFreeDialogResult eResult) {
                StringBuilder kResult = new StringBuilder();
                // The first field is the dialog ID from the callback, not a caller handler as in
                // most other answers.
                StringUtil.addIntValue(kResult, nID);
                // getValue turns the NFreeDialogResult into its int code for the message.
                StringUtil.addIntValue(kResult, eResult.getValue());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_dialog_result_callback", kResult.toString());
            }
        });
    }

    public static int nfree_dialog_show_select_dialog_with_title(String szTitle, String szMessage, boolean bCancelable) {
        NFreeLog.i("NFreeSDK", "nfree_dialog_show_select_dialog_with_title");

        // Titled variant of the select dialog, with the same shared callback and layout.
        return NFreeDialog.GetInstance().ShowSelectDialog(szTitle, szMessage, bCancelable, new NFreeDialog.DelegateDialogResult() {
            @Override
            public void onCallback(int nID, NFreeDialogResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nID);
                StringUtil.addIntValue(kResult, eResult.getValue());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_dialog_result_callback", kResult.toString());
            }
        });
    }

    public static int nfree_dialog_show_close_dialog(String szTitle, String szMessage, boolean bCancelable) {
        NFreeLog.i("NFreeSDK", "nfree_dialog_show_select_dialog_with_title");
        // The close dialog is shown without a result delegate, so only the returned ID reaches
        // Unity; this class sends nothing when the dialog closes.
        return NFreeDialog.GetInstance().ShowCloseDialog(szTitle, szMessage, bCancelable);
    }

    public static int nfree_dialog_show_submit_dialog(String szMessage, boolean bCancelable) {
        NFreeLog.i("NFreeSDK", "nfree_dialog_show_submit_dialog");

        // Submit dialog: it returns an ID the same way and answers on the shared callback in the
        // same two-field layout.
        return NFreeDialog.GetInstance().ShowSubmitDialog(szMessage, bCancelable, new NFreeDialog.DelegateDialogResult() {
            @Override
            public void onCallback(int nID, NFreeDialogResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nID);
                StringUtil.addIntValue(kResult, eResult.getValue());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_dialog_result_callback", kResult.toString());
            }
        });
    }

    public static int nfree_dialog_show_submit_dialog_with_title(String szTitle, String szMessage, boolean bCancelable) {
        NFreeLog.i("NFreeSDK", "nfree_dialog_show_select_dialog_with_title");

        // Titled submit dialog; it answers on the shared dialog callback, keyed by the returned
        // ID.
        return NFreeDialog.GetInstance().ShowSubmitDialog(szTitle, szMessage, bCancelable, new NFreeDialog.DelegateDialogResult() {
            @Override
            public void onCallback(int nID, NFreeDialogResult eResult) {
                StringBuilder kResult = new StringBuilder();
                StringUtil.addIntValue(kResult, nID);
                StringUtil.addIntValue(kResult, eResult.getValue());
                UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_dialog_result_callback", kResult.toString());
            }
        });
    }

    public static void nfree_dialog_dismiss_dialog(int nID) {
        NFreeLog.i("NFreeSDK", "nfree_dialog_dismiss_dialog");

        // Closes the dialog whose ID one of the show methods returned.
        NFreeDialog.GetInstance().DissmissDialog(nID);
    }

    // ---------------------------------------
    // System
    // ---------------------------------------
    public static void nfree_quit_app() {
        NFreeLog.i("NFreeSDK", "nfree_quit_app");
        // Quits through NFreeUtils; no answer is sent to Unity.
        NFreeUtils.QuitApp();
    }

    public static boolean nfree_network_usable() {
        // Synchronous network check, passed through without logging.
        return NFreeUtils.IsNetworkUsable();
    }

    public static String nfree_get_country_code() {
        // The same country code that nfree_session_createSession writes to the log.
        return NFreeUtils.GetCountryCode();
    }

    public static String nfree_get_language_code() {
        // The same language code that nfree_session_createSession writes to the log.
        return NFreeUtils.GetLanguageCode();
    }

    public static int nfree_get_url_file_size(String szURL) {
        // Returned synchronously as an int from NFreeUtils.GetURLFileSize.
        return NFreeUtils.GetURLFileSize(szURL);
    }

    //---------------------------------
    // Facebook Event
    //---------------------------------
    public static void nfree_facebook_log_purchase(float fAmount, String szCurrency) {
        // Each call builds a new AppEventsLogger from the session's application context and uses
        // it for this one purchase event.
        AppEventsLogger kLogger = AppEventsLogger.newLogger(NFreeSession.GetApplicationContext());
        if (kLogger != null) {
            // szCurrency must be an ISO 4217 code such as USD. Currency.getInstance throws
            // IllegalArgumentException for an unknown code and NullPointerException for null, and
            // nothing here catches either. fAmount is widened to double by BigDecimal.valueOf
            // before logging.
            kLogger.logPurchase(BigDecimal.valueOf(fAmount), Currency.getInstance(szCurrency));
        }
    }
}
