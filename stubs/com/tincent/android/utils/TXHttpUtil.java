// Stand-in for the app framework's com.tincent.android.utils.TXHttpUtil: sends with loopj, answers go on EventBus.
package com.tincent.android.utils;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tincent.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Each answer is posted as a TXNetworkEvent carrying the request's tag: a JSON object body is a
 * success, an empty body is "data empty", and anything else (no connection, an HTTP error, a
 * body that is no JSON object) is a failure with a message.
 */
public class TXHttpUtil {
    private static TXHttpUtil instance;
    private final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // loopj shares one context between all requests, so one request could read another's
            // connection from it ("Connection has been shut down"); each gets its own, over the shared one.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    public static synchronized TXHttpUtil getInstance() {
        if (instance == null) {
            instance = new TXHttpUtil();
        }
        return instance;
    }

    /** Names the app, its version and the system in the User-Agent of later requests. */
    public void setHttpClientHeadInfo(Context context) {
        client.setUserAgent(context.getPackageName() + "/" + TXSysInfoUtils.getVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
    }

    public void get(String url, RequestParams params, String tag) {
        client.get(url, params, new ResponseHandler(tag));
    }

    public void post(String url, RequestParams params, String tag) {
        client.post(url, params, new ResponseHandler(tag));
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, String tag) {
        client.post(context, url, entity, contentType, new ResponseHandler(tag));
    }

    private static class ResponseHandler extends AsyncHttpResponseHandler {
        private final String tag;

        ResponseHandler(String tag) {
            this.tag = tag;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            String text = body == null ? "" : new String(body, StandardCharsets.UTF_8).trim();
            TXDebug.o("response " + tag, text);
            if (text.isEmpty()) {
                post(TXNetworkEvent.RESPONSE_EMPTY, null, "empty answer (HTTP " + statusCode + ")");
                return;
            }
            try {
                post(TXNetworkEvent.RESPONSE_SUCCESS, new JSONObject(text), null);
            } catch (JSONException e) {
                post(TXNetworkEvent.RESPONSE_FAILED, null, "not a JSON object: " + e.getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            post(TXNetworkEvent.RESPONSE_FAILED, null,
                    "HTTP " + statusCode + (error == null ? "" : ": " + error.getMessage()));
        }

        private void post(int type, Object response, String message) {
            EventBus.getDefault().post(new TXNetworkEvent(tag, type, response, message));
        }
    }
}
