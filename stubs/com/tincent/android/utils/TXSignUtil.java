// Stand-in for the app framework's com.tincent.android.utils.TXSignUtil: signs a request's params.
package com.tincent.android.utils;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Adds "timestamp" (seconds) and "sign" to the params. The sign is the lowercase hex MD5 of
 * method + "&" + url + "&" + the params' "key=value" pairs sorted and joined by "&" + "&" + secret.
 */
public class TXSignUtil {
    private static TXSignUtil instance;

    public static synchronized TXSignUtil getInstance() {
        if (instance == null) {
            instance = new TXSignUtil();
        }
        return instance;
    }

    public void makeSign(String url, String method, RequestParams params, String secret, boolean debug) {
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String[] pairs = params.toString().split("&");
        Arrays.sort(pairs);
        String base = method + "&" + url + "&" + TextUtils.join("&", pairs) + "&" + secret;
        if (debug) {
            TXDebug.o("sign base", base);
        }
        params.put("sign", md5(base));
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
