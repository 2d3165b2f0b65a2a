// Stand-in for Facebook: the Facebook app (package com.facebook.katana, installed through
// Robolectric's package manager), Facebook's login (the SDK's login result, delivered to the
// caller as the SDK's FacebookActivity returns it) and the Graph API "me" request
// (https://graph.facebook.com/<version>/me, answered on 127.0.0.1:443 when the hosts file names it).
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
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The user signed in to Facebook is set with signIn. A login grants a new access token for that
 * user; the Graph API answers "me" for a token it granted. The Graph host's TLS key is made once
 * with the JDK's keytool, and this JVM's HTTPS connections trust it.
 */
public class FacebookStandin {
    public static final String PACKAGE = "com.facebook.katana";

    private static String id = "1000000000000001";
    private static String name = "Facebook user";
    private static String email = "facebook.user@example.com";
    private static String picture = "http://127.0.0.1/facebook/picture_0001.jpg";
    /** access token -> user id. */
    private static final Map<String, String> tokens = new HashMap<>();
    private static HttpsServer graph;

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

    /** Starts the Graph API on 127.0.0.1:443 once; keystore is made in dir when missing. */
    public static synchronized void startGraph(File dir) throws Exception {
        if (graph != null) {
            return;
        }
        File keystore = new File(dir, "graph-standin.p12");
        if (!keystore.exists()) {
            dir.mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "graph",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=graph.facebook.com",
                    "-ext", "SAN=dns:graph.facebook.com").inheritIO().start();
            keytool.waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        graph = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        graph.setHttpsConfigurator(new HttpsConfigurator(tls));
        graph.createContext("/", FacebookStandin::handle);
        graph.start();
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Object answer;
        int status = 200;
        synchronized (FacebookStandin.class) {
            String user = tokens.get(p.get("access_token"));
            if (!ex.getRequestURI().getPath().endsWith("/me")) {
                status = 404;
                answer = error("Unknown path components: " + ex.getRequestURI().getPath(), 2500);
            } else if (user == null) {
                status = 400;
                answer = error("Invalid OAuth access token.", 190);
            } else {
                answer = me(user, p.get("fields"));
            }
        }
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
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
