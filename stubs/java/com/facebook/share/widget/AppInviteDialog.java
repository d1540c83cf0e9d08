/*
 * Plain stand-in for the Facebook SDK's AppInviteDialog (Facebook is a sign-in service that cannot
 * be reached here), written from this project's calls. show opens Facebook's invite screen for a
 * result (see com.facebook.FacebookScreen) from the activity the dialog was made with; the
 * answer, routed by the CallbackManager, reaches the registered callback once: done -> onSuccess
 * with the answer's extras, cancelled -> onCancel, an error -> onError.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookScreen;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final class Result {
        private final Bundle mData;

        Result(Bundle data) {
            mData = data == null ? new Bundle() : data;
        }

        @Override
        public String toString() {
            return "AppInviteDialog.Result" + mData;
        }
    }

    private final Activity mActivity;
    private CallbackManager mCallbackManager;
    private FacebookCallback<Result> mCallback;

    public AppInviteDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        mCallbackManager = callbackManager;
        mCallback = callback;
    }

    public void show(AppInviteContent content) {
        Intent intent = new Intent(FacebookScreen.ACTION_APP_INVITE);
        intent.putExtra(FacebookScreen.EXTRA_APP_LINK_URL, content.getApplinkUrl());
        intent.putExtra(FacebookScreen.EXTRA_PREVIEW_IMAGE_URL, content.getPreviewImageUrl());
        if (mCallbackManager != null) {
            mCallbackManager.expectDialogAnswer(mCallback, new CallbackManager.DialogResult<Result>() {
                @Override
                public Result of(Intent data) {
                    return new Result(data == null ? null : data.getExtras());
                }
            });
        }
        mActivity.startActivityForResult(intent, FacebookScreen.REQUEST_CODE_DIALOG);
    }
}
