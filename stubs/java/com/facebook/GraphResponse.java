/*
 * Plain stand-in for the Facebook SDK's GraphResponse (Facebook is a sign-in service that cannot
 * be reached here), written from this project's calls: either a JSON object or an error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + (mError != null ? "error: " + mError : "json: " + mJSONObject) + "}";
    }
}
