package com.garnonex.sdk.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.garnonex.sdk.session.NFreeSession;

/**
 * Alarm target for local pushes; hands them to LocalPushIntentService while keeping the device
 * awake.
 */
public class LocalPushBroadcastReceiver extends WakefulBroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // While NFreeSession.IsRunning is true, the alarm is dropped and nothing is shown.
        if( !NFreeSession.IsRunning ) {
	        // 로컬 푸시 메시지를 처리하는 루틴이 있는 IntentService로 처리 위임한다.
	        ComponentName comp = new ComponentName(context.getPackageName(), LocalPushIntentService.class.getName());
	        
	        // Start the service, keeping the device awake while it is launching.
	        startWakefulService(context, intent.setComponent(comp));
	        setResultCode(Activity.RESULT_OK);
        }
    }
}
