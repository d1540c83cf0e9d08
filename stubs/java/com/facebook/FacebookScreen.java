/*
 * Plain stand-in for the screens the Facebook SDK opens (login, share, app invite); Facebook is a
 * sign-in service that cannot be reached here. Written from this project's calls. The screens
 * themselves are the host's part (a test, or the person on the phone): this class names what the
 * stand-in asks them for and what it reads from their answer.
 *
 * Login: LoginManager.logInWithReadPermissions starts an Intent with ACTION_LOGIN for
 * result REQUEST_CODE_LOGIN. The answer, RESULT_OK,
 * carries EXTRA_ACCESS_TOKEN (String), EXTRA_GRAPH_DATA (JSON text of the account:
 * {"id","name","email","friends":[{"id","name"}..],"apprequests":[{"from":{"id","name"}}..]})
 * and optionally EXTRA_EXPIRES (long, epoch milliseconds; absent or <= 0: never expires).
 * RESULT_CANCELED is a cancel; EXTRA_ERROR (String) is an error.
 *
 * Share / invite: ShareDialog.show and AppInviteDialog.show start ACTION_SHARE (EXTRA_CONTENT_URL)
 * or ACTION_APP_INVITE (EXTRA_APP_LINK_URL, EXTRA_PREVIEW_IMAGE_URL) for result
 * REQUEST_CODE_DIALOG. The answer: RESULT_OK done, RESULT_CANCELED cancelled, EXTRA_ERROR error.
 */
package com.facebook;

public final class FacebookScreen {
    public static final int REQUEST_CODE_LOGIN = 64206;
    public static final int REQUEST_CODE_DIALOG = 64213;

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";

    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.extra.ACCESS_TOKEN";
    public static final String EXTRA_GRAPH_DATA = "com.facebook.extra.GRAPH_DATA";
    public static final String EXTRA_EXPIRES = "com.facebook.extra.EXPIRES";
    public static final String EXTRA_ERROR = "com.facebook.extra.ERROR";

    public static final String EXTRA_CONTENT_URL = "com.facebook.extra.CONTENT_URL";
    public static final String EXTRA_APP_LINK_URL = "com.facebook.extra.APP_LINK_URL";
    public static final String EXTRA_PREVIEW_IMAGE_URL = "com.facebook.extra.PREVIEW_IMAGE_URL";

    private FacebookScreen() {
    }
}
