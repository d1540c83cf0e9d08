/*
 * Tests the dialog bridge calls before and after a session exists. Without a session, each dialog
 * call returns -1 and shows nothing. A notice reports result 2 through the callback and also shows
 * nothing. After createSession registers the callback object, the tests cover the progress
 * spinner, custom button labels, select and submit dialogs with and without titles, the button
 * each click reports, dismissal by ID and the close dialog. Latest checks the newest alert
 * dialog's title, message and positive label, and returns the dialog so a test can click its
 * buttons.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.garnonex.sdk.support.NFreeProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Dialogs; without a session each dialog answers -1 and a notice fails (so this class
 * creates the session itself).
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Every select and submit dialog reports its click through this one callback, as the dialog ID
     * followed by the button result.
     */
    private static final String CALLBACK = "nfree_dialog_result_callback";

    @Test
    public void dialogsShowAndReportTheChosenButton() {
        UnityHost.Launch();
        // With no session yet, each dialog call returns -1 instead of an ID.
        assertEquals(-1, NFreeUnityPlayerActivity.nfree_dialog_show_select_dialog("Quit?", true));
        assertEquals(-1, NFreeUnityPlayerActivity.nfree_dialog_show_select_dialog_with_title("Shop", "Buy?", true));
        assertEquals(-1, NFreeUnityPlayerActivity.nfree_dialog_show_submit_dialog("Done", true));
        assertEquals(-1, NFreeUnityPlayerActivity.nfree_dialog_show_submit_dialog_with_title("Shop", "Done", true));
        assertEquals(-1, NFreeUnityPlayerActivity.nfree_dialog_show_close_dialog("Error", "Bye", false));
        NFreeUnityPlayerActivity.nfree_show_notice(1, false, "News");   // no callback object yet
        UnityHost.Settle();
        assertTrue(UnityHost.Messages().contains("|nfree_show_notice_callback|1$2$"));
        // None of the five dialog calls or the notice above has created any dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // The session is created here, in the test, because every call above had to run while no
        // session existed.
        NFreeUnityPlayerActivity.nfree_session_createSession(UnityHost.CALLBACK_OBJECT);

        NFreeUnityPlayerActivity.nfree_dialog_show_process(true);
        Dialog kSpinner = ShadowDialog.getLatestDialog();
        assertTrue(kSpinner instanceof NFreeProgressBar && kSpinner.isShowing());
        assertEquals(View.VISIBLE, kSpinner.findViewById(R.id.nfree_progressbar_view).getVisibility());
        // The same spinner instance is hidden rather than replaced, so the reference taken above
        // can be checked.
        NFreeUnityPlayerActivity.nfree_dialog_show_process(false);
        assertFalse(kSpinner.isShowing());

        // The three labels become the positive, negative and close-dialog button texts. Every
        // Latest check below expects "OK", and the close dialog's button reads "Exit".
        NFreeUnityPlayerActivity.nfree_dialog_set_label("OK", "Cancel", "Exit");
        int nID = NFreeUnityPlayerActivity.nfree_dialog_show_select_dialog("Quit?", true);
        AlertDialog kDialog = Latest("", "Quit?", "OK");
        assertEquals("Cancel", kDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        kDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button reports 1, and each positive click below reports 0.
        assertEquals(nID + "$1$", UnityHost.Await(CALLBACK));

        nID = NFreeUnityPlayerActivity.nfree_dialog_show_select_dialog_with_title("Shop", "Buy?", false);
        Latest("Shop", "Buy?", "OK").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(nID + "$0$", UnityHost.Await(CALLBACK));

        nID = NFreeUnityPlayerActivity.nfree_dialog_show_submit_dialog("Saved", true);
        Latest("", "Saved", "OK").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(nID + "$0$", UnityHost.Await(CALLBACK));

        nID = NFreeUnityPlayerActivity.nfree_dialog_show_submit_dialog_with_title("Shop", "Bought", true);
        Latest("Shop", "Bought", "OK").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(nID + "$0$", UnityHost.Await(CALLBACK));

        // Dismissed by ID: gone, and nothing is reported.
        nID = NFreeUnityPlayerActivity.nfree_dialog_show_select_dialog("Wait", false);
        kDialog = Latest("", "Wait", "OK");
        // The message count is recorded first, so the size comparison after dismissal proves no
        // callback was sent.
        int nMessages = UnityHost.Messages().size();
        NFreeUnityPlayerActivity.nfree_dialog_dismiss_dialog(nID);
        UnityHost.Settle();
        assertFalse(kDialog.isShowing());
        assertEquals(nMessages, UnityHost.Messages().size());

        // The close dialog is only shown: its button ends the process.
        assertTrue(NFreeUnityPlayerActivity.nfree_dialog_show_close_dialog("Error", "Server gone", false) > nID);
        Latest("Error", "Server gone", "Exit");
    }

    /**
     * Fails unless the latest alert dialog is showing with the given title, message and positive
     * label. Untitled dialogs are expected to have the title "".
     */
    private static AlertDialog Latest(String szTitle, String szMessage, String szPositive) {
        AlertDialog kDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(kDialog.isShowing());
        ShadowAlertDialog kShadow = shadowOf(kDialog);
        assertEquals(szTitle, kShadow.getTitle().toString());
        assertEquals(szMessage, kShadow.getMessage().toString());
        assertEquals(szPositive, kDialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return kDialog;
    }
}
