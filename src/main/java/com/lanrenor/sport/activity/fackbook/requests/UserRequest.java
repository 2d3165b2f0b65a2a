/*
 * Sends an asynchronous Graph API GET to the current user's node with the current access token,
 * asking for picture, name, id, email and permissions.
 */
package com.lanrenor.sport.activity.fackbook.requests;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public class UserRequest {

    private static final String ME_ENDPOINT = "/me";

    public static void makeUserRequest(GraphRequest.Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,name,id,email,permissions");
        GraphRequest getUserRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), ME_ENDPOINT, parameters, HttpMethod.GET, callback);
        // Returns at once, and the caller's callback receives the response when it arrives.
        getUserRequest.executeAsync();
    }

}
