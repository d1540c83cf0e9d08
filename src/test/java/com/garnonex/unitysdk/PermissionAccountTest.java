/*
 * Checks nfree_permission_account across four requests on one launched activity with a session
 * created for Unity callbacks. In the first three GET_ACCOUNTS is not granted, so each request
 * asks the system, and Answer replays the dialog's result. The callback then reports true or
 * false, and a refusal toasts either the getAccount string or the caller's text. Once the
 * permission is granted in the application shadow, the fourth request answers true without asking,
 * and exactly four Unity messages are expected.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The Google account permission. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAccountTest {
    private static final String CALLBACK = "nfree_permission_account_callback";

    @Test
    public void askedThenAnsweredOrGrantedAtOnce() {
        NFreeUnityPlayerActivity kActivity = UnityHost.Launch();
        NFreeUnityPlayerActivity.nfree_session_createSession(UnityHost.CALLBACK_OBJECT);

        // Not granted: the system dialog is asked for; its answer comes back to the activity.
        NFreeUnityPlayerActivity.nfree_permission_account(7, "");
        // The request names GET_ACCOUNTS alone.
        assertArrayEquals(new String[] {Manifest.permission.GET_ACCOUNTS},
                shadowOf(kActivity).getLastRequestedPermission().requestedPermissions);
        Answer(kActivity, PackageManager.PERMISSION_GRANTED);
        assertEquals("7$true$", UnityHost.Await(CALLBACK));

        // Refused: the getAccount text, or the game's own text, is toasted.
        NFreeUnityPlayerActivity.nfree_permission_account(8, "");
        Answer(kActivity, PackageManager.PERMISSION_DENIED);
        assertEquals("8$false$", UnityHost.Await(CALLBACK));
        // An empty text falls back to R.string.getAccount.
        assertEquals(kActivity.getString(R.string.getAccount), ShadowToast.getTextOfLatestToast());

        NFreeUnityPlayerActivity.nfree_permission_account(9, "Accounts are needed");
        // Kept to show below that request 10 asks for nothing.
        ShadowActivity.PermissionsRequest kRequest = Answer(kActivity, PackageManager.PERMISSION_DENIED);
        assertEquals("9$false$", UnityHost.Await(CALLBACK));
        assertEquals("Accounts are needed", ShadowToast.getTextOfLatestToast());

        // Already granted: true at once, nothing asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        NFreeUnityPlayerActivity.nfree_permission_account(10, "");
        assertEquals("10$true$", UnityHost.Await(CALLBACK));
        // The last request is still the one from request 9, so no new permission request was made.
        assertSame(kRequest, shadowOf(kActivity).getLastRequestedPermission());
        // One message for each of requests 7 to 10.
        assertEquals(4, UnityHost.Messages().size());
    }

    /** The system's permission screen answers as Android delivers it (dispatchActivityResult). */
    private static ShadowActivity.PermissionsRequest Answer(NFreeUnityPlayerActivity kActivity, int nResult) {
        // Read first so the names sent back match what was asked.
        ShadowActivity.PermissionsRequest kRequest = shadowOf(kActivity).getLastRequestedPermission();
        // Answers the permission activity that was started for a result with one result per
        // requested name; getNextStartedActivityForResult also consumes it, so the next call finds
        // the next request.
        shadowOf(kActivity).receiveResult(shadowOf(kActivity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", kRequest.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {nResult}));
        return kRequest;
    }
}
