/*
 * Plain stand-in for the Facebook SDK's GraphRequest (Facebook is a sign-in service that cannot be
 * reached here), written from this project's calls. A request is answered from the graph data of
 * its token's account: "me" gives the account's fields, "me/<edge>" gives {"data": [...]} from
 * the account's list of that name, at most "limit" entries. Both keep only the fields asked for
 * in "fields" (and "id"). With no token or an expired one the answer is an error. The answer
 * always comes later, on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private AccessToken mAccessToken;
    private final String mGraphPath;
    private final Callback mCallback;
    private Bundle mParameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void setAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public void executeAsync() {
        new GraphRequestBatch(this).executeAsync();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers the request and hands the answer to its callback. */
    void complete() {
        mCallback.onCompleted(respond());
    }

    private GraphResponse respond() {
        if (mAccessToken == null) {
            return error(104, "OAuthException", "An access token is required to request this resource.");
        }
        if (mAccessToken.isExpired()) {
            return error(190, "OAuthException", "The access token has expired.");
        }
        JSONObject account = mAccessToken.graphData();
        String path = mGraphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String[] parts = path.split("/");
        String fields = mParameters.getString("fields");
        try {
            if (parts.length == 1) {
                return new GraphResponse(select(account, fields), null);
            }
            JSONArray list = account.optJSONArray(parts[1]);
            int limit = Integer.parseInt(mParameters.getString("limit"));
            JSONArray data = new JSONArray();
            for (int i = 0; list != null && i < list.length() && data.length() < limit; ++i) {
                data.put(select(list.getJSONObject(i), fields));
            }
            JSONObject result = new JSONObject();
            result.put("data", data);
            return new GraphResponse(result, null);
        } catch (JSONException e) {
            return error(1, "GraphMethodException", "Bad graph data: " + e.getMessage());
        }
    }

    private static JSONObject select(JSONObject source, String fields) throws JSONException {
        JSONObject result = new JSONObject();
        if (source.has("id")) {
            result.put("id", source.get("id"));
        }
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (name.length() > 0 && source.has(name)) {
                result.put(name, source.get(name));
            }
        }
        return result;
    }

    private static GraphResponse error(int code, String type, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, type, message));
    }
}
