/*
 * Turns an incoming GCM data message into a status-bar notification that opens the app's launch
 * activity. onHandleIntent runs on the IntentService worker thread and passes only non-empty
 * regular messages to SendNotification, then releases the wakeful start. SendNotification reads
 * the nfree_push_* extras that NFreePush.SendGCM sends through the server. It URL-decodes title
 * and message, and chooses vibration and a raw sound resource.
 */
package com.garnonex.sdk.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garnonex.sdk.R;
import com.garnonex.sdk.utils.NFreeLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GCMIntentService extends IntentService {
	private NotificationManager mNotificationManager;

    public GCMIntentService() {
        super("");
    }
    
    public GCMIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {  
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                SendNotification(extras);
            }
        }
        
        // Runs whatever the message type, so the wake lock held for this delivery is released even
        // when nothing is shown.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    void SendNotification(Bundle extras) {
        String  szTitle     = extras.getString("nfree_push_title");
        String  szMessage   = extras.getString("nfree_push_msg");
        String  szSoundName = extras.getString("nfree_push_snd");
        String  szVibrate   = extras.getString("nfree_push_vib");
        // GCM delivers every value as a string. A missing id gives 0, so all such notifications
        // replace one another.
        int     nNotifyID   = Integer.parseInt(extras.getString("nfree_push_id", "0"));

        // Title and message must be non-empty, while sound and vibrate only need to be present; an
        // empty sound name still passes and falls back to the default sound below.
        if( szTitle == null || szTitle.length() == 0 ||
            szMessage == null || szMessage.length() == 0 ||
            szSoundName == null || szVibrate == null ) {
            return;
        }

        NFreeLog.d("NFreeSDK", "NFreePush : GCM Notification received extras => " + extras.toString());

        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        String pkgName = getPackageName();
        Intent kIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
        // Without a launch activity there is nothing to open, so no notification is posted.
        if (kIntent == null) {
            stopSelf();
            return;
        }

        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the launch activity and hands it
        // the push extras instead of stacking a new copy.
        kIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        kIntent.putExtras(extras);

        // One PendingIntent per notification ID; FLAG_UPDATE_CURRENT gives it this push's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), nNotifyID, kIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = null;
        try {
            // Payloads arrive URL-encoded: a title of "Hi%20there" or "Hi+there" shows as "Hi
            // there".
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentTitle(URLDecoder.decode(szTitle, "UTF-8"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(URLDecoder.decode(szMessage, "UTF-8")))
                    .setContentText(URLDecoder.decode(szMessage, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(szVibrate.compareTo("true") == 0) {
            // Pattern {0, 1000}: no delay, then vibrate for one second.
            mBuilder.setVibrate(new long[] { 0, 1000 });
        }

        mBuilder.setContentIntent(contentIntent);
        Resources resources = this.getResources();
        int iSoundID = resources.getIdentifier(szSoundName, "raw", this.getPackageName());

        // getIdentifier returns 0 when no raw resource has that name. In that case a raw resource
        // named "default" is tried, and if that is missing too, no sound is set.
        if( iSoundID <= 0 ) {
            iSoundID = resources.getIdentifier("default", "raw", this.getPackageName());
        }

        if( iSoundID > 0 ) {
            mBuilder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + iSoundID));
        }

        mNotificationManager.notify(nNotifyID, mBuilder.build());
    }

}
