/*
 * Plain stand-in for the Facebook SDK's LoginManager (Facebook is a sign-in service that cannot be
 * reached here), written from this project's calls. logInWithReadPermissions opens Facebook's
 * login screen for a result (see com.facebook.FacebookScreen); the answer, routed by the
 * CallbackManager, makes the answered token current and reaches the registered callback.
 * logOut drops the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookScreen;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static LoginManager sInstance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.setResultHandler(FacebookScreen.REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onLoginAnswer(resultCode, data, callback);
            }
        });
    }

    /**
     * This stub ignores permissions and starts a bare login Intent with no extras, unlike the
     * Facebook SDK, which sends the requested read permissions to its login screen.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(FacebookScreen.ACTION_LOGIN);
        activity.startActivityForResult(intent, FacebookScreen.REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void onLoginAnswer(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(FacebookScreen.EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Unexpected login result code " + resultCode));
            return;
        }
        String token = data == null ? null : data.getStringExtra(FacebookScreen.EXTRA_ACCESS_TOKEN);
        if (token == null || token.length() == 0) {
            callback.onError(new FacebookException("The login answer carries no access token"));
            return;
        }
        JSONObject graphData;
        try {
            String text = data.getStringExtra(FacebookScreen.EXTRA_GRAPH_DATA);
            graphData = text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            callback.onError(new FacebookException("The login answer's graph data is not JSON: " + e.getMessage()));
            return;
        }
        AccessToken accessToken = new AccessToken(graphData,
                data.getLongExtra(FacebookScreen.EXTRA_EXPIRES, 0L));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
