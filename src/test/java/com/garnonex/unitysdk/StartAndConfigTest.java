/*
 * Steps NFreeUnityPlayerActivity through its lifecycle with a Robolectric ActivityController and
 * checks how those events reach NFreeSession and how configuration calls change the log API
 * address. The launch sets UnityPlayer.currentActivity and marks the session running, pause and
 * resume are passed on only once nfree_session_createSession has run, and the final destroy leaves
 * the session stopped.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garnonex.sdk.session.NFreeSession;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Start and lifecycle, session creation and configuration. */
@RunWith(RobolectricTestRunner.class)
public class StartAndConfigTest {
    @Test
    public void launchCreatesSessionAndForwardsLifecycle() {
        // Controller installs a signing certificate for the package first; setup then runs create,
        // start and resume.
        ActivityController<NFreeUnityPlayerActivity> kController = UnityHost.Controller().setup();
        assertSame(kController.get(), UnityPlayer.currentActivity);
        assertTrue(NFreeSession.IsRunning);

        // Without a session the pause is not forwarded.
        kController.pause();
        // No session has been created yet, so the pause leaves IsRunning true.
        assertTrue(NFreeSession.IsRunning);
        kController.resume();

        NFreeUnityPlayerActivity.nfree_session_createSession(UnityHost.CALLBACK_OBJECT);
        assertTrue(NFreeSession.IsCreated());
        kController.pause();
        assertFalse(NFreeSession.IsRunning);
        kController.resume();
        assertTrue(NFreeSession.IsRunning);

        // The configuration file gives the test zone; a custom URL and another zone switch it; the live
        // zone is reached over HTTPS.
        assertEquals("http://test.gameapi.example:18001/nfree/v01/log/write", NFreeUnityPlayerActivity.nfree_api_address_log());
        // A custom URL replaces the whole base before the v01/log/write path.
        NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url("http://127.0.0.1:18001/nfree/");
        assertEquals("http://127.0.0.1:18001/nfree/v01/log/write", NFreeUnityPlayerActivity.nfree_api_address_log());
        // Setting a zone after the custom URL takes over again, so the zone's host is used, not
        // 127.0.0.1.
        NFreeUnityPlayerActivity.nfree_config_set_zone("dev");
        assertEquals("http://dev.gameapi.example:18001/nfree/v01/log/write", NFreeUnityPlayerActivity.nfree_api_address_log());
        NFreeUnityPlayerActivity.nfree_config_set_zone("real");
        assertEquals("https://live.gameapi.example:18001/nfree/v01/log/write", NFreeUnityPlayerActivity.nfree_api_address_log());

        // Destroy after the session exists leaves it not running.
        kController.pause().stop().destroy();
        assertFalse(NFreeSession.IsRunning);
    }
}
