/*
 * Shows the notification for a local push scheduled by NFreePush.SendLocalPush, after
 * LocalPushBroadcastReceiver has handed the alarm broadcast over with a wakeful start.
 * SendNotification reads the same nfree_push_* extras as the GCM path, except that the ID arrives
 * as an int. It builds a notification that opens the app's launch activity.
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

import com.garnonex.sdk.R;
import com.garnonex.sdk.utils.NFreeLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LocalPushIntentService extends IntentService {
    private NotificationManager mNotificationManager;

    public LocalPushIntentService() {
        super("");
    }
    
    public LocalPushIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
        Bundle extras = intent.getExtras();
        
        // Unlike the GCM service, this path does not check the extras; the alarm intent built by
        // SendLocalPush carries all five keys.
        SendNotification(extras);

        // Ends the wakeful start made by LocalPushBroadcastReceiver, releasing its wake lock.
        LocalPushBroadcastReceiver.completeWakefulIntent(intent);
    }

    void SendNotification(Bundle extras) {
        String  szTitle     = extras.getString("nfree_push_title");
        String  szMessage   = extras.getString("nfree_push_msg");
        String  szSoundName = extras.getString("nfree_push_snd");
        String  szVibrate   = extras.getString("nfree_push_vib");
        // SendLocalPush stores the ID with putExtra(int), so getInt reads it directly; a missing
        // key would give 0.
        int     nNotifyID   = extras.getInt("nfree_push_id");
        
        NFreeLog.d("NFreeSDK", "NFreePush : Local Notification received extras => "+ extras.toString());
        
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        String pkgName = getPackageName();
        
        Intent kIntent = getPackageManager().getLaunchIntentForPackage(pkgName);
        if (kIntent == null) {
            stopSelf();
            return;
        }

        // Reuses a running launch activity and delivers the push extras to it.
        kIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        kIntent.putExtras(extras);

        // One PendingIntent per notification ID, carrying this push's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), nNotifyID, kIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = null;
        try {
            // Title and message are URL-decoded, so "%20" and "+" both become spaces.
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentTitle(URLDecoder.decode(szTitle, "UTF-8"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(URLDecoder.decode(szMessage, "UTF-8")))
                    .setContentText(URLDecoder.decode(szMessage, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The flag is the string "true" or "false" written by SendLocalPush; vibration lasts one
        // second with no delay.
        if(szVibrate.compareTo("true") == 0) {
            mBuilder.setVibrate(new long[] { 0, 1000 });
        }

        mBuilder.setContentIntent(contentIntent);
        
        // An empty or unknown sound name leaves the notification without a custom sound; unlike
        // the GCM path, there is no fallback to a "default" resource.
        if( szSoundName.length() > 0 ) {
            Resources resources = this.getResources();
            int iSoundID = resources.getIdentifier( szSoundName, "raw", this.getPackageName() );
            if( iSoundID > 0 ) {
                mBuilder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + iSoundID));
            }        
        }
        
        mNotificationManager.notify(nNotifyID, mBuilder.build());
    }

}
