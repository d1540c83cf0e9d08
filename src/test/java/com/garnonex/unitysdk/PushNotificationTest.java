/*
 * Checks local notifications and GCM messages end to end with Robolectric shadows. A local
 * notification schedules an RTC_WAKEUP alarm, and Fire replays its broadcast. In this test the
 * broadcast starts LocalPushIntentService only while NFreeSession.IsRunning is false, and running
 * that service posts the notification under the given ID with a URL-decoded title and text. GCM
 * messages are broadcast with the c2dm RECEIVE action, the GCMIntentService started for them is
 * run by hand, and the result is read from the NotificationManager shadow. Distinct IDs give
 * distinct notifications whose content intents each keep their own push.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garnonex.sdk.R;
import com.garnonex.sdk.push.GCMIntentService;
import com.garnonex.sdk.push.LocalPushIntentService;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.stubs.NFreeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/**
 * Local notification and GCM message; a negative delay, a GCM message without title, two
 * notifications each opening the game with its own push.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Test
    public void localNotificationFiresOnlyWhileGameIsAwayAndCancels() throws Exception {
        NFreeServer kServer = NFreeServer.start(0);
        try {
            // setup takes the activity to resumed, so the session counts as running until pause.
            ActivityController<NFreeUnityPlayerActivity> kController = UnityHost.Controller().setup();
            NFreeUnityPlayerActivity.nfree_session_createSession(UnityHost.CALLBACK_OBJECT);
            Application kApp = RuntimeEnvironment.getApplication();
            ShadowAlarmManager kAlarms = shadowOf((AlarmManager) kApp.getSystemService(Context.ALARM_SERVICE));

            // A negative delay is refused and schedules nothing.
            assertEquals(-1, NFreeUnityPlayerActivity.nfree_setLocalNotification(-5, 7, "t", "m", "", false));
            assertTrue(kAlarms.getScheduledAlarms().isEmpty());

            long nBefore = System.currentTimeMillis();
            // The delay is in seconds, so 60 must give an alarm 60000 ms after the call; the title
            // and text are passed URL-encoded.
            int nKey = NFreeUnityPlayerActivity.nfree_setLocalNotification(60, 7, "Stones%20ready", "All+5+stones+are+full%21", "", true);
            assertTrue(nKey > 0);
            ScheduledAlarm kAlarm = kAlarms.peekNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, kAlarm.type);
            // Bounded by the clock read before and after the call, since the exact trigger time
            // depends on when the SDK reads the clock.
            assertTrue(kAlarm.triggerAtTime >= nBefore + 60000 && kAlarm.triggerAtTime <= System.currentTimeMillis() + 60000);

            // Fired while the game runs: dropped.
            Fire(kAlarm);
            // No service was started, so nothing is posted while the game runs.
            assertNull(shadowOf(kApp).getNextStartedService());

            // Fired while the game is paused: the service posts the notification.
            kController.pause();
            assertFalse(NFreeSession.IsRunning);
            Fire(kAlarm);
            Intent kStarted = shadowOf(kApp).getNextStartedService();
            assertEquals(LocalPushIntentService.class.getName(), kStarted.getComponent().getClassName());
            // Robolectric only records the started service, so the service is built and its intent
            // handled here.
            Robolectric.buildIntentService(LocalPushIntentService.class, kStarted).create().handleIntent();
            // The service releases its wake lock once done.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            // The notification ID is the 7 passed as the second argument.
            Notification kNote = Notifications().getNotification(7);
            assertEquals(R.drawable.push_icon, kNote.getSmallIcon().getResId());
            // Both %20 and + become spaces, and %21 becomes !.
            assertEquals("Stones ready", shadowOf(kNote).getContentTitle().toString());
            assertEquals("All 5 stones are full!", shadowOf(kNote).getContentText().toString());

            // Cancelling by the returned key removes the scheduled alarm.
            assertTrue(NFreeUnityPlayerActivity.nfree_cancelLocalNotification(nKey));
            assertTrue(kAlarms.getScheduledAlarms().isEmpty());

            // Still paused, so this alarm posts notification 8 next to 7.
            NFreeUnityPlayerActivity.nfree_setLocalNotification(60, 8, "Gems%20ready", "Gems", "", false);
            Fire(kAlarms.peekNextScheduledAlarm());
            Robolectric.buildIntentService(LocalPushIntentService.class, shadowOf(kApp).getNextStartedService()).create().handleIntent();
            // Each content intent keeps its own title, still encoded, so 7 and 8 open the game
            // with different pushes.
            assertEquals("Stones%20ready", Opens(Notifications().getNotification(7)).getStringExtra("nfree_push_title"));
            assertEquals("Gems%20ready", Opens(Notifications().getNotification(8)).getStringExtra("nfree_push_title"));
        } finally {
            kServer.stop();
        }
    }

    @Test
    public void gcmMessageBecomesNotification() {
        List<Notification> kNotes = DeliverGcm(GcmMessage().putExtra("nfree_push_title", "Gift%20arrived"));
        assertEquals(1, kNotes.size());
        assertEquals(R.drawable.push_icon, kNotes.get(0).getSmallIcon().getResId());
        assertEquals("Gift arrived", shadowOf(kNotes.get(0)).getContentTitle().toString());
        // The text comes from GcmMessage's nfree_push_msg, decoded.
        assertEquals("Open the mailbox!", shadowOf(kNotes.get(0)).getContentText().toString());

        // ID 4 adds a second notification rather than replacing 3.
        DeliverGcm(GcmMessage().putExtra("nfree_push_title", "Stones%20arrived").putExtra("nfree_push_id", "4"));
        assertEquals("Gift%20arrived", Opens(Notifications().getNotification(3)).getStringExtra("nfree_push_title"));
        assertEquals("Stones%20arrived", Opens(Notifications().getNotification(4)).getStringExtra("nfree_push_title"));
    }

    @Test
    public void gcmMessageWithoutTitleShowsNothing() {
        // Without nfree_push_title the service posts nothing.
        assertTrue(DeliverGcm(GcmMessage()).isEmpty());
    }

    /** Fires the alarm as the device does: its PendingIntent's broadcast, delivered as a copy. */
    private static void Fire(ScheduledAlarm kAlarm) {
        // A copy of the saved Intent is broadcast, and Idle lets the receiver run before the
        // caller checks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(shadowOf(kAlarm.operation).getSavedIntent()));
        UnityHost.Idle();
    }

    /** A GCM data message as the device delivers it: every value a string. */
    private static Intent GcmMessage() {
        // The category is the app package and every value is a string, including vibration as the
        // string false.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("nfree_push_msg", "Open+the+mailbox%21")
                .putExtra("nfree_push_snd", "")
                .putExtra("nfree_push_vib", "false")
                .putExtra("nfree_push_id", "3");
    }

    /** Broadcasts the message, runs the service the receiver started, returns the notifications. */
    private static List<Notification> DeliverGcm(Intent kMessage) {
        Application kApp = RuntimeEnvironment.getApplication();
        kApp.sendBroadcast(kMessage);
        UnityHost.Idle();
        // getNextStartedService also removes the Intent, so each delivery sees its own service.
        Intent kStarted = shadowOf(kApp).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), kStarted.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, kStarted).create().handleIntent();
        // Includes every notification posted so far in this test, not only this message's.
        return Notifications().getAllNotifications();
    }

    /** What tapping the notification opens. */
    private static Intent Opens(Notification kNote) {
        return shadowOf(kNote.contentIntent).getSavedIntent();
    }

    private static ShadowNotificationManager Notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
