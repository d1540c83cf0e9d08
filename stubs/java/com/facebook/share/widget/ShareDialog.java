/*
 * Plain stand-in for the Facebook SDK's ShareDialog (Facebook is a sign-in service that cannot be
 * reached here), written from this project's calls. show opens Facebook's share screen for a
 * result (see com.facebook.FacebookScreen) from the activity the dialog was made with; the
 * answer, routed by the CallbackManager, reaches the registered callback once: done -> onSuccess,
 * cancelled -> onCancel, an error -> onError.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookScreen;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity mActivity;
    private CallbackManager mCallbackManager;
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** Link content is the kind this dialog shows. */
    public static boolean canShow(Class<?> contentType) {
        return contentType != null && ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallbackManager = callbackManager;
        mCallback = callback;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(FacebookScreen.ACTION_SHARE);
        if (content.getContentUrl() != null) {
            intent.putExtra(FacebookScreen.EXTRA_CONTENT_URL, content.getContentUrl().toString());
        }
        if (mCallbackManager != null) {
            mCallbackManager.expectDialogAnswer(mCallback, new CallbackManager.DialogResult<Sharer.Result>() {
                @Override
                public Sharer.Result of(Intent data) {
                    return new Sharer.Result();
                }
            });
        }
        mActivity.startActivityForResult(intent, FacebookScreen.REQUEST_CODE_DIALOG);
    }
}
