/*
 * Plain stand-in for the Facebook SDK's CallbackManager (Facebook is a sign-in service that cannot
 * be reached here), written from this project's calls. It hands an activity result to the
 * handler registered for its request code: LoginManager registers under
 * FacebookScreen.REQUEST_CODE_LOGIN, and the share or invite dialog last shown under
 * FacebookScreen.REQUEST_CODE_DIALOG. setResultHandler is the stand-in's own link between them.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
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

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
