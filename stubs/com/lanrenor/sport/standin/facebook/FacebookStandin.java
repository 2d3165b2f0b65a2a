// Stand-in for Facebook: the Facebook app (package com.facebook.katana, installed through
// Robolectric's package manager), Facebook's login (the SDK's login result, delivered to the
// caller as the SDK's FacebookActivity returns it) and the Graph API "me" request
// (https://graph.facebook.com/<version>/me, answered in the JVM: GraphRequestShadow hands the
// SDK's connections here, so no request leaves the machine).
package com.lanrenor.sport.standin.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.gson.Gson;

import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The user signed in to Facebook is set with signIn. A login grants a new access token for that
 * user; the Graph API answers "me" for a token it granted.
 */
public class FacebookStandin {
    public static final String PACKAGE = "com.facebook.katana";

    private static String id = "1000000000000001";
    private static String name = "Facebook user";
    private static String email = "facebook.user@example.com";
    private static String picture = "http://127.0.0.1/facebook/picture_0001.jpg";
    /** access token -> user id. */
    private static final Map<String, String> tokens = new HashMap<>();

    /** Installs the Facebook app on the device Robolectric runs. */
    public static void install(Context context) {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = PACKAGE;
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = PACKAGE;
        Shadows.shadowOf(context.getPackageManager()).installPackage(facebook);
    }

    /** The Facebook account that signs in. */
    public static synchronized void signIn(String userId, String userName, String userEmail, String pictureUrl) {
        id = userId;
        name = userName;
        email = userEmail;
        picture = pictureUrl;
    }

    /**
     * Facebook's answer to the login the SDK started (its FacebookActivity, for a result): the
     * request's permissions are granted and the result goes back to the caller. Returns false
     * when the intent is no Facebook login.
     */
    public static synchronized boolean answer(Activity caller, Intent sent) throws Exception {
        Bundle extras = sent == null ? null : sent.getBundleExtra("com.facebook.LoginFragment:Request");
        if (extras == null) {
            return false;
        }
        Parcelable request = extras.getParcelable("request");
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Method getPermissions = requestClass.getDeclaredMethod("getPermissions");
        getPermissions.setAccessible(true);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        AccessToken accessToken = new AccessToken(token, com.facebook.FacebookSdk.getApplicationId(), id,
                (java.util.Collection<String>) getPermissions.invoke(request), null,
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        createTokenResult.setAccessible(true);
        Bundle result = new Bundle();
        result.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, accessToken));
        Shadows.shadowOf(caller).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtras(result));
        return true;
    }

    /** A connection to the Graph API (the SDK's GraphRequest opens it through GraphRequestShadow). */
    static HttpURLConnection graph(URL url) {
        return new GraphConnection(url);
    }

    /** Answers one Graph request or batch; a POST body is taken and not read. */
    private static class GraphConnection extends HttpURLConnection {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private byte[] answer;

        GraphConnection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public int getResponseCode() throws IOException {
            answer();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            answer();
            if (responseCode >= 400) {
                throw new IOException("Graph answered " + responseCode);
            }
            return new ByteArrayInputStream(answer);
        }

        @Override
        public InputStream getErrorStream() {
            return responseCode >= 400 ? new ByteArrayInputStream(answer) : null;
        }

        private void answer() throws IOException {
            if (answer != null) {
                return;
            }
            connect();
            Map<String, String> p = new HashMap<>();
            String query = url.getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            Object json;
            synchronized (FacebookStandin.class) {
                String user = tokens.get(p.get("access_token"));
                if (!url.getPath().endsWith("/me")) {
                    responseCode = 404;
                    json = error("Unknown path components: " + url.getPath(), 2500);
                } else if (user == null) {
                    responseCode = 400;
                    json = error("Invalid OAuth access token.", 190);
                } else {
                    responseCode = 200;
                    json = me(user, p.get("fields"));
                }
            }
            answer = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        }
    }

    /** The user's fields that were asked for (all when none are named). */
    private static Map<String, Object> me(String user, String fields) {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("id", user);
        all.put("name", name);
        all.put("email", email);
        all.put("picture", map("data", map("url", picture)));
        Map<String, String> granted = new LinkedHashMap<>();
        granted.put("permission", "public_profile");
        granted.put("status", "granted");
        all.put("permissions", map("data", Arrays.asList(granted)));
        if (fields != null && !fields.isEmpty()) {
            all.keySet().retainAll(Arrays.asList(fields.split(",")));
            all.put("id", user);
        }
        return all;
    }

    private static Map<String, Object> error(String message, int code) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("message", message);
        error.put("type", "OAuthException");
        error.put("code", code);
        return map("error", error);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }
}
