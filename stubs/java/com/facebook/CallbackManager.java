/*
 * Plain stand-in for the Facebook SDK's CallbackManager (Facebook is a sign-in service that cannot
 * be reached here), written from this project's calls. It hands an activity result to the
 * handler registered for its request code: LoginManager registers under
 * FacebookScreen.REQUEST_CODE_LOGIN, and the share or invite dialog last shown under
 * FacebookScreen.REQUEST_CODE_DIALOG. setResultHandler is the stand-in's own link between them.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    /** Makes the success result of a share or invite screen's answer. */
    public interface DialogResult<T> {
        T of(Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<Integer, ResultHandler>();

    CallbackManager() {
    }

    /** Registers (or, with null, removes) the handler for one request code. */
    public void setResultHandler(int requestCode, ResultHandler handler) {
        if (handler == null) {
            mHandlers.remove(requestCode);
        } else {
            mHandlers.put(requestCode, handler);
        }
    }

    /**
     * The next answer of the share or invite screen reaches callback once: done -> onSuccess,
     * cancelled -> onCancel, an error -> onError.
     */
    public <T> void expectDialogAnswer(final FacebookCallback<T> callback, final DialogResult<T> result) {
        setResultHandler(FacebookScreen.REQUEST_CODE_DIALOG, new ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                setResultHandler(FacebookScreen.REQUEST_CODE_DIALOG, null);
                String error = data == null ? null : data.getStringExtra(FacebookScreen.EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(result.of(data));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Unexpected dialog result code " + resultCode));
                }
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
