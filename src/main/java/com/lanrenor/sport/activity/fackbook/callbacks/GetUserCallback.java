/*
 * Wraps a Graph API callback for the "/me" request, and the caller hands getCallback() to that
 * request. When a response carries a JSON object, jsonToUser flattens the picture URL, name, id,
 * email and granted permissions into a User for the listener.
 */
package com.lanrenor.sport.activity.fackbook.callbacks;

import android.net.Uri;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.lanrenor.sport.activity.fackbook.entities.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the answer of the "/me" request (fields picture, name, id, email, permissions) into a
 * User for the listener.
 */
public class GetUserCallback {

    public interface IGetUserResponse {
        void onCompleted(User user);
    }

    private final IGetUserResponse getUserResponse;
    private final GraphRequest.Callback callback;

    public GetUserCallback(final IGetUserResponse getUserResponse) {
        this.getUserResponse = getUserResponse;
        callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                // When the response has no JSON object, the listener is never called, so the
                // caller gets no result at all.
                if (object != null) {
                    GetUserCallback.this.getUserResponse.onCompleted(jsonToUser(object));
                }
            }
        };
    }

    public GraphRequest.Callback getCallback() {
        return callback;
    }

    static User jsonToUser(JSONObject user) {
        String picture = "";
        JSONObject pictureData = user.optJSONObject("picture");
        // A missing picture or data object leaves picture as "", which Uri.parse still turns into
        // a Uri rather than null.
        if (pictureData != null && pictureData.optJSONObject("data") != null) {
            picture = pictureData.optJSONObject("data").optString("url", "");
        }
        StringBuilder permissions = new StringBuilder();
        JSONObject permissionData = user.optJSONObject("permissions");
        JSONArray list = permissionData == null ? null : permissionData.optJSONArray("data");
        // For data
        // [{"permission":"email","status":"granted"},{"permission":"user_friends","status":"declined"},{"permission":"public_profile","status":"granted"}],
        // the result is "email, public_profile".
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && "granted".equals(item.optString("status"))) {
                if (permissions.length() > 0) {
                    permissions.append(", ");
                }
                permissions.append(item.optString("permission"));
            }
        }
        // has() is checked first because optString returns "" for a missing key, and User treats
        // null as "no email shared".
        String email = user.has("email") ? user.optString("email") : null;
        return new User(Uri.parse(picture), user.optString("name"), user.optString("id"), email,
                permissions.toString());
    }
}
