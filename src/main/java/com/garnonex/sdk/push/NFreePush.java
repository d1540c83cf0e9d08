/*
 * Schedules and cancels local notifications through AlarmManager, and calls the SDK API server
 * about remote pushes. A local push is an alarm broadcast to LocalPushBroadcastReceiver, whose
 * extras LocalPushIntentService later turns into a notification. The key returned by SendLocalPush
 * is what CancelLocalPush needs. The server calls send the nfree_push_* values or the GCM token
 * from NFreeGCM, and report the outcome through the Deligate callbacks.
 */
package com.garnonex.sdk.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

import org.json.JSONObject;

public class NFreePush {

	/**
	 * Returns the alarm key to pass to CancelLocalPush, or -1 when no alarm was set;
	 * nNotificationID is the notification slot and is separate from that key.
	 */
	public static int SendLocalPush(int iSecond, int nNotificationID, String szTitle, String szMessage, String szSoundFile, boolean useVibrate) {
	    int             iPushKey;
	    AlarmManager    kAlarm  = (AlarmManager)NFreeSession.GetApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent          kIntent = new Intent(NFreeSession.GetContext(), LocalPushBroadcastReceiver.class);
        kIntent.removeExtra("nfree_push_title");
        kIntent.removeExtra("nfree_push_msg");
        kIntent.removeExtra("nfree_push_snd");
        kIntent.removeExtra("nfree_push_vib");
        kIntent.removeExtra("nfree_push_id");        
        kIntent.putExtra("nfree_push_title",  szTitle);
        kIntent.putExtra("nfree_push_msg",    szMessage);
        kIntent.putExtra("nfree_push_snd",    szSoundFile);
        kIntent.putExtra("nfree_push_vib",    useVibrate ? "true" : "false");
        kIntent.putExtra("nfree_push_id",     nNotificationID);
        
        // A fresh request code per call keeps each alarm's PendingIntent distinct. Intent matching
        // ignores extras, so with a shared code later calls would reuse the first PendingIntent
        // and replace its alarm.
        iPushKey = PlayerPrefs.IncrementInt("nfree_local_push_id", 1);
        PendingIntent kPIntent = PendingIntent.getBroadcast(NFreeSession.GetApplicationContext(), 
                iPushKey,
                kIntent, 
                0);
        
        long nCurTimeMillis  = System.currentTimeMillis();
        // The 1000l literal makes the multiplication long, so large second counts do not overflow
        // int.
        long nEventTimeMillis = nCurTimeMillis + (iSecond * 1000l);
        // Only a negative iSecond puts the event before now: -5 gives a time 5000 ms in the past
        // and returns -1, while 0 schedules for the current time.
        if( nCurTimeMillis > nEventTimeMillis ) {
            Log.e("NFreeSDK", "Can't execute SetLocalPush. cause of Param[sec] is too big");
            iPushKey = -1;
        } else {
	        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
	        kAlarm.set(AlarmManager.RTC_WAKEUP, nEventTimeMillis, kPIntent );
	        NFreeLog.d("NFreeSDK", "SetLocalPush extras[" + kIntent.getExtras().toString() + "]" );
	    }
        
        return iPushKey;
	}
	
	public static boolean CancelLocalPush(int iPushID) {
	    boolean         rc      = false;
	    AlarmManager    kAlarm  = (AlarmManager)NFreeSession.GetApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Matching ignores extras, so an intent for the same receiver plus the key returned by
        // SendLocalPush finds that alarm's PendingIntent.
        Intent          kIntent = new Intent(NFreeSession.GetContext(), LocalPushBroadcastReceiver.class);
        PendingIntent   kPIntent = PendingIntent.getBroadcast(NFreeSession.GetApplicationContext(), 
                iPushID,
                kIntent, 
                0);
        
        if( kPIntent != null ) {
            kAlarm.cancel(kPIntent);
            NFreeLog.d("NFreeSDK", "CancelLocalPush => " + iPushID );
            
            rc = true;
        }
        
        return rc;
	}
	public static void SendGCM(String szPlayerID, int nNotificationID, String szTitle, String szMessage, String szSoundFile, boolean useVibrate, final DeligatePush callback) {

        // The first entry is the request URL. Each following entry joins a parameter name and its
        // value with &, using the keys GCMIntentService reads back.
        String[] szParams = new String[] {
                NFreeConfig.GetAPIServer() + "push/send",                                    
                "PlayerID&" + szPlayerID,
                "nfree_push_title&" + szTitle,
                "nfree_push_msg&" + szMessage,
                "nfree_push_snd&" + szSoundFile,
                "nfree_push_vib&" + (useVibrate ? "true" : "false"),
                "nfree_push_id&" + nNotificationID
        };
        
        NFreeLog.d("NFreeSDK", "ReqSendGCM => URL[" + NFreeConfig.GetAPIServer() + "push/send PlayerID[" + szPlayerID + "]");

        // Only the result code reaches the callback; the response body is ignored.
        HttpUtil.DoRequest(szParams, new HttpUtil.DelegateHttpResult() {
            @Override
            public void onHttpResult(NFreeResult eResult, String szBuffer) {                            
                if( callback != null ) {
                    callback.onCallbackPush(eResult);
                }                
            }
        });
    }

	public static void SetUsePush(boolean bUse, final DeligatePush callback) {

		// The token comes from the NFreeGCM singleton, so CreateGCM must have produced one first;
		// otherwise an empty AppToken is sent.
		String[] szParams = new String[] {
				NFreeConfig.GetAPIServer() + "push/set",																					
				"AppToken&" + NFreeGCM.GetInstance().GetAppToken(),
				"Use&" + bUse
		};

		NFreeLog.d("NFreeSDK", "ReqSetUsePush => AppToken[" + NFreeGCM.GetInstance().GetAppToken() + "] Use[" + bUse + "]");

		HttpUtil.DoRequest(szParams, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer) {
				if( callback != null ) {
					callback.onCallbackPush(eResult);
				}
			}
		});
	}

	public static void GetUsePush(final DeligateGetPush callback) {

		String[] szParams = new String[] {
				NFreeConfig.GetAPIServer() + "push/get",
				"AppToken&" + NFreeGCM.GetInstance().GetAppToken(),
		};

		HttpUtil.DoRequest(szParams, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer) {
				// On failure, the callback gets the server's result with bUse false.
				if( eResult != NFreeResult.SUCCESS) {
					if( callback != null ) {
						callback.onCallbackPush(eResult, false);
					}
				} else {
					JSONObject kJsonResult;
					try {

						kJsonResult 			    = new JSONObject(szBuffer);
						// A body that is not JSON, or that lacks a boolean Use, ends in the catch
						// below and is reported as JSON_PARSING_FAIL with false.
						boolean bUsePush 	        = kJsonResult.getBoolean("Use");

						if( callback != null ) {
							callback.onCallbackPush(eResult, bUsePush);
						}
					} catch (Exception e) {
						if( callback != null ) {
							callback.onCallbackPush(NFreeResult.JSON_PARSING_FAIL, false);
						}

						NFreeLog.d("NFreeSDK", "ReqGetUsePush Failed => " + "Result[" + NFreeResult.JSON_PARSING_FAIL + "]");
					}
				}
			}
		});
	}

	public interface DeligatePush {
        public void onCallbackPush(NFreeResult eResult);
    }

	public interface DeligateGetPush {
		public void onCallbackPush(NFreeResult eResult, boolean bUse);
	}
}
